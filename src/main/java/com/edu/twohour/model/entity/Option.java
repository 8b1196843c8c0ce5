package com.edu.twohour.model.entity;

import androidx.annotation.Keep;

/**
 * 试题选项
 */
@Keep
public class Option {

    public int id;/// 答案编号：1、2、3、4依次代表：A、B、C、D
    public String optionDesc;/// 答案内容
    public boolean selected;/// 是否正确答案
    /**
     * The user's choice, kept only on the device: null is undecided, true chosen, false decided
     * but not chosen.
     */
    public Boolean answer;

    /**
     * The "正确" option of a true/false topic, with id 1 (A).
     */
    public static Option genY(boolean selected) {
        Option option = new Option();
        option.id = 1;
        option.optionDesc = "正确";
        option.selected = selected;
        return option;
    }

    /**
     * The "错误" option of a true/false topic, with id 2 (B).
     */
    public static Option genN(boolean selected) {
        Option option = new Option();
        option.id = 2;
        option.optionDesc = "错误";
        option.selected = selected;
        return option;
    }

    @Override
    public String toString() {
        return "\"Option\":{"
                + "\"id\":"
                + id
                + ", optionDesc='"
                + optionDesc
                + '\''
                + ", \"selected\":"
                + selected
                + ", \"answer\":"
                + answer
                + '}';
    }
}
