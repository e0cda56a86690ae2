/*
 * Converts between file paths, file URIs and content URIs for image picking. File URIs and new
 * files become content URIs through FileProvider, using the authority from FileProviderHelper.
 * Content URIs map back to paths in one of two ways: by reading the MediaStore data column, or,
 * for the app's own provider, by stripping a path prefix. resolveImagePath and resolveDocumentPath
 * build on this and throw TException for null, unparseable, non-image or unreadable input.
 */
package app.media.picker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import bravario.com.bravario.utils.takephoto.mode.TExceptionType;
import bravario.com.bravario.utils.takephoto.mode.TException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UriUtils {
    private static final String TAG  = CropIntentFactory.class.getName();

    public static Uri toContentUri(Context context, Uri uri) {
        // Null passes through as null. Only "file" URIs are rewrapped; any other scheme is
        // returned unchanged.
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            return getFileProviderUri(context, new File(uri.getPath()));
        }
        return uri;
    }

    public static Uri getFileProviderUri(Context context, File file) {
        return FileProvider.getUriForFile(context, FileProviderHelper.getAuthority(context), file);
    }

    public static File getFileFromUri(Uri uri, Activity activity) {
        File file = null;
        String scheme = uri.getScheme();
        String path = null;
        // For content URIs the DATA column is read from the first row. If the provider has no such
        // column and the URI uses the app's own authority, the path is rebuilt from the URI
        // itself.
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String[] project = { MediaStore.Images.Media.DATA };
            Cursor cursor = activity.getContentResolver().query(uri, project, null, null, null);
            if (cursor != null) {
                try {
                    int idx = cursor.getColumnIndex(project[0]);
                    if (idx >= 0) {
                        if (cursor.moveToFirst()) {
                            path = cursor.getString(idx);
                        }
                    } else if (TextUtils.equals(uri.getAuthority(), FileProviderHelper.getAuthority(activity))) {
                        path = resolveUriPath(activity, uri);
                    }
                } finally {
                    // Closing in finally releases the cursor even if reading it throws.
                    cursor.close();
                }
            }
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = uri.getPath();
        }
        // An empty or null path gives null rather than a File. This covers an unknown scheme, an
        // empty cursor, or another authority without DATA.
        if (!TextUtils.isEmpty(path)) {
            file = new File(path);
        }
        return file;
    }

    public static String resolveUriPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (TextUtils.equals(uri.getAuthority(), FileProviderHelper.getAuthority(context))) {
            // Own-provider paths carry a "root_path/" segment. Removing it turns
            // /root_path/storage/x.jpg into /storage/x.jpg.
            String sourcePath = uri.getPath().replace("root_path/", "");
            return new File(sourcePath).getAbsolutePath();
        } else {
            return uri.getPath();
        }
    }

    public static Uri createImageUri(Context context) {
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        // The name has one-second resolution, so two images created in the same second get the
        // same file.
        String fileName = dateFormat.format(new Date());
        File cacheImageFile = new File(Environment.getExternalStorageDirectory(), "/images/" + fileName + ".jpg");
        // Missing parent directories are created before the provider URI is built.
        if (!cacheImageFile.getParentFile().exists()) {
            cacheImageFile.getParentFile().mkdirs();
        }
        return getFileProviderUri(context, cacheImageFile);
    }

    public static String resolveImagePath(Uri uri, Activity activity) throws TException {
        // Throws TYPE_URI_NULL for null and TYPE_URI_PARSE_FAIL when no path can be derived.
        // Throws TYPE_NOT_IMAGE when the MIME type from ImageFileHelper is not an image; otherwise
        // returns the file path.
        if (uri == null) {
            Log.w(TAG, "uri is null,activity may have been recovered?");
            throw new TException(TExceptionType.TYPE_URI_NULL);
        }
        File file = UriUtils.getFileFromUri(uri, activity);
        String path = file == null ? null : file.getPath();
        if (TextUtils.isEmpty(path)) {
            throw new TException(TExceptionType.TYPE_URI_PARSE_FAIL);
        }
        String mimeType = ImageFileHelper.getMimeType(activity, uri);
        if (ImageFileHelper.isImageMime(activity, mimeType)) {
            return path;
        } else {
            throw  new TException(TExceptionType.TYPE_NOT_IMAGE);
        }
    }

    public static Uri getPathUri(Context context, String path) {
        return ensureFileUri(context, new File(path));
    }

    public static Uri ensureFileUri(Context context, File file) {
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return getFileProviderUri(context, file);
    }

    public static String resolveDocumentPath(Uri uri, Activity activity) throws TException {
        // Unlike resolveImagePath, a null URI logs and returns null instead of throwing.
        if (uri == null) {
            Log.e(TAG, "uri is null,activity may have been recovered?");
            return null;
        }
        // Content URIs whose path contains "document" are copied into a temp file, and the copy's
        // path is returned. A stream that cannot be opened becomes TYPE_NO_FIND; every other URI
        // goes through resolveImagePath.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                && uri.getPath().contains("document")) {
            File image = ImageFileHelper.createTempFile(activity, uri);
            try {
                InputStream inputStream = activity.getContentResolver().openInputStream(uri);
                ImageFileHelper.copyStream(inputStream, image);
                return image.getPath();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw new TException(TExceptionType.TYPE_NO_FIND);
            }
        } else {
            return UriUtils.resolveImagePath(uri, activity);
        }
    }
}
