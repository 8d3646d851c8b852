package com.telvorix.kongretipkitabevi;

public final class R {

  private R() {
    // Prevents instantiation
  }

  public static final class color {
    private color() {
      // Prevents instantiation
    }

    public static int acik_mavi = 2131034139;

    public static int black = 2131034146;

    public static int ic_launcher_background = 2131034222;

    public static int koyu_mavi = 2131034223;

    public static int purple_200 = 2131034858;

    public static int purple_500 = 2131034859;

    public static int purple_700 = 2131034860;

    public static int red = 2131034861;

    public static int teal_200 = 2131034874;

    public static int teal_700 = 2131034875;

    public static int white = 2131034878;

  }

  public static final class drawable {
    private drawable() {
      // Prevents instantiation
    }

    public static int background_splashscreen = 2131165306;

    public static int baseline_close_24 = 2131165307;

    public static int baseline_wifi_off_24 = 2131165308;

    public static int dialog_bg = 2131165343;

    public static int ic_launcher_background = 2131165350;

    public static int ic_launcher_foreground = 2131165351;

    public static int ic_stat_notification = 2131165360;

    public static int outline_notifications_12 = 2131165433;

    public static int outline_notifications_24 = 2131165434;

  }

  public static final class id {
    private id() {
      // Prevents instantiation
    }

    public static int aimage = 2131230794;

    public static int amessage = 2131230800;

    public static int atitle = 2131230808;

    public static int cancelID = 2131230839;

    public static int custom_alert = 2131230879;

    public static int eToken = 2131230911;

    public static int imageView = 2131230967;

    public static int imageView2 = 2131230968;

    public static int infoTV = 2131230976;

    public static int link_bttn = 2131230992;

    public static int notwifi = 2131231078;

    public static int rootView = 2131231111;

    public static int webview = 2131231251;

  }

  public static final class layout {
    private layout() {
      // Prevents instantiation
    }

    public static int activity_main = 2131427356;

    public static int custom_dialog = 2131427363;

  }

  public static final class mipmap {
    private mipmap() {
      // Prevents instantiation
    }

    public static int ic_launcher = 2131558400;

    public static int ic_launcher_foreground = 2131558401;

    public static int ic_launcher_round = 2131558402;

  }

  public static final class string {
    private string() {
      // Prevents instantiation
    }

    public static int app_host = 2131755036;

    public static int app_name = 2131755037;

    public static int app_uri = 2131755038;

    public static int channelId = 2131755047;

    public static int channelName = 2131755048;

    public static int default_desc = 2131755071;

    public static int default_notification_channel_id = 2131755072;

    public static int default_text = 2131755073;

    public static int default_title = 2131755074;

    public static int default_web_client_id = 2131755075;

    public static int desc = 2131755076;

    public static int gcm_defaultSenderId = 2131755083;

    public static int google_api_key = 2131755084;

    public static int google_app_id = 2131755085;

    public static int google_crash_reporting_api_key = 2131755086;

    public static int google_storage_bucket = 2131755087;

    public static int no_internet = 2131755192;

    public static int packageName = 2131755193;

    public static int project_id = 2131755199;

  }

  public static final class style {
    private style() {
      // Prevents instantiation
    }

    public static int Theme_KongreTıpKitabevi = 2131821106;

  }

  public static final class xml {
    private xml() {
      // Prevents instantiation
    }

    public static int backup_rules = 2131951616;

    public static int data_extraction_rules = 2131951617;

  }

}
