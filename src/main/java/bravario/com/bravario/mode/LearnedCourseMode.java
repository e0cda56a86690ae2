/*
 * Holds one learned course for display: the course's identity and description, the lesson last
 * opened, progress figures and a finished flag. Every field is private with a getter/setter pair
 * except practiceExist, which is also public, so it can be set directly or through its setter.
 */
package bravario.com.bravario.mode;

public class LearnedCourseMode {
    //行业名称
    private String industryName;
    //课程id
    private int courseId;
    //课程名称
    private String courseName;
    //课程描述
    private String courseDiscription;
    // 课程与讲解的连接  0：无链接，    1：有链接
    public int practiceExist;
    //包含的课件数量
    private String courseWareCount;
    //讲盘id--课件
    private String lessonId;
    //讲盘名称--课件
    private String lessonName;
    //进度
    private int progress;
    //百分比
    private int progress_persent;
    //总课件数
    private int page_count;
    //学习时长
    private String study_time;
    //课程是否学完true为学完，false为没学完
    private boolean coursetype;
    // 判断时是精品课程还是专题课程
    private String type;

    /**
     * The finished flag uses the boolean getter form isCoursetype rather than getCoursetype.
     */
    public boolean isCoursetype() {
        return coursetype;
    }

    public void setCoursetype(boolean coursetype) {
        this.coursetype = coursetype;
    }

    public String getStudy_time() {
        return study_time;
    }

    public void setStudy_time(String study_time) {
        this.study_time = study_time;
    }

    /**
     * progress, progress_persent and page_count are independent ints, and no method here derives
     * one from the others, so any relation between them is set by the caller.
     */
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress_persent() {
        return progress_persent;
    }

    public void setProgress_persent(int progress_persent) {
        this.progress_persent = progress_persent;
    }

    public int getPage_count() {
        return page_count;
    }

    public void setPage_count(int page_count) {
        this.page_count = page_count;
    }

    /**
     * The lesson id is kept as a String, unlike the int courseId.
     */
    public String getLessonId() {

        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getLessonName() {
        return lessonName;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }

    public String getIndustryName() {
        return industryName;
    }

    public void setIndustryName(String industryName) {
        this.industryName = industryName;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCourseDiscription() {
        return courseDiscription;
    }

    public void setCourseDiscription(String courseDiscription) {
        this.courseDiscription = courseDiscription;
    }

    /**
     * Returns the public field directly; the setter accepts any int, not only 0 and 1.
     */
    public int getPracticeExist() {
        return practiceExist;
    }

    public void setPracticeExist(int practiceExist) {
        this.practiceExist = practiceExist;
    }

    /**
     * The courseware count is a String, so it must be parsed before it can be used in arithmetic.
     */
    public String getCourseWareCount() {
        return courseWareCount;
    }

    public void setCourseWareCount(String courseWareCount) {
        this.courseWareCount = courseWareCount;
    }

    /**
     * type is a free String, and nothing here limits it to particular values.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
