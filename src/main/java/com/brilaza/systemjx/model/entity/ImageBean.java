/*
 * Serializable attachment that holds a resource URL. Its type defaults to 1.
 */
package com.brilaza.systemjx.model.entity;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class ImageBean implements Serializable {

    /**
     * New instances start at type 1 until something assigns another value.
     */
    public int resourceType = 1;
    public String resourceUrl;
}
