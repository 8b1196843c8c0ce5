/*
 * Holds counted, target and unsigned period values as strings.
 */
package com.brilaza.systemjx.model.entity;

import androidx.annotation.Keep;

@Keep
public class SignDetailsPeriodBean {
    public String countPeriod;
    public String targetPeriod;
    public String noSignPeriod;
}
