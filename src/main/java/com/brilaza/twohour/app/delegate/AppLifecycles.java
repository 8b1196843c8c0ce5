package com.brilaza.twohour.app.delegate;

/**
 * Declares no methods, so implementing it adds no obligations.
 */
public interface AppLifecycles {
}
