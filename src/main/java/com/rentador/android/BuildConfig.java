package com.rentador.android;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");

  public static final String APPLICATION_ID = "com.rentador.android";

  public static final String BUILD_TYPE = "release";

  public static final String VERSION_NAME = "1.0.18";

  public static final int VERSION_CODE = 1789844891;

  public static final String API_BASE_URL = "https://app.example";

  public static final boolean STAFF_TOOLS_ENABLED = Boolean.parseBoolean("true");

  public static final boolean SUBSCRIPTION_PURCHASES_ENABLED = Boolean.parseBoolean("true");

  public static final String SUBSCRIPTION_PLAN_NAME = "Dealer Access";

  public static final String SUBSCRIPTION_RENEWAL_PRICE = "Contact support";

  public static final String SUPPORT_EMAIL = "support@app.example";

  public static final String SUPPORT_WHATSAPP_URL = "https://wa.me/15550100000";

  public static final boolean RELEASE_UPDATE_ENABLED = Boolean.parseBoolean("true");

  public static final String RELEASE_UPDATE_MANIFEST_URL = "https://app.example/downloads/android/release/latest.json";

  public static final long RELEASE_UPDATE_CHECK_INTERVAL_MS = 21600000L;
}
