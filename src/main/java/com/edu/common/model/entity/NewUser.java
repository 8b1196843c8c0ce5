package com.edu.common.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * The signed-in student of the new backend. Parcelable because it is stored with MMKV
 * (AppPrefs, key "new_user").
 */
@Keep
public class NewUser implements Parcelable {

    public String token;
    public String id;
    /**
     * 联系电话, the phone number. Per-user preference keys end with it.
     */
    public String lxdh;
    public String bizId;

    /**
     * Takes the token from the login reply and the rest from login.user. A login without user
     * leaves those fields null.
     */
    public NewUser(Login login) {
        token = login.token;
        if (login.user != null) {
            id = login.user.id;
            lxdh = login.user.linkPhone;
            bizId = login.user.bizId;
        }
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected NewUser(Parcel in) {
        token = in.readString();
        id = in.readString();
        lxdh = in.readString();
        bizId = in.readString();
    }

    public static final Creator<NewUser> CREATOR = new Creator<NewUser>() {
        @Override
        public NewUser createFromParcel(Parcel in) {
            return new NewUser(in);
        }

        @Override
        public NewUser[] newArray(int size) {
            return new NewUser[size];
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
        dest.writeString(id);
        dest.writeString(lxdh);
        dest.writeString(bizId);
    }
}
