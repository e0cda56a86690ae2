/*
 * Plain holder for a numeric code and a message string.
 */
package com.mivetia.mode;

public class BaseMode {
	public int code;
	public String msg;
}
