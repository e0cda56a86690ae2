/*
 * Plain holder of four String fields for one question.
 */
package com.mivetia.mode;

public class ExamInfoMode {
	public String questionId;
	public String type;
	public String score;
	public String itemNo;
}
