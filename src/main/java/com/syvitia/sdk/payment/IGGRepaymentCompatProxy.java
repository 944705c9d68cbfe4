package com.syvitia.sdk.payment;

/** What the repayment asks of the game: the IGG ID that pays. */
public interface IGGRepaymentCompatProxy {
    String getIGGID();
}
