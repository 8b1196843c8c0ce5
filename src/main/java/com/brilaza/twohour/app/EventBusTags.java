package com.brilaza.twohour.app;

/**
 * 事件
 */
public interface EventBusTags {
}
