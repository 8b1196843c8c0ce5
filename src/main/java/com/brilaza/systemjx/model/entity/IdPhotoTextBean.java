/*
 * Holds the name, sex and ID number text read from an ID photo.
 */
package com.brilaza.systemjx.model.entity;

import androidx.annotation.Keep;

@Keep
public class IdPhotoTextBean {

    public String userRealName;
    public String sex;
    public String idNumber;
}
