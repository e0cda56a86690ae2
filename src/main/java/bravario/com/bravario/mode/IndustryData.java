package bravario.com.bravario.mode;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One industry of the getIndustryName reply, also kept locally in industry_table so that exam rows
 * can show the names of their industry codes.
 */
@Table(name = "industry_table")
public class IndustryData {

    /**
     * Local key only; the reply has no such key, so Gson leaves it 0 and xUtils generates it.
     */
    @Column(name = "table_id", isId = true)
    private int table_id;

    @Column(name = "industryCode")
    private String industryCode;

    @Column(name = "industryName")
    private String industryName;

    public String getIndustryName() {
        return industryName;
    }
}
