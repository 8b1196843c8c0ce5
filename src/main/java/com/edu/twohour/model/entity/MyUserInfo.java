package com.edu.twohour.model.entity;

import androidx.annotation.Keep;

/**
 * 当前登录用户的报名信息。No caller reads a member, so it has none.
 */
@Keep
public class MyUserInfo {
}
