/*
 * Represents a notice as a row of notifys_list_table through xUtils3 and as a Parcelable for
 * passing between Android components. writeToParcel writes id, noticeId, noticeTitle, startTime,
 * endTime and readflag, and the Parcel constructor, reached through CREATOR, reads them back in
 * that order. A new field must go at the same position in both methods.
 */
package bravario.com.bravario.mode;

import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 保存成xUtls3表方式
 */

@Table(name = "notifys_list_table")
public class examNotifyListMode implements Parcelable {

    /**
     * 存储本地表中的
     */
    @Column(name = "id",isId = true)
    private int id;

    /**
     * 通知id
     */
    @Column(name = "noticeId")
    public int noticeId;

    /**
     * 通知标题
     */
    @Column(name = "noticeTitle")
    public String noticeTitle;

    /**
     * 开始时间
     */
    @Column(name = "startTime")
    public String startTime;


    /**
     * 结束时间
     */
    @Column(name = "endTime")
    public String endTime;

    /**
     * 是否已读
     */
    @Column(name = "readflag")
    public int readflag;

    public int getId() {
        return id;
    }

    public int getNoticeId() {
        return noticeId;
    }

    /**
     * readflag is kept as an int rather than a boolean, and the code here does not restrict which
     * values it holds.
     */
    public int getReadflag() {
        return readflag;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNoticeId(int noticeId) {
        this.noticeId = noticeId;
    }

    public void setReadflag(int readflag) {
        this.readflag = readflag;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(noticeId);
        // writeString accepts null, so a missing title or time travels through the Parcel and
        // comes back as null rather than failing.
        dest.writeString(noticeTitle);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeInt(readflag);

    }

    /**
     * Empty constructor, so an instance can be built and filled through setters; CREATOR uses the
     * Parcel constructor below instead.
     */
    public examNotifyListMode() {
    }

    public static Creator<examNotifyListMode> getCreator() {
        return CREATOR;
    }

    public static final Creator<examNotifyListMode> CREATOR = new Creator<examNotifyListMode>() {
        @Override
        public examNotifyListMode createFromParcel(Parcel source) {
            return new examNotifyListMode(source);
        }

        @Override
        public examNotifyListMode[] newArray(int size) {
            return new examNotifyListMode[size];
        }
    };

    /**
     * Reads two ints, three strings, then one int, which matches the layout that writeToParcel of
     * this class produces.
     */
    public examNotifyListMode(Parcel parcel) {
        id = parcel.readInt();
        noticeId = parcel.readInt();
        noticeTitle = parcel.readString();
        startTime = parcel.readString();
        endTime = parcel.readString();
        readflag = parcel.readInt();


    }

}
