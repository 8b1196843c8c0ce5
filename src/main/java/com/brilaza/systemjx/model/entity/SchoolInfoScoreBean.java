/*
 * Holds a key, a value and a value-type string for one displayed entry.
 */
package com.brilaza.systemjx.model.entity;

import androidx.annotation.Keep;

@Keep
public class SchoolInfoScoreBean {

    public String viewKey;
    public String viewVal;
    public String valType;
}
