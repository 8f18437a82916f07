/*
 * Front end for compose calls on one mail account. login stores a session obtained from MailEntry,
 * and each request method builds a request object and runs it through a new RequestExecutor with
 * that session, returning the parsed ProtocolResponse. login must run first, since the session
 * starts null.
 */
package com.netease.mobimail.compose;

import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.sync.ProgressCallback;

import java.util.List;

public class MailApi {

    private MailAccount account = null;
    private LoginSession session = null;

    public MailApi(MailAccount account) {
        this.account = account;
    }

    public LoginSession getSession() {
        return session;
    }

    /**
     * 登陆邮箱
     *
     * @return 是否登录成功
     */
    public boolean login() {
        session = MailEntry.getInstance().login(account.getEmail(), account.getPassword());
        // True only when a session came back and reports itself valid. MailEntry.login throws
        // instead of returning on failure, so its exceptions pass straight through here.
        return session != null && session.isValid();
    }

    public ProtocolResponse sendRequest(String draftId, String action, MailDraft draft) {
        ContinueComposeRequest request = new ContinueComposeRequest(draftId, action, draft);
        return execute(request);
    }

    public ProtocolResponse sendExtendedRequest(String originMessageMid, String originMessageFolder, MailDraft draft, String forwardMode, String selectedStartBackward, String selectedEndBackward) {
        ForwardRequest request = new ForwardRequest(originMessageMid, originMessageFolder, draft, forwardMode, selectedStartBackward, selectedEndBackward);
        return execute(request);
    }

    /**
     * 上传附件
     */
    public ProtocolResponse uploadAttachments(String composeId, List attachments, ProgressCallback listener) {
        return execute(new UploadAttachRequest(composeId, attachments, listener));
    }

    private ProtocolResponse execute(BaseXmlRequest request) {
        // A null session makes the executor fail while building the URL, which surfaces as a
        // MailException. On any failure the exception propagates before getResponse is reached.
        RequestExecutor executor = new RequestExecutor(request, session);
        executor.execute();
        return executor.getResponse();
    }
}
