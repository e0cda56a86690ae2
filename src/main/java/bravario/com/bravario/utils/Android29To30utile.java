/*
 * Chooses storage directories according to whether the app's targetSdkVersion is 30 or above, and
 * copies files from the legacy FXZX folder under the external storage root into an app-scoped
 * location. getDirectory maps each I29To30PathEnum constant to an app-specific directory on 30+
 * and to the matching Environment directory below that. Both static fields are computed when the
 * class loads, so MyApplication.getContext() must already return a context by then. storagePath
 * must stay declared before defaultPath, because defaultPath's initializer reads storagePath
 * through canWriteStorageFolder. copyStorageAsync repeats the same checks on a new thread before
 * copying.
 */
package bravario.com.bravario.utils;

import android.os.Environment;

import bravario.com.bravario.common.MyApplication;

import app.util.FileUtils;
import app.util.LogUtil;

import java.io.File;

/**
 * Android 11 版本外部存储路径访问变更
 */
public class Android29To30utile {
    //旧的外部存储路径：外部存储根目录下的 FXZX
    private static String storagePath = Environment.getExternalStorageDirectory().getPath() + "/FXZX";
    //根据 targetSdkVersion 得到的默认路径
    private static String defaultPath = resolveStoragePath();

    /**
     * Each constant name selects a directory in getDirectory; on target 30+ the name does not
     * describe the directory returned, for example getDataDirectory yields the app's external
     * Pictures folder.
     */
    public enum I29To30PathEnum {
        getExternalStorageDirectory,//  SDCard存储根目录
        getDataDirectory,// 内部存储根目录
        getDownloadCacheDirectory,// Download/Cache 下载/缓存路径
        getRootDirectory // 根目录路径
    }

    //按 targetSdkVersion 返回对应的存储目录
    public static File getDirectory(I29To30PathEnum directory) {
        //判断是否api 30及以上
        if (isTargetSdk30OrAbove()) {
            // Both getExternalStorageDirectory and getRootDirectory resolve to the app's external
            // files root. The default branch returns internal files and is not reached by the four
            // current constants.
            switch (directory) {
                case getExternalStorageDirectory:
                    return MyApplication.getContext().getExternalFilesDir("");
                case getDataDirectory:
                    return MyApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                case getDownloadCacheDirectory:
                    return MyApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                case getRootDirectory:
                    return MyApplication.getContext().getExternalFilesDir("");
                default:
                    return MyApplication.getContext().getFilesDir();
            }
        } else {

            // Below target 30 the four constants map one-to-one onto the Environment methods with
            // the same names.
            switch (directory) {
                case getExternalStorageDirectory:
                    return Environment.getExternalStorageDirectory();
                case getDataDirectory:
                    return Environment.getDataDirectory();
                case getDownloadCacheDirectory:
                    return Environment.getDownloadCacheDirectory();
                case getRootDirectory:
                    return Environment.getRootDirectory();
                default:
                    return MyApplication.getContext().getFilesDir();
            }
        }
    }

    //获取SDCard 根目录
    public static File getStorageDirectory() {
        return getDirectory(I29To30PathEnum.getExternalStorageDirectory);
    }

    /**
     * 获取公共下载目录（结果未使用）
     */
    public static void ensureDownloadsDirectory() {
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * targetSdkVersion >= 30 且旧路径可写时，返回沙盒下载目录下的 FXZX；
     * 否则返回外部存储根目录
     */
    private static String resolveStoragePath() {
        // When target is 30+ and the old folder is writable, the result is "<app external
        // Downloads>/FXZX". Otherwise it is the bare external storage root, with no "/FXZX"
        // appended.
        return MyApplication.getContext().getApplicationInfo().targetSdkVersion >= 30 && canWriteStorageFolder() ? MyApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/FXZX" : Environment.getExternalStorageDirectory().getPath();
    }

    //判断是否是api 30或者以上
    public static boolean isTargetSdk30OrAbove() {
        return MyApplication.getContext().getApplicationInfo().targetSdkVersion >= 30;
    }

    //旧的 FXZX 目录是否可写
    public static boolean canWriteStorageFolder() {
        return new File(storagePath).canWrite();
    }

    /**
     * 在后台线程中把旧目录的文件复制到新路径
     */
    public static void copyStorageAsync() {
        // The copy runs on a new unnamed thread and returns immediately, so callers get no
        // completion signal apart from the log lines.
        new Thread(() -> {
            LogUtil.log(Android29To30utile.class.getName(),Thread.currentThread().getName());
            if (Android29To30utile.isTargetSdk30OrAbove() && Android29To30utile.canWriteStorageFolder()) {
                LogUtil.log(Android29To30utile.class.getName()+"..",Thread.currentThread().getName()+ "开始复制");
                // The target path is recomputed here instead of reading defaultPath, because the
                // writability check may now give a different result than it did at class load.
                String targetPath = resolveStoragePath();
                FileUtils.copyFolder(new File(storagePath), new File(targetPath));
                LogUtil.log(Android29To30utile.class.getName()+"..",Thread.currentThread().getName()+ "复制完成");
                LogUtil.log(Android29To30utile.class.getName()+"...",Thread.currentThread().getName()+ "复制完成啦");
            }
        }).start();
    }
}
