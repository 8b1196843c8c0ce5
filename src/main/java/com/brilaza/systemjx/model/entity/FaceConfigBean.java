/*
 * Holds face-check settings: flags, service URLs, an app key and float thresholds such as
 * androidPassFaceScore.
 */
package com.brilaza.systemjx.model.entity;

import androidx.annotation.Keep;

@Keep
public class FaceConfigBean {

    public int isVivo;
    public String vivoUrl;
    public String faceType;
    public String baiDuAppkey;
    public float baiduSimilarity;
    public float baiduVivoValue;
    public String signDeviceCheckFlag;
    public String faceCheckUrl;
    public float androidPassFaceScore;
}
