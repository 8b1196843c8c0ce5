/*
 * Holds one action's id, name, description, visit value and sort position.
 */
package com.brilaza.systemjx.model.entity;

import androidx.annotation.Keep;

@Keep
public class ActionDetail {

    public String id;
    public String actionName;
    public String actionDesc;
    public String actionVisit;
    public int indexOrder;
}
