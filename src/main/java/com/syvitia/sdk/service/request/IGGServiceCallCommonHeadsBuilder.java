package com.syvitia.sdk.service.request;

import java.util.Map;

/** Builds the heads every request of a service carries, for the service path and its parameters. */
public interface IGGServiceCallCommonHeadsBuilder {
    Map<String, String> build(String serviceURL, Map<String, String> requestParams);
}
