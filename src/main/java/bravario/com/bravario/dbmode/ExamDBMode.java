package bravario.com.bravario.dbmode;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 参加过的考试: one row per exam taken, saved from the exam result page.
 */
@Table(name = "exam_db_table")
public class ExamDBMode {

    /**
     * The server exam id, set by hand (not generated), so saveOrUpdate replaces the exam's row.
     */
    @Column(name = "id", isId = true, autoGen = false)
    public int id;

    /**
     * When the exam was last taken, in milliseconds.
     */
    @Column(name = "upDataTime")
    public long upDataTime;
}
