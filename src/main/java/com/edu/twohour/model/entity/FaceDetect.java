/*
 * Holds a face-detection status and, once detection passes, the address of the face resource;
 * toString renders both as JSON-like debug text.
 */
package com.edu.twohour.model.entity;

import androidx.annotation.Keep;

/**
 * 人脸检测状态
 */
@Keep
public class FaceDetect {

    public int status;//0 检测中 1 通过 2 不通过
    public String resourceUrl;//通过时的人脸资源地址

    @Override
    public String toString() {
        return "\"FaceDetect\":{"
                + "\"status\":"
                + status
                + ", resourceUrl='"
                + resourceUrl
                + '\''
                + '}';
    }
}
