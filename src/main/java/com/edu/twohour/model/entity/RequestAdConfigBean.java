/*
 * Request fields for fetching the ad configuration: the exam score and bizId.
 */
package com.edu.twohour.model.entity;

import androidx.annotation.Keep;

/**
 * 广告配置（请求），由 Gson 转成请求体
 */
@Keep
public class RequestAdConfigBean {

    public int examScore;
    public String bizId;
}
