package com.syvitia.sdk.payment.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGProduct;

import java.util.List;

/** The products that can be repaid; declared in Java so that Kotlin may override with List or MutableList. */
public interface IQueryRepaymentProductsListener {
    void onQueried(IGGException error, boolean success, List<IGGProduct> products);
}
