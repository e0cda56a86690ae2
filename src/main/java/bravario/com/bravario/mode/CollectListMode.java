/*
 * Wraps the counts of collected questions by type in a nested RowsEntity, which keeps separate
 * totals for judge, multiselect and radio questions.
 */
package bravario.com.bravario.mode;

/**
 * 收藏列表
 */

public class CollectListMode {

    /**
     * judgeCount : 0
     * multiselectCount : 0
     * radioCount : 7
     */

    private RowsEntity rows;

    public RowsEntity getRows() {
        return rows;
    }

    public void setRows(RowsEntity rows) {
        this.rows = rows;
    }

    /**
     * RowsEntity is an inner, non-static class, so by Java rules each instance is bound to an
     * enclosing CollectListMode, and creating one outside that class needs an outer instance.
     */
    public class RowsEntity {
        private int judgeCount;
        private int multiselectCount;
        private int radioCount;

        public int getJudgeCount() {
            return judgeCount;
        }

        public void setJudgeCount(int judgeCount) {
            this.judgeCount = judgeCount;
        }

        public int getMultiselectCount() {
            return multiselectCount;
        }

        public void setMultiselectCount(int multiselectCount) {
            this.multiselectCount = multiselectCount;
        }

        public int getRadioCount() {
            return radioCount;
        }

        public void setRadioCount(int radioCount) {
            this.radioCount = radioCount;
        }
    }
}
