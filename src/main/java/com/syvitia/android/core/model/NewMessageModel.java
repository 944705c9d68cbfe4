package com.syvitia.android.core.model;

public class NewMessageModel {
    public String accountId;
    /** The highest mention seq on the server; more than the one read means new messages. */
    public int maxMentionSeq;
    public int nextReqTime;
}
