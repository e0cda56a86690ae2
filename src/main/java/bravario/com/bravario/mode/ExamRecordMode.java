package bravario.com.bravario.mode;

/**
 * One row of the exam archive (appUserExamService!getUserExamList.do).
 */
public class ExamRecordMode {

    private String examBeginTime;
    private String examName;
    /**
     * Text, so the score shows as the server sends it (decimals included).
     */
    private String examScore;

    public String getExamBeginTime() {
        return examBeginTime;
    }

    public String getExamName() {
        return examName;
    }

    public String getExamScore() {
        return examScore;
    }
}
