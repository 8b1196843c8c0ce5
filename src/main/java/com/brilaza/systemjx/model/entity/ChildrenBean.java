/*
 * Serializable record holding a business id, code and name.
 */
package com.brilaza.systemjx.model.entity;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class ChildrenBean implements Serializable {
    public String id;
    public String bizCode;
    public String bizName;
}
