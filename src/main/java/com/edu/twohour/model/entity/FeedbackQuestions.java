/*
 * One common feedback question paired with its answer, both as plain text.
 */
package com.edu.twohour.model.entity;

import androidx.annotation.Keep;

/**
 * 反馈常见问题
 */
@Keep
public class FeedbackQuestions {

    public String ask;//问题
    public String answer;//解答
}
