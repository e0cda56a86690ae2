package app.media.picker;

import android.content.Context;

public class FileProviderHelper {

    /**
     * The authority of the FileProvider declared in the manifest.
     */
    public static String getAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }
}
