package com.brilaza.twohour.mvvm.model.entity;

import androidx.annotation.Keep;

/**
 * Description: 服务端按 java.util.Date 的属性输出的日期 <br/>
 * year counts from 1900 and month from 0, as in java.util.Date.
 */
@Keep
public class Date {
    public int year;
    public int month;
    public int date;
    public int hours;
    public int minutes;
    public int seconds;

    @Override
    public String toString() {
        return "\"Date\":{" +
                "\"year\":" + year +
                ", \"month\":" + month +
                ", \"date\":" + date +
                ", \"hours\":" + hours +
                ", \"minutes\":" + minutes +
                ", \"seconds\":" + seconds +
                '}';
    }
}
