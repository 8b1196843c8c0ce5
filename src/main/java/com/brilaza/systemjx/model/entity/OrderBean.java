/*
 * Holds a bill's number, type, status, amount, date and duration. Equality and hash use id alone.
 */
package com.brilaza.systemjx.model.entity;

import androidx.annotation.Keep;

import java.util.Objects;

@Keep
public class OrderBean {

    public String id;
    public String billNumber;
    public String billType;
    public int billStatus;
    /**
     * The amount is a string, so arithmetic needs parsing first.
     */
    public String payAmount;
    public String billDate;
    public String billTypeDesc;
    public String applyDuration;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OrderBean orderBean = (OrderBean) o;
        // Two null ids compare equal through Objects.equals.
        return Objects.equals(id, orderBean.id);
    }

    @Override
    public int hashCode() {
        // Hashes id only, to stay consistent with equals.
        return Objects.hash(id);
    }
}
