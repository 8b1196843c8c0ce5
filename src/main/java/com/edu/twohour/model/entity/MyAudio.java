package com.edu.twohour.model.entity;

/**
 * 提示音及其文字
 */
public class MyAudio {

    public int audioId;//raw 资源
    public int descId;//string 资源

    public MyAudio(int audioId, int descId) {
        this.audioId = audioId;
        this.descId = descId;
    }
}
