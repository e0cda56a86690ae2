package bravario.com.bravario.mode;

import java.io.Serializable;
import java.util.List;

/**
 * 交卷 reply (doCommitExam): code and message ("本次得分：85") from the legacy JiaoJuanMode, plus the
 * per-question results.
 */
public class JiaoJuanMode extends com.mivetia.mode.JiaoJuanMode {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Passed on as a Serializable intent extra, so it must stay Serializable.
     */
    public static class DataBean implements Serializable {
        /**
         * 0 means a wrong answer.
         */
        private int result;
        private String questionID;
        private String answer;
        private String userAnswer;

        public int getResult() {
            return result;
        }
    }
}
