/*
 * Pairs a selection image value with a style value as plain strings.
 */
package com.brilaza.systemjx.model.entity;

public class AppStyleBean {
    /**
     * selection选中图片，默认按压图片，style简单样式大图样式
     */
    public String selection;
    public String style;
}
