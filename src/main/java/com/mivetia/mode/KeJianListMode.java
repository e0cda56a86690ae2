/*
 * Plain holder of three String fields: type, title and id.
 */
package com.mivetia.mode;

public class KeJianListMode {
	public String type;
	public String title;
	public String id;
}
