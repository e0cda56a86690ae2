/*
 * Holds one question's content, options and id, plus a type string.
 */
package bravario.com.bravario.mode;

/**
 * 题库题目
 */

public class ExamQuestionMode {
    public String content;
    public String options;
    public String questionId;
    public String type;  //随机考试试卷时，必须出，可取值 1 单选、2 多选、3、判断
}
