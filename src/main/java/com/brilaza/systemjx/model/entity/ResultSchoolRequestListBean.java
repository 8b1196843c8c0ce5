/*
 * Holds an application summary in which most detail fields are typed Object.
 */
package com.brilaza.systemjx.model.entity;

import androidx.annotation.Keep;

@Keep
public class ResultSchoolRequestListBean {

    public String id;
    public String bizCode;
    public int businessType;
    public String businessTypeDesc;
    public String createTime;
    public int progress;
    public String progressDesc;
    /**
     * When Gson fills an Object field, it holds whatever the JSON held: a string, a Double for any
     * number, a map or a list. Readers need instanceof checks before casting.
     */
    public Object zrType;
    public Object zrTypeDesc;
    public Object schoolName;
    public Object originSchoolId;
    public Object originSchoolName;
    public Object coachName;
    public Object applyDesc;
    public Object driverType;
    public Object driverTypeDesc;
    public Object subjectDesc;
    public Object driverBizType;
    public Object driverBizTypeDesc;
    public Object areaCode;
    public Object sourceArea;
    public Object studentIdNumber;
    public Object studentName;
    /**
     * studentId is typed String here, unlike its neighbors.
     */
    public String studentId;
    public Object studentLinkPhone;
    public Object driverSchool;
    public Object subject;
    public Object leaderOrgId;
    public Object leaderName;
    /**
     * operationVoList is also Object, so a JSON array in it arrives as a plain List of maps, not
     * as typed entries.
     */
    public Object operationVoList;
}
