package com.netease.mobimail.carddav;

import com.netease.mobimail.error.MailException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DavResponseEntry extends DavItem {
    private String href;
    private List propstats = new ArrayList();

    public String getHref() {
        return this.href;
    }

    @SuppressWarnings("unchecked")
    public void parse(com.a.a.a.e e) throws MailException {
        if (e != null) {
            DavXmlHelper.checkEqualsIgnoreCase(DavNames.RESPONSE.getTagName(),
                    e.a());

            this.href = e.d(DavNames.HREF
                    .getTagName());

            List children = e.b(DavNames.PROPSTAT
                    .getTagName());
            if ((children != null) && (children.size() > 0)) {
                for (Iterator i = children.iterator(); i.hasNext();) {
                    com.a.a.a.e xmlElement = (com.a.a.a.e) i.next();
                    StatusResponse statusResponse = new StatusResponse();
                    statusResponse.parse(xmlElement);
                    propstats.add(statusResponse);
                }
            }
        }
    }

    public StatusResponse getOkPropstat() {
        StatusResponse resp = null;

        for (Iterator i = this.propstats.iterator(); i.hasNext();) {
            StatusResponse statusResponse = (StatusResponse) i.next();
            if (statusResponse.getStatus() == 200) {
                resp = statusResponse;
                break;
            }
        }

        return resp;
    }
}
