/*
 * Chooses how IGGPassportLoginManager launches passport login: an external-app deep link or the
 * SDK WebView activity.
 */
package com.syvitia.sdk.account.iggpassport.bean;

public enum IGGPassportLoginBehavior {
    IGGPassportLoginBehaviorNative(0),// 从原生APP内部启动登录
    IGGPassportLoginBehaviorBrowser(1),// 从浏览器启动登录
    ;

    private int value = 0;

    private IGGPassportLoginBehavior(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
