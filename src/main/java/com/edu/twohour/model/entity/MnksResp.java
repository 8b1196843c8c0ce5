/*
 * Adds a typed result payload to the response envelope; toString prints result through its own
 * toString and leaves out resMsg.
 */
package com.edu.twohour.model.entity;

/**
 * 模拟考试接口公共实体
 */
public class MnksResp<T> extends MnksBaseResp {

    public T result;

    @Override
    public String toString() {
        return "\"MnksResp\":{"
                + "\"result\":"
                + result
                + ", \"resCode\":\""
                + resCode
                + '\"'
                + '}';
    }
}
