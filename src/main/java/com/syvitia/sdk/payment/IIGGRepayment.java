package com.syvitia.sdk.payment;

import android.app.Activity;
import android.content.Intent;

import com.syvitia.sdk.payment.bean.IGGRepaymentItem;
import com.syvitia.sdk.payment.listener.IIGGRepaymentListener;
import com.syvitia.sdk.payment.listener.IQueryRepaymentProductsListener;

/** Paying again from the service panel: the panel lists the products and repays one of them. */
public interface IIGGRepayment {
    void setRepaymentCompatProxy(IGGRepaymentCompatProxy proxy);

    void initialize(Activity activity, IIGGRepaymentListener listener);

    void repay(IGGRepaymentItem item);

    void queryProducts(IQueryRepaymentProductsListener listener);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void destroy();
}
