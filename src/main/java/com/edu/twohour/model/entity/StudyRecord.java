/*
 * One courseware study record: when it was studied, its audit state with display text, and the
 * photos captured during it.
 */
package com.edu.twohour.model.entity;

import androidx.annotation.Keep;

import java.util.List;

/**
 * 学习记录
 */
@Keep
public class StudyRecord {

    public String coursewareName;//课件名称
    public String studyTime;//学习时间
    public int auditStatus;//审核状态
    public String auditStatusDesc;
    public List<PhotoVo> photoVoList;//抓拍照片

    @Keep
    public static class PhotoVo {
        public String photoUrl;//完整地址或相对路径
    }
}
