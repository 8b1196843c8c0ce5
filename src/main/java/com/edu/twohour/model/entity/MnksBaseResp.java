/*
 * Common envelope for mock-exam API responses. isSuccess is true only when resCode is exactly
 * "ok", and isLogout only when it is "12001"; both return false for a null code.
 */
package com.edu.twohour.model.entity;

/**
 * 模拟考试接口公共实体
 */
public class MnksBaseResp {

    public String resCode, resMsg;

    public boolean isSuccess() {
        return "ok".equals(resCode);
    }

    public boolean isLogout() {
        return "12001".equals(resCode);
    }

    @Override
    public String toString() {
        return "\"MnksBaseResp\":{"
                + "\"resCode\":\""
                + resCode
                + '\"'
                + ", \"resMsg\":\""
                + resMsg
                + '\"'
                + '}';
    }
}
