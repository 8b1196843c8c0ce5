package com.edu.twohour.model.entity;

import androidx.annotation.Keep;

/**
 * 下拉选项：key 为代码，text 为显示文字
 */
@Keep
public class Data {

    public String key;
    public String text;

    public Data(String key, String text) {
        this.key = key;
        this.text = text;
    }

    /**
     * Returns text, so ArrayAdapter and spinners show the label.
     */
    @Override
    public String toString() {
        return text;
    }
}
