/*
 * Carries a user id, an operation type and content for an app scan.
 */
package com.brilaza.systemjx.model.entity;

import androidx.annotation.Keep;

@Keep
public class AppScanBean {

    public String userId;
    public String opType;
    public String content;
}
