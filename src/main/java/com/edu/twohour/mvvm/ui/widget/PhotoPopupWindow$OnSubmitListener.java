package com.edu.twohour.mvvm.ui.widget;

/**
 * Declares no methods, so implementers take on no obligations.
 */
public interface PhotoPopupWindow$OnSubmitListener {
}
