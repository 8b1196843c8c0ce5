package com.brilaza.twohour.mvvm.model.entity;

import androidx.annotation.Keep;

/**
 * Description: 版本更新信息 <br/>
 * No caller reads a member, so it has none.
 */
@Keep
public class UpdateInfo {
}
