package com.edu.twohour.model.entity;

import androidx.annotation.Keep;

/**
 * 城市（报名所属地）
 */
@Keep
public class City {

    public String areaCode;
    public String areaName;

    /**
     * Returns areaName, so ArrayAdapter and spinners show the city name. The hint entry built on
     * the screen has an areaName but no areaCode.
     */
    @Override
    public String toString() {
        return areaName;
    }
}
