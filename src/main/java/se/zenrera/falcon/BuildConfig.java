package se.zenrera.falcon;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "se.mtr.express";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Production";
  public static final int VERSION_CODE = 2000013;
  public static final String VERSION_NAME = "2.0.13";
  public static final String BASE_URL_LOYALTY = "https://railapp.example/api/mtr/";
  public static final String BASE_URL_TARDIS = "https://api.railapp.example/mtr/";
  public static final String BASE_URL_CONTENTFUL = "https://gw.railapp.example/";
}
