/*
 * mime4j content handler that writes each reported header field into its MimeHeaders owner. Fields
 * with a null name or body are dropped and the rest are trimmed. Names beginning X-, other than
 * X-Priority, are appended to the custom list as name:value. All others are stored in the map
 * under the upper-cased name, with Subject, Date and X-Priority converted first.
 */
package com.netease.mobimail.module.mime;

import org.apache.james.mime4j.codec.DecodeMonitor;
import org.apache.james.mime4j.dom.field.DateTimeField;
import org.apache.james.mime4j.field.DefaultFieldParser;
import org.apache.james.mime4j.parser.AbstractContentHandler;
import org.apache.james.mime4j.stream.Field;

class HeaderCollector extends AbstractContentHandler {
    final MimeHeaders owner;

    HeaderCollector(MimeHeaders owner){
        this.owner = owner;
    }

    @Override
    public void field(Field field) {
        String name = field.getName();
        String value = field.getBody();
        if(name == null || value == null) return;
        name = name.trim();
        Object obj = value.trim();

        // The X- prefix test is case-sensitive, so x-foo lands in the map, where a repeated name
        // keeps its last value.
        if(name.startsWith("X-") && !name.equalsIgnoreCase("X-Priority")) {
            owner.customHeaders.add(name + ":" + obj);
        } else {
            if(name.equalsIgnoreCase("Subject")) {
                obj = MimeUtil.stripAndEncode((String) obj);
            } else if(name.equalsIgnoreCase("Date")) {
                DateTimeField dt = (DateTimeField) DefaultFieldParser.getParser().parse(field, DecodeMonitor.SILENT);
                obj = dt.getDate();
            } else if(name.equalsIgnoreCase("X-Priority")) {
                // Only the text before the first space is kept, so 3 (Normal) is stored as 3.
                int i = obj.toString().indexOf(' ');
                if(i != -1) {
                    obj = obj.toString().substring(0, i);
                }
            }
            owner.headers.put(name.toUpperCase(), obj);
        }
    }
}
