package com.edu.common.model.entity;

import androidx.annotation.Keep;

/**
 * Common reply of the new backend, without a payload. Gson fills the fields by name.
 */
@Keep
public class BaseResp {

    public boolean success;
    public String message;
    /**
     * Only the face-check replies carry it ("0", "1", "2"). Null in every other reply.
     */
    public String stateCode;

    @Override
    public String toString() {
        return "\"BaseResp\":{"
                + "\"success\":"
                + success
                + ", \"message\":\""
                + message
                + '\"'
                + ", \"stateCode\":\""
                + stateCode
                + '\"'
                + '}';
    }
}
