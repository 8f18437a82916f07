/*
 * Builds the XML body of a CardDAV addressbook-multiget REPORT. It holds the property names in the
 * inherited elementList, followed by one href element for each path added through addFilter, in
 * the order they were added.
 */
package com.netease.mobimail.carddav;

import com.simple.xml.tree.XmlElement;

import java.util.ArrayList;
import java.util.List;

public class AddressBookQuery extends ElementHolder {
    protected List filters = new ArrayList();

    public void addFilter(String href) {
        this.filters.add(href);
    }

    public XmlElement buildReport(List headers) {
        XmlElement e = DavXmlHelper.createSerializer(headers,
                DavNames.ADDRESSBOOK_MULTIGET);
        if (this.elementList != null) {
            e.addChild(this.elementList.toXml(headers));
        }
        for (final String filter : (List<String>) filters) {
            XmlElement h = DavXmlHelper.createSerializer(headers,
                    DavNames.HREF);
            h.setText(filter);
            e.addChild(h);
        }
        return e;
    }
}
