package com.brilaza.twohour.mvvm.model.entity;

import androidx.annotation.Keep;

/**
 * Description: 学习状态 <br/>
 * No caller reads a member, so it has none.
 */
@Keep
public class LearnState {
}
