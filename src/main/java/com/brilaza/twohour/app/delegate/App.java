package com.brilaza.twohour.app.delegate;

/**
 * Application 代理类接口
 */
public interface App {
}
