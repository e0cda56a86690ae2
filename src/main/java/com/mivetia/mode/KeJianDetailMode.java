/*
 * Plain holder for one courseware record, with int ids and type codes and String text fields.
 */
package com.mivetia.mode;

public class KeJianDetailMode {
	public int coursewareId;
	public int courseId;
	public String domainCode;
	public String courseWareName;
	public int courseWareTemplate;
	public int courseWareType;
	public String userAccount;
	public String resourceUrl;
	public String couresWareDiscription;
}
