package com.syvitia.net.api.request;

import com.syvitia.lib.core.callback.CallbackOwner;

/** The owner of a sign-in request's callback. */
public class TokenRequest extends CallbackOwner {
}
