package com.netease.mobimail.carddav;

import java.util.ArrayList;
import java.util.List;

public class AddressBookQuery extends ElementHolder {
    protected List filters = new ArrayList();

    public void addFilter(String href) {
        this.filters.add(href);
    }

    public com.a.a.a.e buildReport(List headers) {
        com.a.a.a.e e = DavXmlHelper.createSerializer(headers,
                DavNames.ADDRESSBOOK_MULTIGET);
        if (this.elementList != null) {
            e.a(this.elementList.toXml(headers));
        }
        for (final String filter : (List<String>) filters) {
            com.a.a.a.e h = DavXmlHelper.createSerializer(headers,
                    DavNames.HREF);
            h.f(filter);
            e.a(h);
        }
        return e;
    }
}
