package com.netease.mobimail.module.mime;

import org.a.b.a.f.j;

/**
 * Fills the owner's maps as each header field arrives.
 */
class HeaderCollector extends org.a.b.a.e.a {
    final MimeHeaders owner;

    HeaderCollector(MimeHeaders owner){
        this.owner = owner;
    }

    @Override
    public void a(j field) {
        String name = field.b();
        String value = field.c();
        // Fields missing a name or value are dropped.
        if(name == null || value == null) return;
        name = name.trim();
        Object obj = value.trim();

        // The "X-" prefix test is case-sensitive, so "x-foo" lands in the map. Custom entries are
        // kept as "name:value".
        if(name.startsWith("X-") && !name.equalsIgnoreCase("X-Priority")) {
            owner.customHeaders.add(name + ":" + obj);
        } else {
            if(name.equalsIgnoreCase("Subject")) {
                // Line breaks are removed before encoding.
                obj = MimeUtil.stripAndEncode((String) obj);
            } else if(name.equalsIgnoreCase("Date")) {
                org.a.b.a.b.b.a dt = (org.a.b.a.b.b.a) org.a.b.a.c.b.c.a(field, org.a.b.a.a.c.b);
                obj = dt.a();
            } else if(name.equalsIgnoreCase("X-Priority")) {
                // Keeps only the text before the first space, e.g. "3 (Normal)" becomes "3".
                int i = obj.toString().indexOf(' ');
                if(i != -1) {
                    obj = obj.toString().substring(0, i);
                }
            }
            owner.headers.put(name.toUpperCase(), obj);
        }
    }
}
