package bravario.com.bravario.mode;

/**
 * 是否可以考试
 */

public class CanExamMode {
    public int code;//500 不可以，200可以
    /**
     * Text to show with the result, whichever of the two code values came back.
     */
    public String  message;  //提示信息
}
