/*
 * Holds a head photo URL and its lock flag.
 */
package com.brilaza.systemjx.model.entity;

import androidx.annotation.Keep;

@Keep
public class HeadPhotoBean {
    public String headUrl;

    /**
     * 是否需要锁定0否 1是
     */
    public int locked;
}
