/*
 * Two callbacks: one receives a MyAnswer, the other takes no arguments.
 */
package com.edu.twohour.mvvm.ui.adapter;

import com.edu.twohour.model.entity.MyAnswer;

public interface OnAnswerClickedListener {
    void onAnswerClicked(MyAnswer myAnswer);
    void moveToNext();
}
