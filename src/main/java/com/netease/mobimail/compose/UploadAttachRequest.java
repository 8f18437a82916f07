/*
 * Uploads local attachment files for one compose session as a multipart body. getEntity adds one
 * file part per MailAttachment to a progress-reporting entity, and getParams names the upload call
 * and the compose id. ResponseParser.parseResponse parses the reply.
 */
package com.netease.mobimail.compose;

import com.netease.mobimail.http.upload.ProgressHttpEntity;
import com.netease.mobimail.db.entity.MailAttachment;
import com.netease.mobimail.sync.ProgressCallback;

import java.io.File;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

public class UploadAttachRequest extends BaseXmlRequest {

    private final ProgressCallback listener;
    private String composeId = null;
    private List attachments = null;

    public UploadAttachRequest(String composeId, List attachments, ProgressCallback listener) {
        this.composeId = composeId;
        this.attachments = attachments;
        this.listener = listener;
    }

    @Override
    public HttpEntity getEntity() {
        // Each part is named by the attachment's name and reads the file at its local path with
        // its content type. The list must hold only MailAttachment, or the loop throws
        // ClassCastException.
        MultipartEntity entity = new ProgressHttpEntity(HttpMultipartMode.BROWSER_COMPATIBLE, listener);
        for (MailAttachment attachment : (List<MailAttachment>) attachments) {
            File file = new File(attachment.getLocalFileName());
            entity.addPart(attachment.getName(), new FileBody(file, attachment.getContentType()));
        }

        return entity;
    }

    @Override
    public ProtocolResponse parseResponse(int statusCode, HttpEntity entity) {
        // The status code is not consulted; only the body decides the result.
        return ResponseParser.parseResponse(entity);
    }

    @Override
    public String getParams() {
        // composeId is appended as given, so "c1" gives func=mbox:uploadAttach&composeId=c1.
        return "func=mbox:uploadAttach&composeId=" + composeId;
    }

    @Override
    protected Header createContentTypeHeader() {
        return null;
    }
}
