/*
 * Holds a fixed numeric string resource id for the app name.
 */
package app.config;

/**
 * 资源 id
 */
public final class AppResources {

    private AppResources() {}

    public static final class StringRes {
        private StringRes() {}

        public static final int app_name = 2131755039;
    }
}
