package com.syvitia.android.core.model;

/** A red-dot state, or a notice to show (noticeMsg set). */
public class MessageEvent {
    public boolean isHasNewMsg;
    public NoticeModel noticeMsg;
}
