package com.welsaza.tv;

public final class R {
  private R() {
  }

  public static final class drawable {
    public static int alldebrid_logo = 2131230839;

    public static int app_logo = 2131230840;

    public static int dropbox_logo = 2131230877;

    public static int fade_in = 2131230959;

    public static int google_drive_logo = 2131230960;

    public static int ic_launcher = 2131230973;

    public static int ic_launcher_background = 2131230974;

    public static int ic_launcher_foreground = 2131230975;

    public static int ic_splash_logo = 2131230984;

    public static int ic_splash_logo_animated = 2131230985;

    public static int network_logo = 2131231047;

    public static int premiumize_logo = 2131231061;

    public static int realdebrid_logo = 2131231062;

    public static int splash_background = 2131231063;

    public static int torbox_logo = 2131231067;

    public static int trakt_logo = 2131231068;

    public static int usb_logo = 2131231069;

    public static int wallpaper = 2131231070;

    private drawable() {
    }
  }

  public static final class font {
    public static int figtree_regular = 2131296256;

    public static int figtree_semibold = 2131296257;

    public static int magilio_regular = 2131296258;

    public static int thunder_lc = 2131296260;

    public static int thunder_semibold = 2131296261;

    private font() {
    }
  }

  public static final class mipmap {
    public static int app_banner = 2131689472;

    public static int ic_launcher = 2131689473;

    private mipmap() {
    }
  }

  public static final class plurals {
    public static int seasons_count = 2131755011;

    private plurals() {
    }
  }

  public static final class string {
    public static int app_name = 2131886108;

    public static int com_google_firebase_crashlytics_mapping_file_id = 2131886129;

    public static int com_google_firebase_crashlytics_version_control_info = 2131886130;

    public static int dropbox_app_key_secret = 2131886151;

    public static int dropbox_redirect_scheme_secret = 2131886152;

    public static int gcm_defaultSenderId = 2131886211;

    public static int google_api_key = 2131886212;

    public static int google_app_id = 2131886213;

    public static int google_crash_reporting_api_key = 2131886214;

    public static int google_storage_bucket = 2131886215;

    public static int project_id = 2131886385;

    private string() {
    }
  }

  public static final class style {
    public static int Theme_App_Starting = 2131952183;

    public static int Theme_Welsaza = 2131952206;

    private style() {
    }
  }

  public static final class xml {
    public static int file_provider_paths = 2132082688;

    private xml() {
    }
  }
}
