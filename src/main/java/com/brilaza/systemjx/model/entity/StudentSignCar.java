/*
 * Holds a vehicle's licence, agent, plate, model, VIN, dates, images, maker, color, organization
 * and driver type.
 */
package com.brilaza.systemjx.model.entity;

import androidx.annotation.Keep;

@Keep
public class StudentSignCar {

    public String drivingLicenceUrl;
    public String agentTime;
    public String agentStatusDesc;
    public String id;
    public String plateNumber;
    public String brandModel;
    public String agentNumber;
    public String creator;
    public String vin;
    public String buyDate;
    public String carUrl;
    public String createTime;
    public String manufacture;
    public String color;
    public int orgId;
    public int driverType;


    @Override
    public String toString() {
        // Lists or pickers that render through toString show the plate number. A null plateNumber
        // returns null.
        return plateNumber;
    }
}
