package com.edu.common.model.entity;

import androidx.annotation.Keep;

/**
 * Common reply of the new backend with a payload in data.
 */
@Keep
public class Resp<T> extends BaseResp {

    public T data;

    @Override
    public String toString() {
        return "\"Resp\":{"
                + "\"success\":"
                + success
                + ", \"message\":\""
                + message
                + '\"'
                + ", \"data\":"
                + data
                + '}';
    }
}
