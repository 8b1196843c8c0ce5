/*
 * Holds one application record, with its business, school, student and leader details and a list
 * of operation entries. Identity depends only on id. Two beans with id "7" are equal and hash
 * alike even when their progress or other fields differ.
 */
package com.brilaza.systemjx.model.entity;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

@Keep
public class ApplyBean implements Serializable {

    public String id;
    public String bizCode;
    public int businessType;
    public String businessTypeDesc;
    public String createTime;
    public int progress;
    public String progressDesc;
    public String zrType;
    public String zrTypeDesc;
    public String tagName;
    public String schoolName;
    public String originSchoolId;
    public String originSchoolName;
    public String newSchoolName;
    public String voucherUrl;
    public String coachName;
    public String applyDesc;
    public String driverType;
    public String driverTypeDesc;
    public String subjectDesc;
    public String driverBizType;
    public String driverBizTypeDesc;
    public String areaCode;
    public String sourceArea;
    public String studentIdNumber;
    public String studentName;
    public String studentId;
    public String studentLinkPhone;
    public String driverSchool;
    public String subject;
    public String leaderOrgId;
    public String leaderName;
    public String leaderOrgAddress;
    /**
     * OperationVoListDTO is Serializable too, so the outer bean can serialize this list when the
     * list implementation itself is Serializable.
     */
    public List<OperationVoListDTO> operationVoList;

    @Keep
    public static class OperationVoListDTO implements Serializable {

        public String id;
        public String driverApplyId;
        public int opType;
        public String opTypeDesc;
        public String creator;
        /**
         * Typed Object, so it can hold any parsed value, and readers must check its runtime type.
         */
        public Object creatorName;
        public String createTime;
        public int orgId;
        public String orgName;
        public String opRemark;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison makes an instance of a subclass unequal to an ApplyBean with the
        // same id.
        if (o == null || getClass() != o.getClass()) return false;
        ApplyBean applyBean = (ApplyBean) o;
        // Objects.equals treats two null ids as equal.
        return Objects.equals(id, applyBean.id);
    }

    @Override
    public int hashCode() {
        // Hashes only id, to stay consistent with equals.
        return Objects.hash(id);
    }
}
