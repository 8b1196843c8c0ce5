/*
 * Stores the last playback position for a video id, with an expiry set to the next local midnight
 * when the object is created. Parcel support moves the id, expiry and position, and the Parcel
 * constructor keeps the stored expiry.
 */
package com.edu.twohour.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 视频播放状态，本地数据库
 */
public class VideoState implements Parcelable {

    public String id;
    public long currentPosition;//上次暂停播放位置
    public long invalidTime;//有效期(每天0点)


    public VideoState(String id, long currentPosition) {
        this.id = id;
        this.invalidTime = setInvalidTime();
        this.currentPosition = currentPosition;
    }

    /**
     * Builds tomorrow at 00:00:00 in the default time zone; the lenient calendar rolls
     * day-of-month + 1 over, so 31 January becomes 1 February 00:00, with milliseconds at zero.
     */
    private long setInvalidTime() {
        Calendar calendar = Calendar.getInstance();
        Calendar temp = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH) + 1, 0, 0, 0);
        return temp.getTimeInMillis();
    }

    @Override
    public String toString() {
        return "\"VideoState\":{"
                + "id='"
                + id
                + '\''
                + ", \"invalidTime\":"
                + invalidTime
                + ", \"currentPosition\":"
                + currentPosition
                + '}';
    }


    /**
     * Restores invalidTime from the stream instead of recomputing it, so an unparceled state keeps
     * its original expiry.
     */
    protected VideoState(Parcel in) {
        id = in.readString();
        invalidTime = in.readLong();
        currentPosition = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeLong(invalidTime);
        dest.writeLong(currentPosition);
    }

    public static final Parcelable.Creator<VideoState> CREATOR = new Parcelable.Creator<VideoState>() {
        @Override
        public VideoState createFromParcel(Parcel in) {
            return new VideoState(in);
        }

        @Override
        public VideoState[] newArray(int size) {
            return new VideoState[size];
        }
    };
}
