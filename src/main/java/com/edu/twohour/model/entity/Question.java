/*
 * Serializable question record whose codes are strings: stsx marks a text or image question, sttx
 * the question type, and stda the standard answer. The helpers map these codes to Chinese display
 * labels and return an empty string for any code they do not know.
 */
package com.edu.twohour.model.entity;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * 题目信息
 */
@Keep
public class Question implements Serializable {

    public String id;
    public String stxh;/// 题目序号
    public String stsx;/// 题目属性,1表示文字题,2表示图片题
    public String sttx;/// 题目题型@"1"判断题  @"2"单选题   @"3"多选题  @"4"主观题
    public String stnr;
    public String xzdaa;
    public String xzdab;
    public String xzdac;
    public String xzdad;
    public String stda;/// 标准答案
    public String stjx;/// 解析
    public String txlj;/// 图片路径
    public String zsdfl; ///知识点分类

    /**
     * Uses "1".equals, so a null stsx gives false rather than an exception.
     */
    public boolean isPlain() {
        return "1".equals(stsx);
    }

    public String getType() {
        // A switch on a String throws NullPointerException when sttx is null, and type "4" has no
        // label here.
        switch (sttx) {
            case "1":
                return "判断题";
            case "2":
                return "单选题";
            case "3":
                return "多选题";
        }
        return "";
    }

    /**
     * Gives the same mapping as getType without the trailing 题, with the same null and "4"
     * behaviour.
     */
    public String getQuestionType() {
        switch (sttx) {
            case "1":
                return "判断";
            case "2":
                return "单选";
            case "3":
                return "多选";
        }
        return "";
    }

    public String getPlainType() {
        // A null stsx throws NullPointerException in this switch.
        switch (stsx) {
            case "1":
                return "文字题";
            case "2":
                return "图片题";
        }
        return "";
    }

    /**
     * Prints every field except zsdfl.
     */
    @Override
    public String toString() {
        return "\"Question\":{"
                + "id='"
                + id
                + '\''
                + ", stxh='"
                + stxh
                + '\''
                + ", stsx='"
                + stsx
                + '\''
                + ", sttx='"
                + sttx
                + '\''
                + ", stnr='"
                + stnr
                + '\''
                + ", xzdaa='"
                + xzdaa
                + '\''
                + ", xzdab='"
                + xzdab
                + '\''
                + ", xzdac='"
                + xzdac
                + '\''
                + ", xzdad='"
                + xzdad
                + '\''
                + ", stda='"
                + stda
                + '\''
                + ", stjx='"
                + stjx
                + '\''
                + ", txlj='"
                + txlj
                + '\''
                + '}';
    }
}
