/*
 * Holds a face-detect status and a resource URL.
 */
package com.brilaza.systemjx.model.entity;

import androidx.annotation.Keep;

@Keep
public class FaceDetect {

    public int status;
    public String resourceUrl;

    /**
     * Detect 字符串化
     */
    @Override
    public String toString() {
        // A status of 1 with URL u renders as "Detect":{status='1', resourceUrl='u'}.
        return "\"Detect\":{" +
                "status='" + status + '\'' +
                ", resourceUrl='" + resourceUrl + '\'' +
                '}';
    }
}
