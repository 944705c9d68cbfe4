/*
 * Payload of a valid token check: the current config and head image, filled by Gson.
 */
package com.syvitia.android.core.model;

public class TokenModel {
    public ConfigModel config;
    public String headImg;
}
