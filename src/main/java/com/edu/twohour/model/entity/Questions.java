package com.edu.twohour.model.entity;

import androidx.annotation.Keep;

import java.util.List;

/**
 * 试卷
 */
@Keep
public class Questions {

    public int topicCount;//题目数
    public int fullMark;//满分
    public int duration;//考试时间，单位分钟，0 表示不限时
    public List<Topic> topicList;//题目
}
