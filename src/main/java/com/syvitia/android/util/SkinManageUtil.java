package com.syvitia.android.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.syvitia.wegamers.sns.sdk.R;

import java.util.Locale;

/**
 * The browser's art and texts by index. One skin is shipped, so every skin type gets it.
 */
public class SkinManageUtil {

    /**
     * 0 progress drawable, 1 background colour, 2 back, 3 forward, 4 refresh, 5 close,
     * 8 highlight colour, 10 nav-bar colour, 11 home, 14 empty image, 15 portrait, 16 landscape;
     * 0 for any other index.
     */
    public static int getImageResource(int idx, int skinType) {
        switch (idx) {
            case 0: return R.drawable.wg_progress;
            case 1: return R.color.wg_background;
            case 2: return R.drawable.wg_back;
            case 3: return R.drawable.wg_forward;
            case 4: return R.drawable.wg_refresh;
            case 5: return R.drawable.wg_close;
            case 8: return R.color.wg_highlight;
            case 10: return R.color.wg_navbar;
            case 11: return R.drawable.wg_home;
            case 14: return R.drawable.wg_empty;
            case 15: return R.drawable.wg_portrait;
            case 16: return R.drawable.wg_landscape;
            default: return 0;
        }
    }

    private static final int[] STRINGS = {R.string.wg_net_error, R.string.wg_no_network, R.string.wg_retry,
            R.string.wg_os_too_old};

    /**
     * 0 network or sign-in error, 1 no network, 2 retry, 3 system too old; in the language lang
     * (as LanguageUtil.getShowLanguage gives it, e.g. "en", "zh_TW"), else in the device's.
     */
    public static String getCharString(Context ctx, int idx, String lang) {
        if (!TextUtils.isEmpty(lang)) {
            Configuration cfg = new Configuration(ctx.getResources().getConfiguration());
            cfg.setLocale(Locale.forLanguageTag(lang.replace('_', '-')));
            ctx = ctx.createConfigurationContext(cfg);
        }
        return ctx.getString(STRINGS[idx]);
    }
}
