package com.alvaria.player;

public final class R {
  private R() {
  }

  public static final class color {
    public static int ic_launcher_background = 2131034123;

    public static int splash_background = 2131034129;

    private color() {
    }
  }

  public static final class drawable {
    public static int ic_launcher_foreground = 2131165275;

    private drawable() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher = 2131492864;

    private mipmap() {
    }
  }

  public static final class string {
    public static int app_name = 2131623939;

    private string() {
    }
  }

  public static final class style {
    public static int Theme_AlvaRia = 2131689525;

    public static int Theme_AlvaRia_Starting = 2131689526;

    private style() {
    }
  }

  public static final class xml {
    public static int backup_rules = 2131820544;

    public static int data_extraction_rules = 2131820545;

    public static int network_security_config = 2131820546;

    private xml() {
    }
  }
}
