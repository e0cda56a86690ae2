/*
 * Serializable data holder for one course-type entry: a code, a name, a sort order, three point
 * values, a show-more flag and an optional nested notice. Fields are public and also have getters
 * and setters, so both styles of access reach the same state. When unset, the numbers read 0 or
 * 0.0, showMore reads false, and the strings and notifModel read null.
 */
package bravario.com.bravario.mode;

import java.io.Serializable;

public class HomeCurseTypeMode implements Serializable {

    /**
     * NotifModel must itself be Serializable. Java serialization of this object also writes this
     * field, and it would throw NotSerializableException if the nested type were not serializable.
     */
    public NotifModel notifModel;

    public String politicsCode;

    public String politicsName;

    public boolean showMore;

    public int sort;

    /**
     * The three point values are doubles while the notice totals are Strings, so comparing a point
     * value with a total needs parsing first.
     */
    public double spoint;

    public double tpoint;

    public double xxspoint;

    public NotifModel getNotifModel() {
        return notifModel;
    }

    public String getPoliticsCode() {
        return politicsCode;
    }

    public String getPoliticsName() {
        return politicsName;
    }

    public boolean getShowMore() {
        return showMore;
    }

    public int getSort() {
        return sort;
    }

    public double getSpoint() {
        return spoint;
    }

    public double getTpoint() {
        return tpoint;
    }

    public double getXxspoint() {
        return xxspoint;
    }

    public void setNotifModel(NotifModel notifModel) {
        this.notifModel = notifModel;
    }

    public void setPoliticsCode(String politicsCode) {
        this.politicsCode = politicsCode;
    }

    public void setPoliticsName(String politicsName) {
        this.politicsName = politicsName;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setSpoint(double spoint) {
        this.spoint = spoint;
    }

    public void setTpoint(double tpoint) {
        this.tpoint = tpoint;
    }

    public void setXxspoint(double xxspoint) {
        this.xxspoint = xxspoint;
    }

    public static class NotifModel implements Serializable {

        public boolean isShowNotice;

        /**
         * isUseTpoint is a String, unlike the boolean isShowNotice, so code must test it by its
         * text.
         */
        public String isUseTpoint;

        public String noticeContent;

        public String totalPoint;

        public String xxNoticeContent;

        public String xxTotalPoint;

        public boolean getIsShowNotice() {
            return isShowNotice;
        }

        public String getIsUseTpoint() {
            return isUseTpoint;
        }

        public String getNoticeContent() {
            return noticeContent;
        }

        public String getTotalPoint() {
            return totalPoint;
        }

        public String getXxNoticeContent() {
            return xxNoticeContent;
        }

        public String getXxTotalPoint() {
            return xxTotalPoint;
        }

        public void setIsShowNotice(boolean isShowNotice) {
            this.isShowNotice = isShowNotice;
        }

        public void setIsUseTpoint(String isUseTpoint) {
            this.isUseTpoint = isUseTpoint;
        }

        public void setNoticeContent(String noticeContent) {
            this.noticeContent = noticeContent;
        }

        public void setTotalPoint(String totalPoint) {
            this.totalPoint = totalPoint;
        }

        public void setXxNoticeContent(String xxNoticeContent) {
            this.xxNoticeContent = xxNoticeContent;
        }

        public void setXxTotalPoint(String xxTotalPoint) {
            this.xxTotalPoint = xxTotalPoint;
        }
    }
}
