/*
 * Holds a list of StudyMode rows; rows stays null until setRows is called.
 */
package bravario.com.bravario.mode;

import java.util.List;

/**
 * 课程列表--学习中心
 */

public class CurseListMode {

    private List<StudyMode> rows;

    public List<StudyMode> getRows() {
        return rows;
    }

    public void setRows(List<StudyMode> rows) {
        this.rows = rows;
    }
}
