/*
 * Plain data holder for a list of course rows. Each RowsDTO carries course identity, name, counts,
 * domain and industry codes, an image path and a status. Nothing here is computed or validated:
 * every getter returns exactly what its setter stored, and every field starts as null. The Integer
 * fields are boxed, so a missing value stays null, and unboxing one into an int without a null
 * check throws a NullPointerException.
 */
package bravario.com.bravario.mode;

import java.util.List;

public class GetAppbasecourselistMode {

    /**
     * Null until setRows is called. The getter returns this stored list itself.
     */
    private List<RowsDTO> rows;

    public List<RowsDTO> getRows() {
        return rows;
    }

    public void setRows(List<RowsDTO> rows) {
        this.rows = rows;
    }

    /**
     * Declared static nested, so rows can be created without an instance of the outer class.
     */
    public static class RowsDTO {
        private Integer courseClassify;
        /**
         * courseCount is held as a String, while the other counts such as courseWareCount are
         * Integer, so callers must parse it before doing arithmetic.
         */
        private String courseCount;
        private String courseDiscription;
        private Integer courseId;
        private String courseName;
        private Integer courseSort;
        private Integer courseType;
        private Integer courseWareCount;
        /**
         * createdTime is kept as raw text; no date parsing happens in this class.
         */
        private String createdTime;
        private String creator;
        private String domainCode;
        /**
         * industryCodes and rankIds are each a single String. Any splitting into separate values
         * is left to the code that reads them.
         */
        private String industryCodes;
        private String industryName;
        private String jpgPath;
        private Integer languageType;
        /**
         * practiceExist is a String rather than a boolean, so checks against it must compare its
         * text.
         */
        private String practiceExist;
        private String rankIds;
        private Integer status;
        private Integer studyCourseWareCount;
        private String targetDomainCode;

        public Integer getCourseClassify() {
            return courseClassify;
        }

        public String getCourseCount() {
            return courseCount;
        }

        public String getCourseDiscription() {
            return courseDiscription;
        }

        /**
         * Returns the boxed id. Comparing two of these with == compares references, and only
         * matches reliably for values inside the Integer cache range of -128 to 127.
         */
        public Integer getCourseId() {
            return courseId;
        }

        public String getCourseName() {
            return courseName;
        }

        public Integer getCourseSort() {
            return courseSort;
        }

        public Integer getCourseType() {
            return courseType;
        }

        public Integer getCourseWareCount() {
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

        public String getIndustryCodes() {
            return industryCodes;
        }

        public String getIndustryName() {
            return industryName;
        }

        public String getJpgPath() {
            return jpgPath;
        }

        public Integer getLanguageType() {
            return languageType;
        }

        public String getPracticeExist() {
            return practiceExist;
        }

        public String getRankIds() {
            return rankIds;
        }

        public Integer getStatus() {
            return status;
        }

        public Integer getStudyCourseWareCount() {
            return studyCourseWareCount;
        }

        public String getTargetDomainCode() {
            return targetDomainCode;
        }

        /**
         * The setters assign directly without checks, so null or any other value is accepted and
         * stored as given.
         */
        public void setCourseClassify(Integer courseClassify) {
            this.courseClassify = courseClassify;
        }

        public void setCourseCount(String courseCount) {
            this.courseCount = courseCount;
        }

        public void setCourseDiscription(String courseDiscription) {
            this.courseDiscription = courseDiscription;
        }

        public void setCourseId(Integer courseId) {
            this.courseId = courseId;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }

        public void setCourseSort(Integer courseSort) {
            this.courseSort = courseSort;
        }

        public void setCourseType(Integer courseType) {
            this.courseType = courseType;
        }

        public void setCourseWareCount(Integer courseWareCount) {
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

        public void setIndustryCodes(String industryCodes) {
            this.industryCodes = industryCodes;
        }

        public void setIndustryName(String industryName) {
            this.industryName = industryName;
        }

        public void setJpgPath(String jpgPath) {
            this.jpgPath = jpgPath;
        }

        public void setLanguageType(Integer languageType) {
            this.languageType = languageType;
        }

        public void setPracticeExist(String practiceExist) {
            this.practiceExist = practiceExist;
        }

        public void setRankIds(String rankIds) {
            this.rankIds = rankIds;
        }

        public void setStatus(Integer status) {
            this.status = status;
        }

        public void setStudyCourseWareCount(Integer studyCourseWareCount) {
            this.studyCourseWareCount = studyCourseWareCount;
        }

        public void setTargetDomainCode(String targetDomainCode) {
            this.targetDomainCode = targetDomainCode;
        }
    }
}
