package com.brilaza.systemjx.model.entity;

import androidx.annotation.Keep;

/**
 * 教务管理反馈实体
 * */
@Keep
public class AdviceBean {
    /**
     * 标题
     * */
    public String title;
    /**
     *  反馈类型
     * */
    public String contentType;
    /**
     * 内容
     * */
    public String content;

    /**
     * 事件通知路径
     * */
    public String eventVisit;
}
