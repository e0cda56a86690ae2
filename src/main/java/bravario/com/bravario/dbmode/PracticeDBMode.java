package bravario.com.bravario.dbmode;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 做过的练习: one row per practice done.
 */
@Table(name = "practice_table")
public class PracticeDBMode {

    /**
     * Local key; the paper id below is not unique across courses.
     */
    @Column(name = "table_id", isId = true)
    public int table_id;

    /**
     * 练习（试卷）id
     */
    @Column(name = "id")
    public String id;

    @Column(name = "curseId")
    public int curseId;

    /**
     * 练习日期 yyyy-MM-dd
     */
    @Column(name = "time")
    public String time;

    @Column(name = "curseName")
    public String curseName;

    @Column(name = "practiceName")
    public String practiceName;

    /**
     * "1" 随机练习
     */
    @Column(name = "type")
    public String type;
}
