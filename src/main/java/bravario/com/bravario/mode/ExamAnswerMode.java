/*
 * Holds one answer choice as three strings tied to a question id.
 */
package bravario.com.bravario.mode;

/**
 * 题库答案
 */

public class ExamAnswerMode {
    public String answerNo;
    public String questionId;
    public String selectId;  // 回传响应
}
