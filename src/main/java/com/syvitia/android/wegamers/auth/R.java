package com.syvitia.android.wegamers.auth;

public final class R {
  private R() {}

  public static final class color {
    public static int btn_level_1_text_color_selector=2131034154;
    private color() {}
  }

  public static final class drawable {
    public static int btn_general_level_1_selector=2131165287;
    public static int btn_general_level_2_selector=2131165288;
    public static int circle=2131165293;
    public static int ic_auth=2131165407;
    private drawable() {}
  }

  public static final class id {
    public static int btn_auth=2131230816;
    public static int btn_cancel=2131230819;
    public static int ll_top=2131231038;
    public static int tv_content=2131231260;
    public static int tv_igg_id=2131231263;
    public static int tv_label=2131231264;
    private id() {}
  }

  public static final class layout {
    public static int activity_auth=2131427356;
    private layout() {}
  }
}
