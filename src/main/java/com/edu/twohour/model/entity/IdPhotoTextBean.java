package com.edu.twohour.model.entity;

import androidx.annotation.Keep;

/**
 * 证件照识别出的文字。No caller reads a member, so it has none.
 */
@Keep
public class IdPhotoTextBean {
}
