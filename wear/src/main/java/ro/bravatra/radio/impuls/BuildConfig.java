package ro.bravatra.radio.impuls;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "ro.bravatra.radio.impuls";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 155;
  public static final String VERSION_NAME = "10.2";
}
