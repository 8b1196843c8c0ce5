/*
 * Fields of the ad data import request; with @Keep their names survive shrinking, so each field
 * name becomes a request key.
 */
package com.edu.twohour.model.entity;

import androidx.annotation.Keep;

/**
 * 广告数据导入（请求），由 Gson 转成请求体
 */
@Keep
public class RequestAdImportBean {

    public String licenseType;//驾照类型
    public String phone;
    public int operate;
    public int score;
    public String city;
    public String platform;
}
