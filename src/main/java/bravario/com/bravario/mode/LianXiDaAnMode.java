/*
 * Holds an answer number, a question id and a score, all as strings.
 */
package bravario.com.bravario.mode;

/**
 * 练习答案
 */

public class LianXiDaAnMode {
    public String answerNo;
    public String questionId;
    public String score;
}
