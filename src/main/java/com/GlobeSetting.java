package com;

/** The shell's shared names: its log tag, the language-build request header and the ad kinds. */
public class GlobeSetting {
    public static final String TAG = "~~~ CC Tag ~~~";
    /** Header (and event value) a multi-language build sends; not in the tree, so empty. */
    public static final String MultidexKey = "";
    public static final String MultidexValue = "";

    public enum AdsEventType { Impression, Click }

    public enum AdsPlatform { Admob }

    public enum AdsType { Video, Page, Native, banner, Other }
}
