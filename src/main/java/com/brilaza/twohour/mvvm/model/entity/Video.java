/*
 * Holds one video's metadata as strings and passes it between components as a Parcelable. Lock,
 * pass and photo states stay as raw strings and are read through the boolean helpers, which
 * compare them with fixed literals. The Parcel constructor and writeToParcel handle the eleven
 * fields in the same order so that CREATOR can rebuild them positionally.
 */
package com.brilaza.twohour.mvvm.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * Description: 视频 <br/>
 */
@Keep
public class Video implements Parcelable {
    public String author;
    public String defaultChannelUrl;
    public String description;
    public String id;
    public String isLock;
    public String isPass;
    public String isPhoto;
    public String mediaPath;
    public String mediaTime;
    public String studyTime;
    public String title;

    protected Video(Parcel in) {
        author = in.readString();
        defaultChannelUrl = in.readString();
        description = in.readString();
        id = in.readString();
        isLock = in.readString();
        isPass = in.readString();
        isPhoto = in.readString();
        mediaPath = in.readString();
        mediaTime = in.readString();
        studyTime = in.readString();
        title = in.readString();
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    /**
     * isNotPass and isPass are not complements: a null isPass, or any value other than "0" or "1",
     * makes both return false. Because equals is called on the literal, a null field gives false
     * rather than an exception.
     */
    public boolean isNotPass() {
        return "0".equals(isPass);
    }

    /**
     * Only the exact lowercase value "open" counts as open; "OPEN" or null both return false.
     */
    public boolean isOpen() {
        return "open".equals(isLock);
    }

    public boolean isPass() {
        return "1".equals(isPass);
    }

    /**
     * True only when isPhoto is exactly "1".
     */
    public boolean isTakePhoto() {
        return "1".equals(isPhoto);
    }

    @Override
    public String toString() {
        return "\"Video\":{" +
                "author='" + author + '\'' +
                ", defaultChannelUrl='" + defaultChannelUrl + '\'' +
                ", description='" + description + '\'' +
                ", id='" + id + '\'' +
                ", isLock='" + isLock + '\'' +
                ", isPass='" + isPass + '\'' +
                ", isPhoto='" + isPhoto + '\'' +
                ", mediaPath='" + mediaPath + '\'' +
                ", mediaTime='" + mediaTime + '\'' +
                ", studyTime='" + studyTime + '\'' +
                ", title='" + title + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must keep the same field order as the Parcel constructor, since every value is a string
        // and a swap would silently put one field's text into another.
        dest.writeString(author);
        dest.writeString(defaultChannelUrl);
        dest.writeString(description);
        dest.writeString(id);
        dest.writeString(isLock);
        dest.writeString(isPass);
        dest.writeString(isPhoto);
        dest.writeString(mediaPath);
        dest.writeString(mediaTime);
        dest.writeString(studyTime);
        dest.writeString(title);
    }
}
