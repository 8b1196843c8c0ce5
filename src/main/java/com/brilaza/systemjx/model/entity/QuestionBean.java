/*
 * Serializable issue record with its progress, description and resolution. It carries three lists:
 * operations, applicant attachments and resolution attachments. Each operation reuses
 * ResolveAttachmentsDTO for its own attachments.
 */
package com.brilaza.systemjx.model.entity;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class QuestionBean implements Serializable {

    public String issueApplyId;
    public String createTime;
    public String creatorName;
    public int progress;
    public String progressDesc;
    public String tagName;
    public String itemName;
    public String issueCode;
    public String issueDesc;
    public String issueTypeDesc;
    public String resolveRemark;
    public String resolveTime;

    /**
     * equals is not overridden, so two beans compare by identity.
     */
    public List<OperationsDTO> operations;
    public List<ApplyAttachmentsDTO> applyAttachments;
    public List<ResolveAttachmentsDTO> resolveAttachments;

    /**
     * One step in the issue's history, with sender details, remark, time and attachments.
     */
    @Keep
    public static class OperationsDTO implements Serializable {

        public int opType;
        public String opTypeDesc;
        public String operator;
        public String sendTime;
        public String message;
        public String senderName;
        public String orgName;
        public String orgTypeDesc;
        public String senderHeadUrl;
        public String opRemark;
        public String opTime;
        public List<ResolveAttachmentsDTO> attachments;
    }

    /**
     * Holds an attachment's URL and its numeric type.
     */
    @Keep
    public static class ResolveAttachmentsDTO implements Serializable {

        public String resourceUrl;
        public int resourceType;
    }

    /**
     * Has the same fields as ResolveAttachmentsDTO but is a separate type, so a list of one cannot
     * be assigned to a list of the other.
     */
    @Keep
    public static class ApplyAttachmentsDTO implements Serializable {

        public String resourceUrl;
        public int resourceType;
    }
}
