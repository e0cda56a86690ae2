/*
 * Error kinds of picking, reading or cropping a picture, each carrying a Chinese message that
 * getStringValue returns.
 */
package bravario.com.bravario.utils.takephoto.mode;

/**
 * 拍照异常类型
 */
public enum TExceptionType {
    TYPE_URI_NULL("所选图片的Uri为空"),
    TYPE_URI_PARSE_FAIL("所选图片的Uri解析失败"),
    TYPE_NOT_IMAGE("所选文件不是图片"),
    TYPE_NO_FIND("找不到所选图片"),
    TYPE_NO_MATCH_PICK_INTENT("没有可以选择图片的应用"),
    TYPE_NO_MATCH_CROP_INTENT("没有可以裁剪图片的应用");

    String stringValue;

    TExceptionType(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }
}
