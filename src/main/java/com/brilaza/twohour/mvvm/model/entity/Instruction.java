/*
 * A single text field, remark, carried in a server reply.
 */
package com.brilaza.twohour.mvvm.model.entity;

import androidx.annotation.Keep;

/**
 * Description: 说明信息 <br/>
 */
@Keep
public class Instruction {
    public String remark;
}
