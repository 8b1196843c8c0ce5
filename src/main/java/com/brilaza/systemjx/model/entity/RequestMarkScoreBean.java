/*
 * Pairs an item id with the mark given to it.
 */
package com.brilaza.systemjx.model.entity;

import androidx.annotation.Keep;

@Keep
public class RequestMarkScoreBean {

    public String itemId;
    public int mark;
}
