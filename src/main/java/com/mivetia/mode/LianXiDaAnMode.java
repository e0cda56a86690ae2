/*
 * Plain holder of three String fields for one question.
 */
package com.mivetia.mode;

public class LianXiDaAnMode {
	public String questionId;
	public String answerNo;
	public String score;
}
