/*
 * Carries a response's result code and, when parsing succeeds, the decoded object, which is a
 * MailDraft when ResponseParser builds it.
 */
package com.netease.mobimail.compose;

public class ProtocolResponse {
    private String result;
    private Object object;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    /**
     * Compares ignoring case, so "s_ok" matches "S_OK". result must already be set.
     */
    public boolean isResult(String targetResult) {
        return result.equalsIgnoreCase(targetResult);
    }
}
