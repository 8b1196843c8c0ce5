/*
 * Declares an empty interface with no methods in the widget package.
 */
package com.brilaza.twohour.mvvm.ui.widget;

public interface MyWebView$OnScrollListener {
}
