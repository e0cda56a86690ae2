/*
 * Serializable record of one picked or captured image. It holds the source path, where the image
 * came from, and the optional compressed path with its cropped and compressed flags, which callers
 * set after processing.
 */
package bravario.com.bravario.utils.takephoto.mode;

import android.net.Uri;

import java.io.Serializable;

/**
 * 拍照图片实体类
 */
public class TImage implements Serializable {
    /**
     * 压缩图片存储路径
     */
    private String compressPath;
    /**
     * 原始图片存储路径
     */
    private String originalPath;
    /**
     * 原始图片类型
     */
    private FromType fromType;
    /**
     * 是否进行了剪切
     */
    private boolean cropped;
    /**
     * 是否进行了压缩
     */
    private boolean compressed;

    /**
     * 构造函数
     *
     * @param originalPath 原始图片存储路径
     * @param fromType     原始图片类型
     */
    private TImage(String originalPath, FromType fromType) {
        // Both constructors are private, so instances are created only through the of factories.
        this.originalPath = originalPath;
        this.fromType = fromType;
    }

    /**
     * 构造函数
     *
     * @param uri      原始图片存储路径
     * @param fromType 原始图片类型
     */
    private TImage(Uri uri, FromType fromType) {
        // Only the URI's path component is kept. Scheme and authority are dropped, and a null uri
        // throws NullPointerException.
        this.originalPath = uri.getPath();
        this.fromType = fromType;
    }

    /**
     * 生成图片实体类
     *
     * @param originalPath 原始图片存储路径
     * @param fromType     原始图片类型
     */
    public static TImage of(String originalPath, FromType fromType) {
        return new TImage(originalPath, fromType);
    }

    public static TImage of(Uri uri, FromType fromType) {
        return new TImage(uri, fromType);
    }


    /**
     * Stays null until setCompressPath is called.
     */
    public String getCompressPath() {
        return compressPath;
    }

    public FromType getFromType() {
        return fromType;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    /**
     * The compressed and cropped flags start false and change only through their setters.
     */
    public boolean isCompressed() {
        return compressed;
    }

    public boolean isCropped() {
        return cropped;
    }


    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }


    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }


    public void setCropped(boolean cropped) {
        this.cropped = cropped;
    }


    public void setFromType(FromType fromType) {
        this.fromType = fromType;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    /**
     * 返回图片的来源
     */
    public enum FromType {
        CAMERA,//来自照相机
        OTHER//其他来源
    }
}
