package com.brilaza.twohour.mvvm.model.entity;

import androidx.annotation.Keep;

/**
 * Description: 已学时长 <br/>
 */
@Keep
public class StudyTime {
    public int yiXue_hours;//已学小时
    public int yiXue_mins;//已学分钟
    public String zxs;//说明
}
