/*
 * Gson target for the list of collected wrong questions; each RowsBean is one question with its
 * content, options, course title and the user's choice.
 */
package bravario.com.bravario.mode;

import java.util.List;

/**
 * 收藏的错题 (appQuestionService!getQuestionlist.do)
 */
public class CollectInfoMode {

    /**
     * Gson leaves this null when the reply has no rows field.
     */
    private List<RowsBean> rows;

    public List<RowsBean> getRows() {
        return rows;
    }

    public static class RowsBean {
        public String id;
        public String questionId;
        public String answerNo;
        public String itemNo;
        /**
         * Selected items joined by ";", "" when unanswered.
         */
        public String userselect;
        public String content;
        public String options;
        public String courseTitle;
    }
}
