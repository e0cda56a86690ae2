/*
 * Maps one notice to a row of system_notifys_list_table: a private local id key plus the notice
 * id, title and update time stored as text.
 */
package bravario.com.bravario.mode;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "system_notifys_list_table")
public class SystemNotifyListMode {

    /**
     * 存储本地表中的
     */
    @Column(name = "id",isId = true)
    private int id;

    /**
     * 通知id
     */
    @Column(name = "noticeId")
    public int noticeId;

    /**
     * 通知标题
     */
    @Column(name = "noticeTitle")
    public String noticeTitle;

    /**
     * 通知时间
     */
    @Column(name = "updatetime")
    public String updatetime;


}
