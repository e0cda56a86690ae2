/*
 * Turns downloaded certificate bytes into a Bitmap and writes a Bitmap out as a JPEG that shows up
 * in the gallery. bytesToBitmap screens out empty input before BitmapFactory decodes. saveBitmap
 * picks its storage path by Android version, tracks success in one flag across both paths, and
 * ends with a toast in every case.
 */
package bravario.com.bravario.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Certificate pictures: decode the downloaded bytes and save them to the gallery.
 */
public class BitmapHelper {

    /**
     * null when the bytes are not a picture.
     */
    public static Bitmap bytesToBitmap(byte[] bytes) {
        // Null or empty input returns null without calling the decoder.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        // The decoder itself yields null for bytes it cannot read as an image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Saves as JPEG into the gallery (MediaStore from Android 10, the app's Pictures folder before)
     * and toasts the result. A null bitmap (not loaded yet) is reported as a failure.
     */
    public static void saveBitmap(Context context, Bitmap bitmap) {
        boolean saved = false;
        if (bitmap != null) {
            // The millisecond timestamp keeps repeated saves from sharing a file name.
            String fileName = "certificate_" + System.currentTimeMillis() + ".jpg";
            try {
                // From Android 10 scoped storage applies, so the image goes through MediaStore
                // rather than a direct file path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    // insert creates the gallery entry first; when it returns null nothing is
                    // written and saved stays false.
                    Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    if (uri != null) {
                        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                            // compress returns false on failure, so saved is true only when a
                            // stream opened and the JPEG was fully written at quality 100.
                            saved = out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        }
                    }
                } else {
                    // Before Android 10 the app's own external Pictures folder is used, which
                    // needs no storage permission; it is null when external storage is
                    // unavailable.
                    File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    if (dir != null && (dir.exists() || dir.mkdirs())) {
                        File file = new File(dir, fileName);
                        try (OutputStream out = new FileOutputStream(file)) {
                            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        }
                        // Asks the media scanner to index the new file so the gallery can list it.
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    }
                }
            } catch (Exception e) {
                // Any I/O or provider failure leaves saved false, so the failure toast shows.
                e.printStackTrace();
            }
        }
        Toast.makeText(context, saved ? "证书已保存到相册" : "证书保存失败", Toast.LENGTH_SHORT).show();
    }
}
