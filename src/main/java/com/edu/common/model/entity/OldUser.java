package com.edu.common.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * The signed-in student of the old backend. Parcelable because it is stored with MMKV
 * (LocalDataStore, key "old_user"). modelList holds the module keys, '#'-separated, in tab order.
 */
@Keep
public class OldUser implements Parcelable {

    public String token;
    public String userId;
    public String modelList;

    /**
     * For Gson.
     */
    public OldUser() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected OldUser(Parcel in) {
        token = in.readString();
        userId = in.readString();
        modelList = in.readString();
    }

    public static final Creator<OldUser> CREATOR = new Creator<OldUser>() {
        @Override
        public OldUser createFromParcel(Parcel in) {
            return new OldUser(in);
        }

        @Override
        public OldUser[] newArray(int size) {
            return new OldUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor.
        dest.writeString(token);
        dest.writeString(userId);
        dest.writeString(modelList);
    }
}
