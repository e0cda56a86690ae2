package app.media.picker;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageFileHelper {

    /**
     * From the ContentResolver for content URIs, else from the file extension; null if unknown.
     */
    public static String getMimeType(Activity activity, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return activity.getContentResolver().getType(uri);
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }

    public static boolean isImageMime(Activity activity, String mime) {
        return !TextUtils.isEmpty(mime) && mime.startsWith("image/");
    }

    /**
     * A new file in the cache dir, named by the time, with the extension of the source's type.
     */
    public static File createTempFile(Activity activity, Uri uri) {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getMimeType(activity, uri));
        if (TextUtils.isEmpty(extension)) {
            extension = "jpg";
        }
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        return new File(dir, System.currentTimeMillis() + "." + extension);
    }

    /**
     * Copies the stream into the file and closes both; a failure is only printed.
     */
    public static void copyStream(InputStream in, File file) {
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
