/*
 * Carries one courseware's details and lets them pass between Android components through the
 * Parcelable protocol. writeToParcel flattens a fixed set of fields in a set order. CREATOR hands
 * the parcel to the Parcel constructor, which reads the same fields back in the same order. The
 * no-argument constructor builds an empty instance to be filled through setters or public fields.
 */
package bravario.com.bravario.mode;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Map;

public class KeJianDetailMode implements android.os.Parcelable{

    //课件详情的Mode
    public String couresWareDiscription; //课件描述
    public int courseId;  //课程id
    public  String courseWareName;  //课件名称
    public List<Map<String,Object>> courseWarePicData; //图片/课件地址PPTS
    public int courseWareTemplate; // 课件模板
    public int courseWareType;  //课件类型
    public int coursewareId;  //课件id
    public String domainCode; //业务域
    public String resourceUrl;  //音频或视频文件地址
    public String updateTime;  //文件上传的日期和时间

    public String userAccount; //人员账号

    //webview 中 显示的独立的地址
    public String ext2;
    //课件详情的图标
    public String coursewareimg;

    /**
     * Android looks this field up by name when unmarshalling, so it must stay public, static and
     * named CREATOR; createFromParcel passes the parcel to the Parcel constructor.
     */
    public static final Parcelable.Creator<KeJianDetailMode> CREATOR=new Creator<KeJianDetailMode>(){
        public KeJianDetailMode createFromParcel(Parcel source){
            return new KeJianDetailMode(source);
        }

        // Used when a typed array of this class is unparcelled; for example, newArray(3) returns
        // three null slots for the caller to fill.
        public KeJianDetailMode[] newArray(int size){
            return new KeJianDetailMode[size];
        }
    };

    public static Creator<KeJianDetailMode> getCreator(){
        return CREATOR;
    }

    public String getCouresWareDiscription() {
        return couresWareDiscription;
    }

    public void setCouresWareDiscription(String couresWareDiscription) {
        this.couresWareDiscription = couresWareDiscription;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getCourseWareName() {
        return courseWareName;
    }

    public void setCourseWareName(String courseWareName) {
        this.courseWareName = courseWareName;
    }

    public List<Map<String, Object>> getCourseWarePicData() {
        return courseWarePicData;
    }

    public void setCourseWarePicData(List<Map<String, Object>> courseWarePicData) {
        this.courseWarePicData = courseWarePicData;
    }

    public int getCourseWareTemplate() {
        return courseWareTemplate;
    }

    public void setCourseWareTemplate(int courseWareTemplate) {
        this.courseWareTemplate = courseWareTemplate;
    }

    public int getCourseWareType() {
        return courseWareType;
    }

    public void setCourseWareType(int courseWareType) {
        this.courseWareType = courseWareType;
    }

    public int getCoursewareId() {
        return coursewareId;
    }

    public void setCoursewareId(int coursewareId) {
        this.coursewareId = coursewareId;
    }

    public String getDomainCode() {
        return domainCode;
    }

    public void setDomainCode(String domainCode) {
        this.domainCode = domainCode;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    /**
     * The accessors for updateTime use the name StrUpdateTime, and no getUpdateTime exists, so
     * callers must use these names.
     */
    public String getStrUpdateTime() {
        return updateTime;
    }

    public void setStrUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    /**
     * Leaves every field at its default: null references and zero ints.
     */
    public KeJianDetailMode(){}



    /**
     * Reads values in exactly the order writeToParcel wrote them: String, int, int, String, int,
     * String, int, then four Strings. Parcel data carries no field names, so swapping two reads of
     * the same type silently swaps the values; reading courseId where courseWareTemplate is read
     * now would exchange those two ints.
     */
    public KeJianDetailMode(Parcel in){
        updateTime=in.readString();
        coursewareId=in.readInt();
        courseWareType=in.readInt();
        couresWareDiscription=in.readString();
        courseWareTemplate=in.readInt();
        courseWareName=in.readString();
        courseId=in.readInt();
        resourceUrl=in.readString();
        userAccount=in.readString();
        domainCode=in.readString();
        coursewareimg = in.readString();
    }

    /**
     * Zero declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A field added to the class that must survive parcelling has to be written here and read at
     * the same position in the Parcel constructor. The flags argument is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(updateTime);
        dest.writeInt(coursewareId);
        dest.writeInt(courseWareType);
        dest.writeString(couresWareDiscription);
        dest.writeInt(courseWareTemplate);
        dest.writeString(courseWareName);
        dest.writeInt(courseId);
        dest.writeString(resourceUrl);
        dest.writeString(userAccount);
        dest.writeString(domainCode);
        dest.writeString(coursewareimg);
    }
}
