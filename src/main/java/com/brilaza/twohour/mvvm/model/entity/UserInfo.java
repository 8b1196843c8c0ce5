/*
 * The user's account details from the server; toString lists every field in a JSON-like form.
 */
package com.brilaza.twohour.mvvm.model.entity;

import androidx.annotation.Keep;

/**
 * Description: 用户信息 <br/>
 */
@Keep
public class UserInfo {
    public String username;
    public String sfzmhm;//身份证号
    public String lxdh;//联系电话
    public String city;
    /**
     * createdate and yxq are nested objects of the Date entity, not strings or epoch numbers.
     */
    public Date createdate;//创建日期
    public Date yxq;//有效期

    @Override
    public String toString() {
        return "\"UserInfo\":{" +
                "username='" + username + '\'' +
                ", sfzmhm='" + sfzmhm + '\'' +
                ", lxdh='" + lxdh + '\'' +
                ", city='" + city + '\'' +
                ", \"createdate\":" + createdate +
                ", \"yxq\":" + yxq +
                '}';
    }
}
