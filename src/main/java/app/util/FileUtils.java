/*
 * Static file helpers: the app's data folder under the storage directory from Android29To30utile,
 * existence and rename checks, and a recursive copy.
 */
package app.util;

import bravario.com.bravario.utils.Android29To30utile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * The app's FXZX folder on external storage (database and downloads), created if missing.
     */
    public static File getDataDir() {
        File dir = new File(Android29To30utile.getStorageDirectory(), "FXZX");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static boolean fileExists(String path) {
        // A null path counts as missing instead of reaching the File constructor, which would
        // throw.
        return path != null && new File(path).exists();
    }

    public static boolean renameFile(String from, String to) {
        // Returns renameTo's result unchanged; false is the only sign of failure.
        return new File(from).renameTo(new File(to));
    }

    /**
     * Copies src and everything below it into dst; files already in dst are overwritten.
     */
    public static void copyFolder(File src, File dst) {
        if (src.isDirectory()) {
            if (!dst.exists()) {
                dst.mkdirs();
            }
            String[] names = src.list();
            // list() returns null when the directory can't be read, and the copy then stops for
            // that folder.
            if (names == null) {
                return;
            }
            for (String name : names) {
                // Recurses once per entry: folders are recreated under dst and files are copied
                // into them.
                copyFolder(new File(src, name), new File(dst, name));
            }
        } else if (src.isFile()) {
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } catch (IOException e) {
                // A failed file copy is only printed; the remaining entries are still copied.
                e.printStackTrace();
            }
        }
    }
}
