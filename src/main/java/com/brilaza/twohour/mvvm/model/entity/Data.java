package com.brilaza.twohour.mvvm.model.entity;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * Description: 下拉选项 <br/>
 */
@Keep
public class Data {
    public String key;
    public String value;

    public Data(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * The spinner shows value; key is the code sent to the server.
     */
    @Override
    public @NonNull String toString() {
        return value;
    }
}
