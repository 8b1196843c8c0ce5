package com.brilaza.twohour.mvvm.model.entity;

import androidx.annotation.Keep;

/**
 * Description: 旧后台公共回复（无数据） <br/>
 */
@Keep
public class BaseResp {
    /**
     * "ok" and "12001" follow the same old backend family as MnksBaseResp. "net_error" is set on
     * the device for transport failures (see Resp.netErrorResp, CheckCameraViewModel).
     */
    public static final String CODE_SUCCESS = "ok";
    public static final String CODE_NEED_LOGIN = "12001";
    public static final String CODE_NET_ERROR = "net_error";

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
     * 人脸对比照片不足，需要补拍. The source names no code for this reply, so none is taken as
     * one: such a reply is handled as a plain failure.
     */
    public boolean isPicNotEnough() {
        return false;
    }

    /**
     * 已学完所有课件: the reply to isFinishTheLearning.do, which succeeds when all is learnt.
     */
    public boolean isFinishLearning() {
        return isSuccess();
    }

    /**
     * 系统维护中（公告）. Asked of a successful notice only; the source names no sign of
     * maintenance in it, so none is taken as one.
     */
    public boolean isInFix() {
        return false;
    }

    @Override
    public String toString() {
        return "\"BaseResp\":{" +
                "resCode='" + resCode + '\'' +
                ", resMsg='" + resMsg + '\'' +
                '}';
    }
}
