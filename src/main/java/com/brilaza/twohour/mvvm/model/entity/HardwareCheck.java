/*
 * Carries one user's camera and voice check flags, their timestamps, an enable flag and two spare
 * strings, and passes them between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel must handle the nine fields in exactly the same order, because CREATOR rebuilds
 * each instance by reading values back by position.
 */
package com.brilaza.twohour.mvvm.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class HardwareCheck implements Parcelable {
    public int id;
    public String userId;
    public boolean checkCamera;
    public boolean checkVoice;
    public long checkCameraDate;
    public long checkVoiceDate;
    public boolean enable;
    public String ext1;
    public String ext2;

    public HardwareCheck() {
    }

    protected HardwareCheck(Parcel in) {
        id = in.readInt();
        userId = in.readString();
        // Booleans travel as a single byte: any non-zero byte reads back as true, which matches
        // the 1 or 0 that writeToParcel writes.
        checkCamera = in.readByte() != 0;
        checkVoice = in.readByte() != 0;
        checkCameraDate = in.readLong();
        checkVoiceDate = in.readLong();
        enable = in.readByte() != 0;
        ext1 = in.readString();
        ext2 = in.readString();
    }

    /**
     * Required by the Parcelable contract: the framework calls createFromParcel to rebuild an
     * object and newArray to size typed arrays.
     */
    public static final Creator<HardwareCheck> CREATOR = new Creator<HardwareCheck>() {
        @Override
        public HardwareCheck createFromParcel(Parcel in) {
            return new HardwareCheck(in);
        }

        @Override
        public HardwareCheck[] newArray(int size) {
            return new HardwareCheck[size];
        }
    };

    @Override
    public String toString() {
        return "\"HardwareCheck\":{" +
                "\"id\":" + id +
                ", userId='" + userId + '\'' +
                ", \"checkCamera\":" + checkCamera +
                ", \"checkVoice\":" + checkVoice +
                ", \"checkCameraDate\":" + checkCameraDate +
                ", \"checkVoiceDate\":" + checkVoiceDate +
                ", \"enable\":" + enable +
                ", ext1='" + ext1 + '\'' +
                ", ext2='" + ext2 + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the Parcel constructor; inserting or moving a field on only
        // one side shifts every later read, for example a string would then be read where a byte
        // was written.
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
}
