package com.edu.twohour.model.entity;

import androidx.annotation.Keep;

/**
 * 百度人脸比对、活体检测的回复。No caller reads a member, so it has none.
 */
@Keep
public class BaiduLive {
}
