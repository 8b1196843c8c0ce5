package com.edu.twohour.model.entity;

import androidx.annotation.Keep;

/**
 * 广告配置（结果）
 */
@Keep
public class ResultAdConfigBean {

    public int isShow;//1 展示，其他不展示
    public String contentType;//txt html url img
    public String content;//文字、网页、外链地址或图片地址
}
