/*
 * Holds the head photo address and whether taking a new photo is locked.
 */
package com.edu.twohour.model.entity;

import androidx.annotation.Keep;

/**
 * 头像信息（授权书）
 */
@Keep
public class HeadPhotoBean {

    public String headUrl;//头像地址
    public int locked;//锁定状态，0：未锁定，允许拍照，1：已锁定，不允许拍照
}
