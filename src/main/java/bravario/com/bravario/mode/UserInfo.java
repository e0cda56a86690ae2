/*
 * Holds a user id and password as two public strings.
 */
package bravario.com.bravario.mode;

/**
 * 用户信息
 */
public class UserInfo {
    public String password;
    public String userid;

}
