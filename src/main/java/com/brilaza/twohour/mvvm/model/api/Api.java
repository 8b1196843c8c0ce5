/*
 * Formats the current device time as a 14-digit yyyyMMddHHmmss string for the timeStamp fields
 * that the service calls send, or returns null if formatting throws.
 */
package com.brilaza.twohour.mvvm.model.api;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * api接口
 */
public interface Api {

    /***
     * 获取当前时间戳
     * @return yyyyMMddHHmmss 该格式时间返回
     */
    static String getTimeStamp() {
        String time = null;
        try{
            time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
        } catch (Exception e) {
            return null;
        }
        return time;
    }
}
