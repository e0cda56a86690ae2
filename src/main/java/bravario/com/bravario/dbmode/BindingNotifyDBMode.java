package bravario.com.bravario.dbmode;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * When the bind-account reminder was last closed.
 */
@Table(name = "binding_notify_table")
public class BindingNotifyDBMode {

    @Column(name = "table_id", isId = true)
    public int table_id;

    /**
     * Milliseconds.
     */
    @Column(name = "time")
    public long time;
}
