package com.edu.twohour.model.entity;

import androidx.annotation.Keep;

@Keep
public class AdviceShowBean {

    /**
     * eventRequest : SWITCH_TO_BACK
     * content : 实训课程，不能切入后台播放
     * contentType : 弹框
     * isShow : 0:不弹
     * 1:弹一次
     * 2:切换弹
     * 3:总弹
     */

    public String eventRequest;
    public String content;
    public String contentType;//弹框 toast
    public String isShow;//0:不弹 1:弹一次 2:切换弹 3:总弹
}
