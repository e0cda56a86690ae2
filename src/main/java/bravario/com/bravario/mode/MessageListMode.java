/*
 * Holds one message list entry with its id, read flag, type code, title, images and update time
 * string.
 */
package bravario.com.bravario.mode;

/**
 * 消息列表
 */

public class MessageListMode {
    public int id;
    public String imgPath;
    public boolean isRead;
    public String jpgPath;
    public String newsContent;  //法规标题即可，
    public String newsJpg;
    public String newsTitle;
    public int newsType; //1为新闻，2为通知公告，3为法规
    public String updateTime;
}
