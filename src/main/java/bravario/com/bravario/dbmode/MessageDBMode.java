/*
 * xUtils table of read marks; table_id is the generated local key, and the two id columns hold the
 * read item ids.
 */
package bravario.com.bravario.dbmode;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 已读的资讯（zixun_id）和法规、案例、百科（other_id）
 */
@Table(name = "message_read_table")
public class MessageDBMode {

    @Column(name = "table_id", isId = true)
    public int table_id;

    @Column(name = "zixun_id")
    public int zixun_id;

    @Column(name = "other_id")
    public int other_id;
}
