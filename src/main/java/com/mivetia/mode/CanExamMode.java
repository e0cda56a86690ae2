/*
 * Plain holder for an int code and a message string.
 */
package com.mivetia.mode;

public class CanExamMode {
	public int code;
	public String message;
}
