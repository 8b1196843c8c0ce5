/*
 * Holds one scoring item's type, category, content, description and weight, plus the mark given to
 * it.
 */
package com.brilaza.systemjx.model.entity;

import androidx.annotation.Keep;

@Keep
public class MarkScoreBean {

    /**
     * mark 默认-1
     */
    public String id;
    public int itemOrgType;
    public String itemOrgTypeDesc;
    public int itemCategory;
    public String itemCategoryDesc;
    public int itemContentType;
    public String itemContentTypeDesc;
    public String itemDesc;
    public float itemMark;
    public String itemCode;
    public String createTime;
    /**
     * Every construction starts mark at -1, which is distinct from a mark of 0, until a value is
     * assigned.
     */
    public int mark = -1;
}
