/*
 * Holds a notice's type, title, start and end times, content, operation text and location code.
 */
package com.brilaza.systemjx.model.entity;

import androidx.annotation.Keep;

@Keep
public class BusinessNotify {

    public int notifyType;
    public String title;
    public String startTime;
    public String endTime;
    public String notifyContent;
    public String operationContent;
    public int notifyLocation;
}
