package bravario.com.bravario.mode;

public class ExamInfoMode {

    public String questionId;
    /**
     * Held as text, so parse it before doing any arithmetic.
     */
    public String score;  //分数
    public String itemNo;  //除分数外，是随机考试的时候必须要带的参 数。
    public String type;  //随机考试试卷时，必须参，可取值 1 单选、2 多选、3、判断
}
