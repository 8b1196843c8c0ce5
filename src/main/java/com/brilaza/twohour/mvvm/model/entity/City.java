package com.brilaza.twohour.mvvm.model.entity;

import androidx.annotation.Keep;

/**
 * Description: 市区 <br/>
 * No caller reads a member, so it has none.
 */
@Keep
public class City {
}
