/*
 * Derives language strings from the system configuration's primary locale, not from any per-app
 * configuration. getSystemLocale reads the first entry of the locale list on Android N and later,
 * and the legacy locale field on earlier versions. getSystemLanguage and getShowLanguage then
 * format that locale in two different ways, special-casing Chinese variants and several legacy or
 * regional language codes.
 */
package com.syvitia.android.util;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 获取系统语言
 */

public class LanguageUtil {

	public static Configuration getSystemConfiguration() {
		return Resources.getSystem().getConfiguration();
	}

	public static Locale getConfigurationLocale(Configuration cfg) {
		Locale ln = cfg.locale;;
		// From N onward, the first entry of the locale list replaces the deprecated locale field.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			ln = cfg.getLocales().get(0);
		}
		return ln;
	}

	public static Locale getSystemLocale() {
		Configuration sysCfg = getSystemConfiguration();
		Locale ln = getConfigurationLocale(sysCfg);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			LocaleList localList = sysCfg.getLocales();
			if (localList.size() > 0) {
				ln = localList.get(0);
			}
		}
		return ln;
	}

	private static Locale getCurrLanguage() {
		Locale locale = getSystemLocale();
		// Any zh locale whose country is not CN, including one with an empty country, is treated
		// as traditional Chinese.
		if ("zh".equals(locale.getLanguage())) {
			if ("CN".equals(locale.getCountry())) {
				locale = Locale.SIMPLIFIED_CHINESE; // 中文简体
			} else {
				locale = Locale.TRADITIONAL_CHINESE; // 中文繁体
			}
		}
		return locale;
	}

	public static String getSystemLanguage() {
		Locale locale = getCurrLanguage();
		if (locale != null) {
			return getCurrLanguageString(locale);
		}
		return null;
	}

	public static String getSystemCountry() {
		return getSystemLocale().getCountry();
	}


	/**
	 * 语言类型
	 * 语言（小写）-国家（大写）
	 */
	private static String getCurrLanguageString(Locale locale) {
		String languageString = "";
		if (locale != null) {
			String language = locale.getLanguage();
			if ("zh".equals(language)) {// 中文按国家区分简繁
				// Checks the system country rather than the country of the locale passed in, so a
				// zh locale gives "zh-CN" only when the system country is CN and "zh-TW"
				// otherwise, including for zh_HK.
				if ("CN".equals(getSystemCountry())) {
					languageString = language + "-CN";
				} else {
					languageString = language + "-TW";
				}
			} else if(language.equals("in")){ // 印尼语旧代码 in 转为 id
				languageString = "id";
			} else if(language.equals("ji")){ // 意第绪语旧代码 ji 转为 yi
				languageString = "yi";
			} else if(language != null){
				languageString = language;
			}
		}
		return languageString;
	}

	/**
	 * 获取当前 系统语言环境，并转换部分语言类型编码
	 */
	public static String getShowLanguage() {
		Locale locale = getSystemLocale();
		String language = locale.getLanguage();
		String country = locale.getCountry();
		String languageCountry = language + "_" + country;
		// A bare zh locale with no country is reported as zh_CN.
		if("zh".equals(language) && TextUtils.isEmpty(country)){
			languageCountry = "zh_CN";
		}else if ("ko".equals(language)) {
			language = "kr";
		} else if ("ja".equals(language)) {
			language = "jp";
		} else if ("in".equals(language)) {
			language = "id";
		} else if ("ar".equals(language)) {
			language = "arb";
		} else if ("vi".equals(language)) {
			language = "vn";
		}else if("ua".equals(language)){
	        language = "uk";
		}
		// Only zh_CN and zh_TW keep their country suffix: ko_KR yields "kr", en_US yields "en",
		// and zh_HK yields "zh".
		String code = language;
		if (languageCountry.equals("zh_CN") || languageCountry.equals("zh_TW")) {
			code = languageCountry;
		}
		return code;
	}

}
