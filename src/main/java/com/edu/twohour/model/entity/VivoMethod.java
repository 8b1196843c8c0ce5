package com.edu.twohour.model.entity;

import androidx.annotation.Keep;

/**
 * 活体检测方式。No caller reads a member, so it has none.
 */
@Keep
public class VivoMethod {
}
