package com.edu.twohour.model.entity;

import androidx.annotation.Keep;

@Keep
public class RecognizeResultBean {

    /**
     * {"result":2,"faceRequireId":"","similarity":0}
     */

    public int result; //-1比对中 0失败 1成功 2重试3次已判定失败
    public String faceRequireId;
    /**
     * similarity is an int, so any fractional score is not kept here.
     */
    public int similarity;//分数
    public String resultDesc;

}
