package com.alvaria.player;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");

  public static final String APPLICATION_ID = "com.alvaria.player";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 15;

  public static final String VERSION_NAME = "4.1.0";

  public static final String PROVISIONING_URL = "https://iptv-portal.example/devices.json";

  public static final String UPDATE_URL = "https://iptv-portal.example/download/version.json";

  public static final String CONTACT_EMAIL = "";

  public static final String CONTACT_WHATSAPP = "";
}
