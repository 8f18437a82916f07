/*
 * Parses one DAV:response element of a multistatus reply into its href and a list of
 * StatusResponse objects, one for each propstat child.
 */
package com.netease.mobimail.carddav;

import com.simple.xml.tree.XmlElement;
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
    public void parse(XmlElement e) throws MailException {
        // A null element leaves href null and the propstat list empty; otherwise the tag name is
        // checked against response, ignoring case, before anything is read.
        if (e != null) {
            DavXmlHelper.checkEqualsIgnoreCase(DavNames.RESPONSE.getQualifiedName(),
                    e.getTagName());

            this.href = e.getChildText(DavNames.HREF
                    .getQualifiedName());

            List children = e.getChildrenByTag(DavNames.PROPSTAT
                    .getQualifiedName());
            if ((children != null) && (children.size() > 0)) {
                for (Iterator i = children.iterator(); i.hasNext();) {
                    XmlElement xmlElement = (XmlElement) i.next();
                    StatusResponse statusResponse = new StatusResponse();
                    statusResponse.parse(xmlElement);
                    propstats.add(statusResponse);
                }
            }
        }
    }

    /**
     * Returns the first propstat whose status is 200, or null when none is, so properties reported
     * under other statuses are never read.
     */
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
