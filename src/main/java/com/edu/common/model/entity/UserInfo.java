package com.edu.common.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * The student's profile (getStudent). Parcelable because it is handed to UserInfoActivity as the
 * extra "user". cityCode "0573" sends the student to the systemjx part.
 */
@Keep
public class UserInfo implements Parcelable {

    public String userRealName;
    public String idNumber;
    public String linkPhone;
    public String sex;
    public String city;
    public String cityCode;
    public String headPhotoPath;
    public String driverTypeDesc;
    public String createTime;

    /**
     * For Gson.
     */
    public UserInfo() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them. Subclasses call it for these
     * fields only.
     */
    protected UserInfo(Parcel in) {
        userRealName = in.readString();
        idNumber = in.readString();
        linkPhone = in.readString();
        sex = in.readString();
        city = in.readString();
        cityCode = in.readString();
        headPhotoPath = in.readString();
        driverTypeDesc = in.readString();
        createTime = in.readString();
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor.
        dest.writeString(userRealName);
        dest.writeString(idNumber);
        dest.writeString(linkPhone);
        dest.writeString(sex);
        dest.writeString(city);
        dest.writeString(cityCode);
        dest.writeString(headPhotoPath);
        dest.writeString(driverTypeDesc);
        dest.writeString(createTime);
    }
}
