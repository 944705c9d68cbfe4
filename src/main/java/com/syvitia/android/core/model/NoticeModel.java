/*
 * Fields of a notice, filled by Gson from the community server's reply.
 */
package com.syvitia.android.core.model;

public class NoticeModel {
    public String content;
    public String imgUrl;
    public String targetUrl;
    public String msgId;
    public String additional;
}
