/*
 * Holds one attachment's metadata and converts it to and from an XML "object" element whose
 * children are int, string and boolean elements, each named by its name attribute. toElement
 * writes only the fields that carry a value. fromElement hands the int, boolean and string
 * children to IdSizeParser, FlagsParser and TextFieldsParser, which write straight into the
 * package-private fields.
 */
package com.netease.mobimail.compose;

import static com.netease.mobimail.compose.ResponseParser.forEachChild;
import static com.netease.mobimail.compose.ResponseParser.newBooleanNamedElement;
import static com.netease.mobimail.compose.ResponseParser.newIntNamedElement;
import static com.netease.mobimail.compose.ResponseParser.newStringNamedElement;

import android.text.TextUtils;

import com.simple.xml.tree.XmlElement;

public class Attachment implements ElementConvertible {

    /**
     * -1 marks an unset id or size, and toElement skips either field while it holds -1.
     */
    int id = -1;
    int size = -1;

    String type;
    String mode;
    String name;
    String displayName;
    String contentType;
    String description;

    boolean inlined = false;
    boolean deleted = false;

    public int getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getSize() {
        return size;
    }

    public boolean isInlined() {
        return inlined;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getName() {
        return name;
    }

    @Override
    public XmlElement toElement() {
        XmlElement root = new XmlElement("object");

        // Unset ints and null or empty strings are left out. For example, id 7, size -1, name
        // "a.txt" and no other text give int id 7, string name "a.txt", then boolean inlined and
        // deleted, which are written every time.
        if (-1 != id)
            root.addChild(newIntNamedElement("id", String.valueOf(id)));
        if (-1 != size)
            root.addChild(newIntNamedElement("size", String.valueOf(size)));
        if (!TextUtils.isEmpty(type))
            root.addChild(newStringNamedElement("type", type));
        if (!TextUtils.isEmpty(mode))
            root.addChild(newStringNamedElement("mode", mode));
        if (!TextUtils.isEmpty(name))
            root.addChild(newStringNamedElement("name", name));
        if (!TextUtils.isEmpty(displayName))
            root.addChild(newStringNamedElement("displayName", displayName));
        if (!TextUtils.isEmpty(contentType))
            root.addChild(newStringNamedElement("contentType", contentType));
        if (!TextUtils.isEmpty(description))
            root.addChild(newStringNamedElement("description", description));

        // 默认为false
        root.addChild(newBooleanNamedElement("inlined", String.valueOf(inlined)));
        root.addChild(newBooleanNamedElement("deleted", String.valueOf(deleted)));

        return root;
    }

    @Override
    public void fromElement(XmlElement root) {
        // Each pass visits only children with that tag, so the three passes touch separate fields
        // and their order does not change the result. A field with no matching child keeps its
        // current value.
        String tag = "int";
        forEachChild(root, tag, new IdSizeParser(this));

        tag = "boolean";
        forEachChild(root, tag, new FlagsParser(this));

        tag = "string";
        forEachChild(root, tag, new TextFieldsParser(this));
    }
}
