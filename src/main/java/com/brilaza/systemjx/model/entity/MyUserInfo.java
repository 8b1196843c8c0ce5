/*
 * Extends UserInfo with coach, school, subject and area fields and passes them through a Parcel
 * after the parent's data. The constructor and writeToParcel must handle the ten strings in the
 * same order, or each later field reads another field's value.
 */
package com.brilaza.systemjx.model.entity;

import android.os.Parcel;

import androidx.annotation.Keep;

import com.edu.common.model.entity.UserInfo;

@Keep
public class MyUserInfo extends UserInfo {

    public String orgId;
    public String coach;
    public String coachHeadUrl;

    public String subject;
    public String areaName;
    public String driverType;

    public String driverSchool;
    public String idNumberType;

    public String studentName;
    public String coachLinkPhone;
    /**
     * Reads the parent's fields, then this class's in the order writeToParcel writes them.
     */
    protected MyUserInfo(Parcel in) {
        // super(in) must consume exactly what super.writeToParcel writes, so that this class's
        // reads start at its own first string.
        super(in);
        orgId = in.readString();
        coach = in.readString();
        coachHeadUrl = in.readString();
        subject = in.readString();
        areaName = in.readString();
        driverType = in.readString();
        driverSchool = in.readString();
        idNumberType = in.readString();
        studentName = in.readString();
        coachLinkPhone = in.readString();
    }

    /**
     * The framework looks up a static field named CREATOR. Declaring it here hides the parent's,
     * so unparceling yields MyUserInfo.
     */
    public static final Creator<MyUserInfo> CREATOR = new Creator<MyUserInfo>() {
        @Override
        public MyUserInfo createFromParcel(Parcel in) {
            return new MyUserInfo(in);
        }

        @Override
        public MyUserInfo[] newArray(int size) {
            return new MyUserInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent writes first, which matches the read order in the constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(orgId);
        dest.writeString(coach);
        dest.writeString(coachHeadUrl);
        dest.writeString(subject);
        dest.writeString(areaName);
        dest.writeString(driverType);
        dest.writeString(driverSchool);
        dest.writeString(idNumberType);
        dest.writeString(studentName);
        // A new field must be added at the same position here and in the constructor.
        dest.writeString(coachLinkPhone);
    }
}
