/*
 * Holds one picker entry: a name and its nested cities, each with a list of area names. Through
 * IPickerViewData, the picker shows name for each entry.
 */
package com.brilaza.systemjx.model.entity;

import androidx.annotation.Keep;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

@Keep
public class GeoInfo implements IPickerViewData {

    public String name;
    /**
     * This City is the nested GeoInfo.City, not the entity City class in the same package.
     */
    public List<City> city;

    @Override
    public String getPickerViewText() {
        return name;
    }

    @Override
    public String toString() {
        // Concatenating city calls List.toString, which calls each nested City.toString, so the
        // whole tree prints on one line.
        return "\"GeoInfo\":{" +
                "name='" + name + '\'' +
                ", \"city\":" + city +
                '}';
    }

    /**
     * Holds a city name and its area names as plain strings.
     */
    @Keep
    public static class City {

        public String name;
        public List<String> area;

        @Override
        public String toString() {
            return "\"City\":{" +
                    "name='" + name + '\'' +
                    ", \"area\":" + area +
                    '}';
        }
    }
}
