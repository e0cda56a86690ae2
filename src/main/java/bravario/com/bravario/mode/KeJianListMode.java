/*
 * Describes one courseware entry that is both a row of the local kejian_table, through xUtils
 * annotations, and a Parcelable that can travel between Android components. writeToParcel and the
 * Parcel constructor handle the same twelve fields in the same order, starting with the row id.
 */
package bravario.com.bravario.mode;

import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "kejian_table")
public class KeJianListMode implements Parcelable {

    /**
     * The table's primary key; kejian_id below is a separate string column, not the key.
     */
    @Column(name = "id",isId = true)
    public int id;
    @Column(name = "type")
    public String type;
    @Column(name = "title")
    public String title;
    @Column(name = "kejian_id")
    public String kejian_id;
    @Column(name = "progress")
    public int progress;
    @Column(name = "progress_persent")
    public int progress_persent;
    @Column(name = "page_count")
    public int page_count;
    @Column(name = "study_time")
    public String study_time;
    @Column(name = "curseName")
    public String curseName;
    @Column(name = "curseId")
    public int curseId;  //课程id用这个id
    @Column(name = "CourseWareStuts")
    public int CourseWareStuts;  //课件状态，0为刚添加进来
    @Column(name = "isThereLink")
    public String isThereLink;  // 是否存在课件详情链接

    /**
     * Android finds this field by the name CREATOR to rebuild instances, and newArray returns an
     * array of nulls of the requested size.
     */
    public static final Creator<KeJianListMode> CREATOR=new Creator<KeJianListMode>(){
        public KeJianListMode createFromParcel(Parcel source){
            return new KeJianListMode(source);
        }

        public KeJianListMode[] newArray(int size){
            return new KeJianListMode[size];
        }
    };


    public static Creator<KeJianListMode> getCreator(){
        return CREATOR;
    }


    public KeJianListMode(){}

    /**
     * Reads an int, three Strings, three ints, two Strings, two ints and a final String, mirroring
     * writeToParcel, so any change to one side must be made on the other side at the same
     * position.
     */
    public KeJianListMode(Parcel in){
        id = in.readInt();
        type = in.readString();
        title = in.readString();
        kejian_id = in.readString();
        progress = in.readInt();
        progress_persent = in.readInt();
        page_count = in.readInt();
        study_time = in.readString();
        curseName = in.readString();
        curseId = in.readInt();
        CourseWareStuts = in.readInt();
        isThereLink = in.readString();
    }

    public String clickId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(kejian_id);
        dest.writeInt(progress);
        dest.writeInt(progress_persent);
        dest.writeInt(page_count);
        dest.writeString(study_time);
        dest.writeString(curseName);
        dest.writeInt(curseId);
        dest.writeInt(CourseWareStuts);
        dest.writeString(isThereLink);
    }
}
