package live.bunch.bunchsdk;

public final class BuildConfig {
  public static final int BUILD = 1;

  public static final String BUILD_TYPE = "release";

  public static final boolean DEBUG = false;

  public static final String LIBRARY_PACKAGE_NAME = "live.bunch.bunchsdk";

  public static final String VERSION = "1.1.4";
}
