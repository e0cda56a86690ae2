/*
 * Gson target of the practice score reply: a code and message, plus a DataBean with the score and
 * the counts of right, wrong and unanswered questions.
 */
package bravario.com.bravario.mode;

/**
 * Practice score (coursewareService!commitExercises.do). Code 300 means the session expired.
 */
public class ScoreMode {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * A double, so a score with decimals arrives unchanged.
         */
        private double examScore;
        private int noAnswer;
        private int rightNum;
        private int errorNum;

        public double getExamScore() {
            return examScore;
        }

        public int getNoAnswer() {
            return noAnswer;
        }

        public int getRightNum() {
            return rightNum;
        }

        public int getErrorNum() {
            return errorNum;
        }
    }
}
