package com.syvitia.support.api.recycler;

import com.syvitia.lib.core.callback.CallbackOwner;

/** The owner of the service's callbacks. */
public class CallbackRecycler extends CallbackOwner {
}
