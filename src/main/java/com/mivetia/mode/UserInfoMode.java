/*
 * Plain holder for one user record, as carried in UserMode.data. Every field, including the ids
 * and the time and date fields, is a String, so callers must parse any value they compare or
 * compute with. There is no logic or validation here.
 */
package com.mivetia.mode;

public class UserInfoMode {
	public String id;
	public String sid;
	public String userType;
	public String userName;
	public String roleId;
	public String rankId;
	public String userAccount;
	public String userAddress;
	public String userBindingType;
	public String userBirthday;
	public String userIdCard;
	public String userPhone;
	public String userSex;
	public String userEmail;
	public String userPost;
	public String createTime;
	public String updateTime;
	public String domainCode;
	public String operator;
	public String epoint;
	public String ipoint;
	public String apoint;
	public String spoint;
	public String tpoint;
	public String ppoint;
	public String lpoint;
	public String lastLogin;
	public String ext1;
	public String ext2;
	public String ext3;
	public String ext4;
	public String ext5;
	public String lockFlag;
	public String areaCode;
	public String todayepoint;
	public String todayipoint;
	public String todayapoint;
	public String todayspoint;
	public String todaytpoint;
	public String todaylpoint;
	public String todaydate;

}
