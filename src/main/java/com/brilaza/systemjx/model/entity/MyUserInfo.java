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
     * Only delegates to super. The fields declared in this class are not read from the Parcel
     * here.
     */
    protected MyUserInfo(Parcel in) {
        super(in);
    }
}
