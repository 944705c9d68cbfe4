/*
 * Stand-in for the publisher's statistics library (com.syvitia.libstatistics, shipped obfuscated):
 * one statistics event. Written from its callers (the community SDK's agent/* events).
 */
package com.syvitia.libstatistics.c;

import android.content.Context;

public abstract class a {
    /** The event's own part of the report line ("key=value;..."); null sends nothing. */
    protected abstract String getBody(Context ctx);

    protected abstract void success(Context ctx);

    public abstract void failed(Context ctx, String error);

    /** May rewrite the report's head, which starts "version=<app versionCode>;". */
    protected abstract void addOtherHeadData(StringBuilder head);

    protected abstract boolean isReportImmediately(Context ctx);

    /** The report line: the head as addOtherHeadData leaves it, then the body; null when there is none. */
    public String report(Context ctx, String head) {
        String body = getBody(ctx);
        if (body == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(head);
        addOtherHeadData(sb);
        return sb.append(body).toString();
    }

    /** Tells the event how its sending ended: error null for success. */
    public void sent(Context ctx, String error) {
        if (error == null) {
            success(ctx);
        } else {
            failed(ctx, error);
        }
    }
}
