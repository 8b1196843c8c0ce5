/*
 * Holds a login face-detect status and a resource URL.
 */
package com.brilaza.systemjx.model.entity;

import androidx.annotation.Keep;

@Keep
public class LoginFaceDetect {

    public int status;
    public String resourceUrl;

    /**
     * Detect 字符串化
     */
    @Override
    public String toString() {
        // Uses the same "Detect" label as FaceDetect, so log lines from the two types look alike.
        return "\"Detect\":{" +
                "status='" + status + '\'' +
                ", resourceUrl='" + resourceUrl + '\'' +
                '}';
    }
}
