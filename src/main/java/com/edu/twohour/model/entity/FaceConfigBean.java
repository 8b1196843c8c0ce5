package com.edu.twohour.model.entity;

import androidx.annotation.Keep;

@Keep
public class FaceConfigBean {

    /**
     * baiDuAppkey 百度appKey
     * faceCheckUrl 比对地址
     * cheatFaceType  是否需要防作弊  1需要 0不需要
     * vivoUrl VIVOURL有值说明开通，异常请拦截
     * faceType //人脸比对方式 0 百度 1 vivo服务
     * androidPassFaceScore//人脸比对认证时候的阀值
     * baiduVivoValue 百度人脸==vivo人脸的时候的阀值
     */

    public String baiDuAppkey;
    public String faceCheckUrl;
    /**
     * cheatFaceType and faceType are Strings, so compare them as text ("1", "0"), not as numbers.
     */
    public String cheatFaceType;
    public String vivoUrl;
    public String faceType;
    public float androidPassFaceScore;
    public float baiduVivoValue;
    public int isVivo; //0普通  1VIVO定制
    public float baiduSimilarity;


}
