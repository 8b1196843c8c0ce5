package com.brilaza.systemjx.model.entity;

/**
 * A key and its label, shown by spinners.
 */
public class Data {
    public String key;
    public String label;

    public Data(String key, String label) {
        this.key = key;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
