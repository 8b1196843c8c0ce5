/*
 * Caches a candidate's hardware-check state: whether the camera and voice checks were done, when
 * each last ran, and whether the record is still valid. It is Parcelable, so it can be passed
 * between Android components. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, and booleans travel as single bytes. CREATOR is what Android calls to
 * rebuild instances and arrays.
 */
package com.edu.twohour.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 硬件检测状态缓存
 */
public class HardwareCheck implements Parcelable {
    public int id;//标识
    public String userId;//考生id
    public boolean checkCamera;//是否检测过摄像头
    public boolean checkVoice;//是否检测过语音
    public long checkCameraDate;//上次检测摄像头时间
    public long checkVoiceDate;//上次检测语音时间
    public boolean enable;//是否有效，人脸比对成功无效
    public String ext1, ext2;//字段扩展1 ， 字段扩展2

    public HardwareCheck() {
    }

    public HardwareCheck(int id, String userId, boolean checkCamera, boolean checkVoice, long checkCameraDate, long checkVoiceDate, boolean enable, String ext1, String ext2) {
        this.id = id;
        this.userId = userId;
        this.checkCamera = checkCamera;
        this.checkVoice = checkVoice;
        this.checkCameraDate = checkCameraDate;
        this.checkVoiceDate = checkVoiceDate;
        this.enable = enable;
        this.ext1 = ext1;
        this.ext2 = ext2;
    }

    /**
     * Builds a log string in which numbers and booleans follow quoted keys, while userId, ext1 and
     * ext2 are shown in single quotes.
     */
    @Override
    public String toString() {
        return "\"HardwareCheck\":{"
                + "\"id\":"
                + id
                + ", userId='" + userId + '\''
                + ", \"checkCamera\":"
                + checkCamera
                + ", \"checkVoice\":"
                + checkVoice
                + ", \"checkCameraDate\":"
                + checkCameraDate
                + ", \"checkVoiceDate\":"
                + checkVoiceDate
                + ", \"enable\":"
                + enable
                + ", ext1='" + ext1 + '\''
                + ", ext2='" + ext2 + '\''
                + '}';
    }


    /**
     * Reads in the same sequence as writeToParcel; changing the order on one side only would shift
     * every later value. A byte of 0 becomes false and any other byte becomes true.
     */
    protected HardwareCheck(Parcel in) {
        id = in.readInt();
        userId = in.readString();
        checkCamera = in.readByte() != 0;
        checkVoice = in.readByte() != 0;
        checkCameraDate = in.readLong();
        checkVoiceDate = in.readLong();
        enable = in.readByte() != 0;
        ext1 = in.readString();
        ext2 = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(userId);
        dest.writeByte((byte) (checkCamera ? 1 : 0));
        dest.writeByte((byte) (checkVoice ? 1 : 0));
        dest.writeLong(checkCameraDate);
        dest.writeLong(checkVoiceDate);
        dest.writeByte((byte) (enable ? 1 : 0));
        dest.writeString(ext1);
        dest.writeString(ext2);
    }

    /**
     * Android uses this creator to rebuild an instance from a Parcel and to allocate typed arrays.
     */
    public static final Parcelable.Creator<HardwareCheck> CREATOR = new Parcelable.Creator<HardwareCheck>() {
        @Override
        public HardwareCheck createFromParcel(Parcel in) {
            return new HardwareCheck(in);
        }

        @Override
        public HardwareCheck[] newArray(int size) {
            return new HardwareCheck[size];
        }
    };
}
