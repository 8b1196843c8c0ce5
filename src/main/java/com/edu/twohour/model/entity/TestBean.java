/*
 * One question shown with a video: its text, group, four option texts A to D, the analysis and the
 * correct letter.
 */
package com.edu.twohour.model.entity;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * 视频题目，作为 Intent 的 Serializable extra 传递
 */
@Keep
public class TestBean implements Serializable {

    public String topicQuestion;//题目
    public String topicGroup;
    public String topicAnalysis;//解析
    public String topicOptionA;
    public String topicOptionB;
    public String topicOptionC;
    public String topicOptionD;
    public String topicAnswer;//正确答案 A B C D

    /**
     * Debug text with only the question, group and answer; the four options and the analysis are
     * left out.
     */
    @Override
    public String toString() {
        return "\"TestBean\":{"
                + "topicQuestion='"
                + topicQuestion
                + '\''
                + ", topicGroup='"
                + topicGroup
                + '\''
                + ", topicAnswer='"
                + topicAnswer
                + '\''
                + '}';
    }
}
