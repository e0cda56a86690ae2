/*
 * Holds a news detail record; createTime and updateTime are MessageTimeMode objects that carry a
 * long time value rather than strings.
 */
package bravario.com.bravario.mode;

/**
 * 新闻公告详情
 */

public class MessageDetailNewMode {

    public MessageTimeMode createTime;
    public String jpgPath;
    public String newsAuth;
    public String newsContent;
    public String newsJpg;
    public String newsSource;
    public String newsTitle;
    public int newsType; //1公司新闻，2，通知公告，3联系我们
    public String operator;
    public int status;
    public MessageTimeMode updateTime;
}
