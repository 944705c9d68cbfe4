package com.syvitia.sdk.service.request;

import org.json.JSONObject;

/** Reads one rule type's server list from the decrypted app configuration; null when it has none. */
public interface IGGRuleParse {
    IGGServerListModel parse(JSONObject server);
}
