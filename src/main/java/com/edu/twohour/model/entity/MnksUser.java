/*
 * Holds a candidate's profile, with every field as a string, and @Keep stops shrinking from
 * renaming these public fields.
 */
package com.edu.twohour.model.entity;

import androidx.annotation.Keep;

/**
 * 考生信息
 */
@Keep
public class MnksUser {

    public String id;
    public String userName;
    public String sfzmhm;
    public String userType;
    public String city;
    public String phone;
    public String zjcx;
    public String address;
    public String remark;
    public String createTime;
    public String isValid;
    public String secretKey;

    /**
     * Prints only id, userName, phone, userType, secretKey and zjcx; the other fields do not
     * appear in log output.
     */
    @Override
    public String toString() {
        return "\"MnksUser\":{"
                + "id='"
                + id
                + '\''
                + ", userName='"
                + userName
                + '\''
                + ", phone='"
                + phone
                + '\''
                + ", userType='"
                + userType
                + '\''
                + ", secretKey='"
                + secretKey
                + '\''
                + ", zjcx='"
                + zjcx
                + '\''
                + '}';
    }
}
