/*
 * Checked exception whose message and detailMessage are both the string value of the given
 * TExceptionType.
 */
package bravario.com.bravario.utils.takephoto.mode;

/**
 * 拍照异常信息类
 */
public class TException extends Exception {
    String detailMessage;

    public TException(TExceptionType exceptionType) {
        super(exceptionType.getStringValue());
        detailMessage = exceptionType.getStringValue();
    }


    public String getDetailMessage() {
        return detailMessage;
    }
}
