package com.brilaza.twohour.mvvm.model.entity;

import androidx.annotation.Keep;

/**
 * Description: 人脸比对结果 <br/>
 * No caller reads a member, so it has none.
 */
@Keep
public class FaceDetect {
}
