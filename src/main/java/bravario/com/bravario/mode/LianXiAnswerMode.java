/*
 * Pairs the correct answer with the user's answer, both as strings.
 */
package bravario.com.bravario.mode;

/**
 * 练习回答
 */

public class LianXiAnswerMode {
    public String realAnswer;
    public String yourAnswer;
}
