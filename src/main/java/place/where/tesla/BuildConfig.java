package place.where.tesla;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "place.where.processintel";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "beta";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String BASE_URL = "https://beta.app.example/";
}
