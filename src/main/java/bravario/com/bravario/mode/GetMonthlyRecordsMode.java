/*
 * Response wrapper holding a code, a message and a list of per-month course records, with plain
 * field access only. In DataDTO, courseId and isCurQuarter are primitive ints and read 0 when
 * never set. praCount and status are Integer and read null, so only those two can signal that a
 * value is absent.
 */
package bravario.com.bravario.mode;

import java.util.List;

public class GetMonthlyRecordsMode {

    private Integer code;
    private String msg;
    private List<DataDTO> data;

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataDTO> getData() {
        return data;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(List<DataDTO> data) {
        this.data = data;
    }

    public static class DataDTO {

        private int courseId;
        private int isCurQuarter;
        /**
         * month is stored as text, not as a date type.
         */
        private String month;
        private Integer praCount;
        private Integer status;

        public int getCourseId() {
            return courseId;
        }

        /**
         * isCurQuarter is an int rather than a boolean, and it holds whatever value the setter
         * received.
         */
        public int getIsCurQuarter() {
            return isCurQuarter;
        }

        public String getMonth() {
            return month;
        }

        public Integer getPraCount() {
            return praCount;
        }

        public Integer getStatus() {
            return status;
        }

        public void setCourseId(int courseId) {
            this.courseId = courseId;
        }

        public void setIsCurQuarter(int isCurQuarter) {
            this.isCurQuarter = isCurQuarter;
        }

        public void setMonth(String month) {
            this.month = month;
        }

        public void setPraCount(Integer praCount) {
            this.praCount = praCount;
        }

        public void setStatus(Integer status) {
            this.status = status;
        }
    }
}
