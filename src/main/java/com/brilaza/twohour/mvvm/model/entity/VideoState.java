/*
 * Records a playback position for a video id, together with an expiry time set to the next local
 * midnight when it is constructed. As a Parcelable, writeToParcel and the Parcel constructor share
 * the order id, invalidTime, currentPosition. A state rebuilt from a Parcel keeps its original
 * expiry instead of recomputing it.
 */
package com.brilaza.twohour.mvvm.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Description: 视频状态 <br/>
 */
public class VideoState implements Parcelable {
    public String id;
    public long invalidTime;//确定数据失效时间
    public long currentPosition;//当前进度

    public VideoState(String id, long currentPosition) {
        this.id = id;
        this.invalidTime = setInvalidTime();
        this.currentPosition = currentPosition;
    }

    /**
     * 失效时间为次日零点
     */
    private long setInvalidTime() {
        Calendar calendar = Calendar.getInstance();//获得当前系统时间
        // Adding one to the day relies on GregorianCalendar being lenient by default: on a month's
        // last day the day overflows into day 1 of the following month, or into the next year.
        // Hour, minute and second are zero, and this constructor also sets milliseconds to zero.
        GregorianCalendar ca = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) + 1, 0, 0, 0);
        return ca.getTimeInMillis();
    }

    @Override
    public String toString() {
        return "\"VideoState\":{" +
                "id='" + id + '\'' +
                ", \"invalidTime\":" + invalidTime +
                ", \"currentPosition\":" + currentPosition +
                '}';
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

    protected VideoState(Parcel in) {
        id = in.readString();
        invalidTime = in.readLong();
        currentPosition = in.readLong();
    }

    public static final Creator<VideoState> CREATOR = new Creator<VideoState>() {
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
