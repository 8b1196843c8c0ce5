/*
 * Encodes a chosen answer in one byte. A to D are single bits from 0b1000 down to 0b0001, so
 * several choices combine, while Y and N are separate constants above that four-bit range. Setters
 * replace the whole value, the switch methods toggle one bit, contain tests bits, and getStr turns
 * the byte back into letters.
 */
package com.edu.twohour.model.entity;

import logging.LogUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * @brief 答案数据类
 */
public class Solution {
    public static final byte A = 1 << 3;/// 0b1000
    public static final byte B = 1 << 2;/// 0b0100
    public static final byte C = 1 << 1;/// 0b0010
    public static final byte D = 1;/// 0b0001
    public static final byte NONE = 0;/// 0b0000
    /**
     * Y (0b1000001) and N (0b1000000) set bit 6, which no mix of A to D reaches; bit 0 of Y
     * overlaps D, so containD reports true for Y.
     */
    public static final byte Y = 65;
    public static final byte N = 64;

    public byte answer;

    public Solution() {
        answer = NONE;
    }

    public String getStr() {
        switch (answer) {
            case NONE:
                return "None";
            case Y:
                return "Y";
            case N:
                return "N";
            // Walks the masks A, B, C, D in order, pairing each with the letter 'A' plus i; e.g.
            // answer 0b0101 (5) gives "BD".
            default:
                int c = 'A';
                List<Character> list = new LinkedList<>();
                for (int i = 0, mask = A; i < 4; i++, c++, mask >>= 1) {
                    if (contain((byte) mask)) {
                        list.add((char) c);
                    }
                }
                char[] chars = new char[list.size()];
                int index = 0;
                for (Character ch : list) {
                    chars[index] = ch;
                    index++;
                }
                return new String(chars);
        }
    }

    /**
     * True for no selection or for exactly one letter bit; Y, N and any mix of two or more letters
     * give false.
     */
    public boolean isNotMultiSelect() {
        boolean flag = answer == NONE
                || answer == A
                || answer == B
                || answer == C
                || answer == D;
        LogUtils.log("isSingleSelect->%s", flag);
        return flag;
    }

    public void setAnswer(byte answer) {
        this.answer = answer;
    }

    public void setA() {
        answer = A;
    }

    public void setB() {
        answer = B;
    }

    public void setC() {
        answer = C;
    }

    public void setD() {
        answer = D;
    }

    public void setY() {
        answer = Y;
    }

    public void setN() {
        answer = N;
    }

    /**
     * XOR toggles only the A bit, so calling it twice restores the previous value.
     */
    public void switchA() {
        answer = (byte) (answer ^ A);
    }

    public void switchB() {
        answer = (byte) (answer ^ B);
    }

    public void switchC() {
        answer = (byte) (answer ^ C);
    }

    public void switchD() {
        answer = (byte) (answer ^ D);
    }

    /**
     * True only when every bit of select is present, so contain((byte) (A | B)) needs both
     * letters; contain(NONE) is always true.
     */
    public boolean contain(byte select) {
        return (answer & select) == select;
    }

    public boolean containA() {
        return (answer & A) == A;
    }

    public boolean containB() {
        return (answer & B) == B;
    }

    public boolean containC() {
        return (answer & C) == C;
    }

    public boolean containD() {
        return (answer & D) == D;
    }

    public boolean equal(byte select) {
        return select == answer;
    }

    /**
     * Shows the letters and then the raw byte, e.g. "BD：5".
     */
    @Override
    public String toString() {
        return "\"Solution\":{"
                + "\"answer\":"
                + getStr()
                + "："
                + (int) answer
                + '}';
    }
}
