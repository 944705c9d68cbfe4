package com.syvitia.sdk.account.emailauthentication;

/** Same values as for the modification page; the retrieve page reads no access key. */
public class IGGEmailPasswordRetrieveDefaultCompatProxy extends IGGEmailPasswordModificationDefaultCompatProxy {
}
