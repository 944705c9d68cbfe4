/*
 * Stand-in for Google auth's token call (com.google.android.gms.auth.GoogleAuthUtil): an account that
 * the device's AccountManager holds gets an access token for a scope (the same one each time it
 * asks); any other account fails with "BadUsername". As in Play services, asking on the main thread
 * throws IllegalStateException. No token leaves the machine.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GoogleAuthUtil {
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    public static String getToken(Context context, Account account, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        if (!Arrays.asList(AccountManager.get(context).getAccountsByType(account.type)).contains(account)) {
            throw new GoogleAuthException("BadUsername");
        }
        return TOKENS.computeIfAbsent(account.name + " " + scope, k -> "ya29." + UUID.randomUUID());
    }
}
