/*
 * Static helpers for the XML protocol: parsing a response body into an element tree, reading its
 * code and its named var element, building typed and named request elements, converting lists both
 * ways, and visiting children by tag. parseResponse ties these together, turning a body into a
 * ProtocolResponse that holds a MailDraft when the code is S_OK. forEachChild is the shared walk
 * that VarElementHolder and the Attachment field parsers plug into.
 */
package com.netease.mobimail.compose;

import com.simple.xml.tree.XmlElement;
import com.simple.xml.tree.XmlParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;

public final class ResponseParser {
    public static XmlElement parseXml(HttpEntity entity) {
        XmlElement result = null;
        try {
            InputStream stream = entity.getContent();
            XmlElement root = new XmlParser().parse(stream).getRoot();
            result = root;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Any parse failure is printed and then reported as IllegalStateException, as is a parse
        // that yields no root, so callers never receive null.
        if (result == null) {
            throw new IllegalStateException("Response body could not be parsed as XML");
        }
        return result;
    }

    public static String getCode(XmlElement root) {
        return root.getChildText("code");
    }

    public static XmlElement findVar(XmlElement root, String objectName) {
        // The holder keeps the last child with the given tag whose name attribute is "var",
        // ignoring case. It returns null when no child has that name.
        VarElementHolder holder = new VarElementHolder();
        forEachChild(root, objectName, holder);
        return holder.getElement();
    }

    public static XmlElement newElement(String tag, String text) {
        XmlElement element = new XmlElement(tag);
        element.setText(text);
        return element;
    }

    public static XmlElement newIntElement(String text) {
        return newElement("int", text);
    }

    /**
     * newNamedElement("int", "id", "7") gives an int element with name attribute id and text 7.
     * The typed variants below fix the tag.
     */
    public static XmlElement newNamedElement(String tag, String name, String content) {
        XmlElement element = new XmlElement(tag);
        element.setText(content);
        element.setAttribute("name", name);
        return element;
    }

    public static XmlElement newStringElement(String content) {
        return newElement("string", content);
    }

    public static XmlElement newStringNamedElement(String name, String content) {
        return newNamedElement("string", name, content);
    }

    public static XmlElement newIntNamedElement(String name, String content) {
        return newNamedElement("int", name, content);
    }

    public static XmlElement newBooleanNamedElement(String name, String content) {
        return newNamedElement("boolean", name, content);
    }

    public static XmlElement newArrayElement(String name, List values) {
        XmlElement element = new XmlElement("array");
        element.setAttribute("name", name);
        // Values are checked in this order. Any other type, such as a Long or null, is skipped
        // without error. For example, [attachment, "x", 3] gives an object child, a string child
        // and an int child.
        for (Object o : values) {
            if (o instanceof ElementConvertible) {
                ElementConvertible convertible = (ElementConvertible) o;
                element.addChild(convertible.toElement());
                continue;
            }

            if (o instanceof String) {
                element.addChild(newStringElement(o.toString()));
                continue;
            }

            if (o instanceof Integer) {
                element.addChild(newIntElement(o.toString()));
                continue;
            }
        }
        return element;
    }

    public static List parseList(XmlElement root, Class valueType) {
        List<Object> result = new ArrayList<Object>();
        // valueType needs an accessible no-argument constructor. A child that fails to build or
        // fill is printed and left out, so the list can be shorter than the children. A String
        // type takes the child's text, and any other type is added as a new default instance.
        for (XmlElement element : (ArrayList<XmlElement>) root.getChildren()) {
            try {
                Object instance = valueType.newInstance();
                if (instance instanceof ElementConvertible) {
                    ElementConvertible convertible = (ElementConvertible) instance;
                    convertible.fromElement(element);
                } else if (instance instanceof String) {
                    instance = element.getText();
                }

                result.add(instance);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    public static void forEachChild(XmlElement root, String tag, ElementVisitor visitor) {
        ArrayList children = root.getChildrenByTag(tag);
        // A null child list or a null visitor visits nothing. attr is the child's name attribute
        // and may be null, which the visitors handle by calling equalsIgnoreCase on their
        // constants.
        if (children != null) {
            String attr = null;
            for (XmlElement element : (ArrayList<XmlElement>) children) {
                if (visitor != null) {
                    attr = element.getAttribute("name");
                    visitor.onElement(tag, element, attr);
                }
            }
        }
    }

    public static ProtocolResponse parseResponse(HttpEntity entity) {
        XmlElement element = parseXml(entity);
        ProtocolResponse response = new ProtocolResponse();

        // 读取result
        String result = getCode(element);
        response.setResult(result);

        // 如果是S_OK，读取object
        XmlElement object = findVar(element, "object");
        // The object is decoded only for S_OK. For other codes, or when no var object exists,
        // getObject stays null while the result still carries the code.
        if ("S_OK".equalsIgnoreCase(result) && object != null) {
            MailDraft draft = new MailDraft();
            draft.fromElement(object);
            response.setObject(draft);
        }

        return response;
    }
}
