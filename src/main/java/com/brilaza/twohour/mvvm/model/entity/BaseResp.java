package com.brilaza.twohour.mvvm.model.entity;

import androidx.annotation.Keep;

/**
 * Description: 旧后台公共回复（无数据） <br/>
 */
@Keep
public class BaseResp {
    /**
     * "ok" and "12001" follow the same old backend family as MnksBaseResp. "net_error" is set on
     * the device for transport failures (see Resp.netErrorResp). The other three codes are not
     * known from this source and are named here.
     */
    public static final String CODE_SUCCESS = "ok";
    public static final String CODE_NEED_LOGIN = "12001";
    public static final String CODE_NET_ERROR = "net_error";
    public static final String CODE_PIC_NOT_ENOUGH = "pic_not_enough";
    public static final String CODE_FINISH_LEARNING = "finish_learning";
    public static final String CODE_IN_FIX = "in_fix";

    public String resCode;
    public String resMsg;

    /**
     * Exact, case-sensitive match; a null resCode gives false.
     */
    public boolean isSuccess() {
        return CODE_SUCCESS.equals(resCode);
    }

    public boolean isNeedLogin() {
        return CODE_NEED_LOGIN.equals(resCode);
    }

    public boolean isNetError() {
        return CODE_NET_ERROR.equals(resCode);
    }

    /**
     * 人脸对比照片不足，需要补拍
     */
    public boolean isPicNotEnough() {
        return CODE_PIC_NOT_ENOUGH.equals(resCode);
    }

    /**
     * 已学完所有课件
     */
    public boolean isFinishLearning() {
        return CODE_FINISH_LEARNING.equals(resCode);
    }

    /**
     * 系统维护中（公告）
     */
    public boolean isInFix() {
        return CODE_IN_FIX.equals(resCode);
    }

    @Override
    public String toString() {
        return "\"BaseResp\":{" +
                "resCode='" + resCode + '\'' +
                ", resMsg='" + resMsg + '\'' +
                '}';
    }
}
