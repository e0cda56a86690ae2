/*
 * Holds a user's profile as public string fields, including numeric-looking ones such as the point
 * counts, so callers must parse any number themselves. Fields are unvalidated, and any of them can
 * be null.
 */
package bravario.com.bravario.mode;

public class UserInfoMode {

    public String userAddress;
    public String userBirthday;
    public String ext5;
    public String ext4;
    public String ext3;
    public String ext2;
    public String ext1;
    public String areaCode;
    public String id;
    public String userIdCard;
    public String createTime;
    public String sid;
    public String userSex;
    public String userEmail;
    public String userName;
    public String updateTime;
    public String userAccount;
    public String userPost;
    public String userBindingType;
    public String rankId;
    public String lastLogin;
    public String userType;
    public String domainCode;
    public String lockFlag;
    public String passwordLevel;
    public String operator;
    public String userPhone;
    /**
     * Each point field pairs with a today field below, except ppoint, which has no today
     * counterpart; all of them are text.
     */
    public String spoint;
    public String apoint;
    public String epoint;
    public String ipoint;
    public String lpoint;
    public String tpoint;
    public String ppoint;
    public String todaydate;
    public String todayspoint;
    public String todayapoint;
    public String todayepoint;
    public String todayipoint;
    public String todaylpoint;
    public String todaytpoint;
}
