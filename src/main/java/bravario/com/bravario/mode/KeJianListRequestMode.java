/*
 * Carries the request parameters for a courseware list, with the course id held as an int.
 */
package bravario.com.bravario.mode;

public class KeJianListRequestMode {
    public String type;
    public String title;
    public String id;  //针对于精英课堂，值为 用户id
    public int curseId;   //课程id
}
