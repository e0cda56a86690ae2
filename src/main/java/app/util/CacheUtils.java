/*
 * Measures and clears the app's cache, covering the internal cache directory and, only while
 * external storage reports as mounted, the external one. getCacheSize sums getDirSize over those
 * directories and passes the byte total to formatSize. clearCache passes each directory to
 * deleteRecursively.
 */
package app.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class CacheUtils {

    //清除总缓存
    public static void clearCache(Context context) {
        //内部
        deleteRecursively(context.getCacheDir());
        //外部
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Each cache directory itself is deleted too, not only its contents, because
            // deleteRecursively removes a directory after its children.
            deleteRecursively(context.getExternalCacheDir());
        }
    }

    public static String getCacheSize(Context context) {
        try {
            long sumSize = getDirSize(context.getCacheDir());

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                sumSize += getDirSize(context.getExternalCacheDir());
            }
            return formatSize( sumSize);
        } catch (Exception e) {
            // Any exception yields the bare "0", without the "KB" suffix that formatSize adds.
            return "0";
        }
    }

    //删除文件夹，多级
    private static boolean deleteRecursively(File dir) {
        // Works depth-first, because a directory can only be deleted once it is empty. The first
        // child that fails to delete stops the walk and returns false, leaving the remaining
        // entries in place.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursively(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // The directory is now empty so delete it
        return dir != null && dir.delete();
    }

    public static long getDirSize(File dir) throws Exception {
        long sumSize = 0;
        try {
            //统计目录下所有文件的大小
            File[] files = dir.listFiles();
            // Nested directories are summed recursively. If listing throws, the exception is
            // caught and the total gathered so far is returned.
            for (int i = 0; i < files.length; i++) {
                sumSize += files[i]
                        .isDirectory() ? getDirSize(files[i]) : files[i].length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sumSize;
    }

    // 获取的size默认为字节,本方法用来将size换算成KB
    public static String formatSize(double size) {
        // Example: 1536 bytes gives 1.5, which HALF_UP scaling to two places prints as "1.50KB".
        // Zero or negative sizes give "0KB".
        double kiloByte = size / 1024;
        if (kiloByte <= 0) {
            return "0KB";
        }
        BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
        return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
    }
}
