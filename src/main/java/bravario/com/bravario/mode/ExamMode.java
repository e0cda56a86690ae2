/*
 * Maps one exam record onto the local exam_table through xUtils database annotations. The same
 * object is a row to save or query and also a plain holder, and its public fields and
 * getter/setter pairs reach the same values. Each @Column field becomes one column under the name
 * given. The row key is table_id, which is kept apart from the exam's own id. Two fields are
 * filled in by app code: industryCodes, which is still stored as a column, and notifiString, which
 * has no column.
 */
package bravario.com.bravario.mode;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * xUtils stores and queries instances of this class in the table named here, so renaming it points
 * the class at a different table.
 */
@Table(name = "exam_table")
public class ExamMode {

    /**
     * isId = true makes table_id the table's primary key, so it identifies the stored row; id
     * below is just another column.
     */
    @Column(name = "table_id",isId = true)
    public int table_id;

    @Column(name = "industryCodes")
    public String industryCodes; //不是数据库里面的数据，手动添加组装的,模板数据

    /**
     * Stored as an ordinary column; it takes no part in identifying the row.
     */
    @Column(name = "id")
    public int id;
    @Column(name = "examName")
    public String examName;
    @Column(name = "examTime")
    public int examTime;
    @Column(name = "examScore")
    public int examScore;
    @Column(name = "examPassScore")
    public int examPassScore;
    @Column(name = "examNeedScore")
    public int examNeedScore;
    @Column(name = "examPaperType")
    public int examPaperType;
    @Column(name = "examPaperId")
    public int examPaperId;
    @Column(name = "examPicturePath")
    public String examPicturePath;
    /**
     * Begin and end times are stored as raw strings and are not parsed anywhere in this class.
     */
    @Column(name = "examBeginTime")
    public String examBeginTime;
    @Column(name = "examEndTime")
    public String examEndTime;
    /**
     * The result score is a double while the other scores are ints, so a fractional result keeps
     * its fraction when stored.
     */
    @Column(name = "examResultScore")
    public double examResultScore;
    @Column(name = "examDiplomaId")
    public String examDiplomaId;
    @Column(name = "examJoinNum")
    public int examJoinNum;
    @Column(name = "examCommitNum")
    public int examCommitNum;
    @Column(name = "isPass")
    public int isPass;  // 是否考试通过1 是 2 否

    /**
     * A long column; this class only stores it and never fills or reads its value itself.
     */
    @Column(name = "sysTime")
    public long sysTime;

    public int getTable_id() {
        return table_id;
    }

    public void setTable_id(int table_id) {
        this.table_id = table_id;
    }

    public String getIndustryCodes() {
        return industryCodes;
    }

    public void setIndustryCodes(String industryCodes) {
        this.industryCodes = industryCodes;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getExamName() {
        return examName;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public int getExamTime() {
        return examTime;
    }

    public void setExamTime(int examTime) {
        this.examTime = examTime;
    }

    public int getExamScore() {
        return examScore;
    }

    public void setExamScore(int examScore) {
        this.examScore = examScore;
    }

    public int getExamPassScore() {
        return examPassScore;
    }

    public void setExamPassScore(int examPassScore) {
        this.examPassScore = examPassScore;
    }

    public int getExamNeedScore() {
        return examNeedScore;
    }

    public void setExamNeedScore(int examNeedScore) {
        this.examNeedScore = examNeedScore;
    }

    public int getExamPaperType() {
        return examPaperType;
    }

    public void setExamPaperType(int examPaperType) {
        this.examPaperType = examPaperType;
    }

    public int getExamPaperId() {
        return examPaperId;
    }

    public void setExamPaperId(int examPaperId) {
        this.examPaperId = examPaperId;
    }

    public String getExamPicturePath() {
        return examPicturePath;
    }

    public void setExamPicturePath(String examPicturePath) {
        this.examPicturePath = examPicturePath;
    }

    public String getExamBeginTime() {
        return examBeginTime;
    }

    public void setExamBeginTime(String examBeginTime) {
        this.examBeginTime = examBeginTime;
    }

    public String getExamEndTime() {
        return examEndTime;
    }

    public void setExamEndTime(String examEndTime) {
        this.examEndTime = examEndTime;
    }

    public double getExamResultScore() {
        return examResultScore;
    }

    public void setExamResultScore(double examResultScore) {
        this.examResultScore = examResultScore;
    }

    public String getExamDiplomaId() {
        return examDiplomaId;
    }

    public void setExamDiplomaId(String examDiplomaId) {
        this.examDiplomaId = examDiplomaId;
    }

    public int getExamJoinNum() {
        return examJoinNum;
    }

    public void setExamJoinNum(int examJoinNum) {
        this.examJoinNum = examJoinNum;
    }

    public int getExamCommitNum() {
        return examCommitNum;
    }

    public void setExamCommitNum(int examCommitNum) {
        this.examCommitNum = examCommitNum;
    }

    public int getIsPass() {
        return isPass;
    }

    public void setIsPass(int isPass) {
        this.isPass = isPass;
    }

    public long getSysTime() {
        return sysTime;
    }

    public void setSysTime(long sysTime) {
        this.sysTime = sysTime;
    }

    public String notifiString; //考试提示语, 手动组装

    public String getNotifiString() {
        return notifiString;
    }

    public void setNotifiString(String notifiString) {
        this.notifiString = notifiString;
    }

}
