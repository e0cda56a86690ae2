/*
 * Describes a course: some fields map to columns of course_table through xUtils3 @Column
 * annotations, and the rest live only on the object. Fields are public and also have getters or
 * setters, so values can be set either way, and nothing validates them. Progress starts at 0, and
 * the id column is the table key.
 */
package bravario.com.bravario.mode;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 保存成xUtls3表方式
 */

@Table(name = "course_table")
public class StudyMode {
    public String jpgPath;
    public String rankIds;
    public String domainCode;
    public String targetDomainCode;
    public int courseClassify;

    /**
     * id
     * 存储在动态表中的
     */
    @Column(name = "id", isId = true)
    public int id;

    /**
     * 课程名称
     */
    @Column(name = "courseName")
    public String courseName;


    @Column(name = "courseDiscription")
    public String courseDiscription;


    /**
     * Like the fields above, creator through courseWarePeriod are not annotated, so they hold
     * values only in memory; counts and status are plain ints defaulting to 0.
     */
    public String creator;
    public int courseType;
    public int status;
    public String industryName;
    public String
            createdTime;

    public int practiceExist;
    public int courseWareCount;
    public int studyCourseWareCount;
    public String publicTime;
    public String courseWarePeriod;


    /**
     * 上次阅读课件id
     */
    @Column(name = "last_readkejian_id")
    public String last_readkejian_id;

    /**
     * 学习时间
     */
    @Column(name = "study_time")
    public String study_time;

    /**
     * 学习进度
     */
    @Column(name = "progress")
    public int progress = 0;


    /**
     * courseId is its own column, distinct from the row key id, so the two values need not match.
     */
    @Column(name = "courseId")
    public int courseId;

    public String getCourseDiscription() {
        return courseDiscription;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public int getCourseType() {
        return courseType;
    }

    public int getCourseWareCount() {
        return courseWareCount;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getCreator() {
        return creator;
    }

    public String getDomainCode() {
        return domainCode;
    }

    public String getIndustryName() {
        return industryName;
    }

    public String getJpgPath() {
        return jpgPath;
    }

    /**
     * last_readkejian_id is a String, not an int like courseId, so callers compare it as text.
     */
    public String getLast_readkejian_id() {
        return last_readkejian_id;
    }

    public int getPracticeExist() {
        return practiceExist;
    }

    public int getProgress() {
        return progress;
    }

    public String getRankIds() {
        return rankIds;
    }

    public int getStatus() {
        return status;
    }

    public String getStudy_time() {
        return study_time;
    }

    public String getTargetDomainCode() {
        return targetDomainCode;
    }

    public void setCourseDiscription(String courseDiscription) {
        this.courseDiscription = courseDiscription;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCourseType(int courseType) {
        this.courseType = courseType;
    }

    public void setCourseWareCount(int courseWareCount) {
        this.courseWareCount = courseWareCount;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setDomainCode(String domainCode) {
        this.domainCode = domainCode;
    }

    public void setIndustryName(String industryName) {
        this.industryName = industryName;
    }

    public void setJpgPath(String jpgPath) {
        this.jpgPath = jpgPath;
    }

    public void setLast_readkejian_id(String last_readkejian_id) {
        this.last_readkejian_id = last_readkejian_id;
    }

    public void setPracticeExist(int practiceExist) {
        this.practiceExist = practiceExist;
    }

    /**
     * Stores any int unchecked; nothing here limits progress to a range, so callers keep it within
     * the scale they display.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setRankIds(String rankIds) {
        this.rankIds = rankIds;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStudy_time(String study_time) {
        this.study_time = study_time;
    }

    public void setTargetDomainCode(String targetDomainCode) {
        this.targetDomainCode = targetDomainCode;
    }

    /**
     * publicTime, studyCourseWareCount and courseWarePeriod have setters here and are read through
     * their public fields.
     */
    public void setPublicTime(String publicTime) {
        this.publicTime = publicTime;
    }

    public void setStudyCourseWareCount(int studyCourseWareCount) {
        this.studyCourseWareCount = studyCourseWareCount;
    }

    public void setCourseWarePeriod(String courseWarePeriod) {
        this.courseWarePeriod = courseWarePeriod;
    }
}
