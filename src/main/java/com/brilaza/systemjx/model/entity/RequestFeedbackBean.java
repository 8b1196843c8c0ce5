/*
 * Serializable feedback payload with a business code, area code, issue type, description and image
 * attachments.
 */
package com.brilaza.systemjx.model.entity;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class RequestFeedbackBean implements Serializable {

    public String bizCode;
    public String areaCode;
    public String issueType;
    public String issueDesc;
    /**
     * ArrayList and ImageBean are both Serializable, so the whole bean serializes.
     */
    public ArrayList<ImageBean> attachments;
}
