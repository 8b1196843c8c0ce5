/*
 * One study record as parsed from a server reply: course name, study time, two photo paths and the
 * review result. toString renders all five in a JSON-like form.
 */
package com.brilaza.twohour.mvvm.model.entity;

import androidx.annotation.Keep;

/**
 * Description: 学习记录 <br/>
 */
@Keep
public class StudyLog {
    public String countentName;//课程名称
    public Date studyDate;//学习时间
    public String photoPath0;
    public String photoPath1;
    public String studyResult;//0 未审核 1 通过 2 不合格

    @Override
    public String toString() {
        return "\"StudyLog\":{" +
                "countentName='" + countentName + '\'' +
                ", \"studyDate\":" + studyDate +
                ", photoPath0='" + photoPath0 + '\'' +
                ", photoPath1='" + photoPath1 + '\'' +
                ", studyResult='" + studyResult + '\'' +
                '}';
    }
}
