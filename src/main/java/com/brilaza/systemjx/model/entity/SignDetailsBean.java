/*
 * Holds one sign record's status, subject, date, plate, in and out times, and period.
 */
package com.brilaza.systemjx.model.entity;

import androidx.annotation.Keep;

@Keep
public class SignDetailsBean {

    public String status;
    public String subject;
    public String signDate;
    public String plateNumber;
    public String signInTime;
    public String signOutTime;
    public String id;
    public String period;
}
