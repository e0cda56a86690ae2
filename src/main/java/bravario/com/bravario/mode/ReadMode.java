/*
 * Stores a reading record as a row of read_table through xUtils3 annotations and also passes it
 * between Android components as a Parcelable. The five int fields are written to a Parcel by
 * writeToParcel and read back in the same order by the Parcel constructor, which CREATOR calls.
 * Both lists must change together or values land in the wrong fields.
 */
package bravario.com.bravario.mode;

import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 保存成xUtls3表方式
 */

@Table(name = "read_table")
public class ReadMode implements Parcelable {
    /**
     * id
     * readType
     * readPos
     * readId
     * readProgress
     */
    @Column(name = "id", isId = true)
    private int id;

    @Column(name = "readType")
    public int readType;

    @Column(name = "readPos")
    public int readPos;

    @Column(name = "readId")
    public int readId;

    @Column(name = "readProgress")
    public int readProgress;


    /**
     * No-argument constructor, kept alongside the Parcel one so an empty ReadMode can be created
     * and then filled through setters.
     */
    public ReadMode() {
    }


    public int getId() {
        return id;
    }

    public int getReadId() {
        return readId;
    }

    public int getReadPos() {
        return readPos;
    }

    public int getReadProgress() {
        return readProgress;
    }

    public int getReadType() {
        return readType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setReadId(int readId) {
        this.readId = readId;
    }

    public void setReadPos(int readPos) {
        this.readPos = readPos;
    }

    public void setReadProgress(int readProgress) {
        this.readProgress = readProgress;
    }

    public void setReadType(int readType) {
        this.readType = readType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here is id, readId, readPos, readProgress, readType, and the Parcel constructor
        // reads exactly this sequence, so writing id=3 and readId=7 comes back as id=3 and
        // readId=7.
        dest.writeInt(id);
        dest.writeInt(readId);
        dest.writeInt(readPos);
        dest.writeInt(readProgress);
        dest.writeInt(readType);

    }

    public static Creator<ReadMode> getCREATOR() {
        return CREATOR;
    }

    public static Creator<ReadMode> getCreator() {
        return CREATOR;
    }

    public static final Creator<ReadMode> CREATOR = new Creator<ReadMode>() {
        @Override
        public ReadMode createFromParcel(Parcel source) {
            return new ReadMode(source);
        }

        @Override
        public ReadMode[] newArray(int size) {
            return new ReadMode[size];
        }
    };

    public ReadMode(Parcel parcel) {
        id = parcel.readInt();
        readId = parcel.readInt();
        readPos = parcel.readInt();
        readProgress = parcel.readInt();
        readType = parcel.readInt();


    }
}
