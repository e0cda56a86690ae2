/*
 * Plain holder for a user id and password, with no logic.
 */
package com.mivetia.bean;

public class UserInfo {
	public String userid;
	public String password;
}
