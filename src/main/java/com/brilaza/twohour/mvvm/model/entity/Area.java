/*
 * Holds one area record of four string fields; toString returns only DATANAME, so string
 * renderings show the name.
 */
package com.brilaza.twohour.mvvm.model.entity;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public class Area {
    public String DATAKEY;
    public String DATANAME;
    public String DATAVALUE;
    public String ID;

    @Override
    public @NonNull String toString() {
        return DATANAME;
    }
}
