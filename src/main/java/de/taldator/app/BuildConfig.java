package de.taldator.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.taldator.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 50000;
  public static final String VERSION_NAME = "5.0.0";
  public static final String APP_HOST = "app.example";
  public static final String DEV_AUTH_PASSWORD = "";
  public static final String DEV_AUTH_USER = "";
}
