package com.quavelin.app;

public final class R {
  private R() {}

  public static final class anim {
    public static int fade_in = 2130771996;

    public static int fade_out = 2130771997;

    private anim() {}
  }

  public static final class animator {
    public static int btn_press_elevation = 2130837504;

    private animator() {}
  }

  public static final class color {
    public static int black = 2131034145;

    public static int ic_launcher_background = 2131034219;

    public static int white = 2131034898;

    private color() {}
  }

  public static final class drawable {
    public static int bg_btn_retry = 2131165306;

    public static int error = 2131165341;

    public static int ic_launcher_background = 2131165354;

    public static int ic_launcher_foreground = 2131165355;

    public static int ic_notification = 2131165363;

    public static int ic_retry = 2131165364;

    public static int splash = 2131165440;

    public static int video_poster_background = 2131165444;

    private drawable() {}
  }

  public static final class font {
    public static int vazirmatn_regular = 2131230720;

    private font() {}
  }

  public static final class id {
    public static int btnRetry = 2131296359;

    public static int containerError = 2131296388;

    public static int imgError = 2131296488;

    public static int imgSplash = 2131296489;

    public static int progressBar = 2131296624;

    public static int root = 2131296636;

    public static int swipeRefreshLayout = 2131296701;

    public static int webView = 2131296767;

    private id() {}
  }

  public static final class layout {
    public static int activity_main = 2131492892;

    public static int activity_splash = 2131492893;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131623936;

    public static int ic_launcher_foreground = 2131623937;

    public static int ic_launcher_round = 2131623938;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 2131820572;

    public static int error_image = 2131820611;

    public static int gcm_defaultSenderId = 2131820616;

    public static int google_api_key = 2131820617;

    public static int google_app_id = 2131820618;

    public static int google_crash_reporting_api_key = 2131820619;

    public static int google_storage_bucket = 2131820620;

    public static int project_id = 2131820729;

    public static int retry_again = 2131820730;

    private string() {}
  }

  public static final class style {
    public static int Base_Theme_QuaveLin = 2131886203;

    public static int Theme_QuaveLin = 2131886719;

    public static int WindowAnimation = 2131887218;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 2132017152;

    public static int data_extraction_rules = 2132017153;

    public static int file_paths = 2132017154;

    private xml() {}
  }
}
