package com.syvitia.android.core.net;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvitia.android.core.model.BaseModel;
import com.syvitia.android.core.model.LoginModel;
import com.syvitia.android.core.model.NewMessageModel;
import com.syvitia.android.core.model.NoticeModel;
import com.syvitia.android.core.model.TokenModel;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The community server's calls. Each is a form POST to baseUrl + its path whose JSON reply is a
 * BaseModel; the returned request runs when called (Runner calls it on a worker thread).
 */
public class UseCaseRepository {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final String mBaseUrl;

    public UseCaseRepository(Context context, String baseUrl) {
        mBaseUrl = baseUrl;
    }

    /** The newest notice of the game that this device has not been shown. */
    public Callable<BaseModel<NoticeModel>> checkNewNoticeMessage(String uin, String sdkId, String lang, String deviceId) {
        return post("/community/notice", NoticeModel.class, form("uin", uin, "sdkId", sdkId, "lang", lang, "deviceId", deviceId));
    }

    /** Signs the game account in and gives the token and page addresses. */
    public Callable<BaseModel<LoginModel>> getLogin(Map<String, Object> params) {
        return post("/community/login", LoginModel.class, params);
    }

    /** Checks a token, giving the current config and head image while it is valid. */
    public Callable<BaseModel<TokenModel>> checkToken(String accessToken) {
        return post("/community/token", TokenModel.class, form("accessToken", accessToken));
    }

    /** The account's highest mention seq and the next polling interval. */
    public Callable<BaseModel<NewMessageModel>> checkNewMessage(String uin, String gameId, String accountId, String sdkId) {
        return post("/community/message", NewMessageModel.class, form("uin", uin, "gameId", gameId, "accountId", accountId, "sdkId", sdkId));
    }

    private static Map<String, Object> form(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private <T> Callable<BaseModel<T>> post(final String path, final Class<T> type, final Map<String, Object> params) {
        return () -> {
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (e.getValue() != null) {
                    body.add(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            Request request = new Request.Builder().url(mBaseUrl + path).post(body.build()).build();
            try (Response response = CLIENT.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " " + path);
                }
                return new Gson().fromJson(response.body().string(),
                        TypeToken.getParameterized(BaseModel.class, type).getType());
            }
        };
    }
}
