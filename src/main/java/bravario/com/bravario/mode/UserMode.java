/*
 * Wraps a UserInfoMode with an int code and a message string.
 */
package bravario.com.bravario.mode;

public class UserMode  {

    public int code;
    public UserInfoMode data;
    public String msg;
}
