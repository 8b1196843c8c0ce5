package com.edu.twohour.model.entity;

import androidx.annotation.Keep;

import java.util.List;

/**
 * 试题
 */
@Keep
public class Topic {

    public String id;
    public int answerType;/// 1 单选题，2 多选题，3 判断题
    public String topicDesc;
    public List<Option> options;
    public String analysisDesc;/// 解析
    public int resourceType;/// 题目资源类型 0无资源 1图片 2音频 3视频
    public String resourceUrl;/// 题目资源地址

    public String getAnswerType() {
        switch (answerType) {
            case 1:
                return "单选题";
            case 2:
                return "多选题";
            case 3:
                return "判断题";
        }
        return "";
    }

    /**
     * True when the topic has options and every one of them is decided (answer non-null).
     */
    public boolean isAllAnswered() {
        if (options == null || options.isEmpty()) {
            return false;
        }
        for (Option option : options) {
            if (option.answer == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when exactly the correct options (selected) are the chosen ones (answer true).
     */
    public boolean isRight() {
        if (options == null || options.isEmpty()) {
            return false;
        }
        for (Option option : options) {
            if (Boolean.TRUE.equals(option.answer) != option.selected) {
                return false;
            }
        }
        return true;
    }

    /**
     * For a true/false topic as it arrives: the first option stands for "正确".
     */
    public boolean isY() {
        return options != null && options.size() > 0 && options.get(0).selected;
    }

    /**
     * For a true/false topic as it arrives: the second option stands for "错误".
     */
    public boolean isN() {
        return options != null && options.size() > 1 && options.get(1).selected;
    }

    /**
     * The chosen options' ids joined by commas in list order, e.g. "1,3"; "" when none is chosen.
     */
    public String getAnswer() {
        StringBuilder builder = new StringBuilder();
        if (options != null) {
            for (Option option : options) {
                if (Boolean.TRUE.equals(option.answer)) {
                    if (builder.length() > 0) {
                        builder.append(',');
                    }
                    builder.append(option.id);
                }
            }
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        return "\"Topic\":{"
                + "id='"
                + id
                + '\''
                + ", \"answerType\":"
                + answerType
                + ", topicDesc='"
                + topicDesc
                + '\''
                + ", \"options\":"
                + options
                + ", \"resourceType\":"
                + resourceType
                + ", resourceUrl='"
                + resourceUrl
                + '\''
                + '}';
    }
}
