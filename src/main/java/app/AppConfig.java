/*
 * Compile-time build constants: a release build with debugging off, plus the package name, version
 * name, version code and distribution channel.
 */
package app;

public final class AppConfig {
    public static final boolean isDebug = false;
    public static final String buildType = "release";
    public static final String packageName = "com.mivetia";
    public static final String versionName = "2.7.0";
    public static final String channel = "oppo";
    public static final int versionCode = 331;
}
