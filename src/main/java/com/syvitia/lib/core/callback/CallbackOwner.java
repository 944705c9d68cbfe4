package com.syvitia.lib.core.callback;

/** What an ApiCallBack belongs to; the callback holds it for as long as its call runs. */
public class CallbackOwner {
}
