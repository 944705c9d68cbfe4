/*
 * Mutable bean, filled through setters before it is handed to the reporting client's report. Every
 * field starts as an empty string, so a field that is never set is sent as an empty value rather
 * than left out.
 */
package com.gpc.sdk.ingamereporting.bean;

/** A player reported for breaking the rules: who, of which kind, and what was seen. */
public class GPCRuleViolation {
    /**
     * Free text describing what was seen; report escapes it before sending.
     */
    private String content = "";
    private String userId = "";
    private String nickname = "";
    private String type = "";
    private String remark = "";

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
