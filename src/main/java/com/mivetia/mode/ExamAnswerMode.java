/*
 * Plain holder of three String fields tied to one question.
 */
package com.mivetia.mode;

public class ExamAnswerMode {
	public String questionId;
	public String answerNo;
	public String selectId;
}
