/*
 * Plain holder for an int code, an int isforce value and a download address.
 */
package com.mivetia.mode;

public class UpdateMode {
	public int code;
	public int isforce;
	public String downloadUrl;
}
