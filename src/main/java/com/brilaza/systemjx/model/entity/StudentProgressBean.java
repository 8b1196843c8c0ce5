/*
 * Holds a learner's progress record: handling status, check result, tips, time and name, plus one
 * resource and one agreement object.
 */
package com.brilaza.systemjx.model.entity;

import androidx.annotation.Keep;

@Keep
public class StudentProgressBean {

    public ResourceDTO resource;
    public AgreementDTO agreement;
    public String id;
    public String studentId;
    public String handleMessage;
    public String handleStatus;
    public String checkResult;
    public String warmTips;
    public String createTime;
    public String userRealName;
    public String progress;

    /**
     * Neither nested type is Serializable, and neither is the outer bean.
     */
    @Keep
    public static class ResourceDTO {

        /**
         * resourceType is an int here.
         */
        public int resourceType;
        public String resourceUrl;
        public String resourceTypeName;
    }

    @Keep
    public static class AgreementDTO {

        public String id;
        public String typeDesc;
        public String remark;
        /**
         * type is an int, while typeDesc holds its text.
         */
        public int type;
    }
}
