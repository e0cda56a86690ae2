/*
 * Pairs an int code and a message with a single UserInfoMode record in data.
 */
package com.mivetia.mode;

public class UserMode {
	public int code;
	public String msg;
	public UserInfoMode data;
}
