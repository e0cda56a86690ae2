/*
 * Plain holder of four String fields for one question.
 */
package com.mivetia.mode;

public class ExamQuestionMode {
	public String questionId;
	public String type;
	public String content;
	public String options;
}
