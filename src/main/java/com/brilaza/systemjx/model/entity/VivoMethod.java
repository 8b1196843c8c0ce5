/*
 * Holds a method code, its description and an open flag string.
 */
package com.brilaza.systemjx.model.entity;

import androidx.annotation.Keep;

@Keep
public class VivoMethod {

    public String method;
    public String methodDesc;
    public String isOpen;
}
