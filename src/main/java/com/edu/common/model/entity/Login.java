package com.edu.common.model.entity;

import androidx.annotation.Keep;

/**
 * Login reply of the new backend. A student of the new backend comes back in user (turned into a
 * NewUser by new NewUser(login)); a student of the old backend in oldUser instead.
 */
@Keep
public class Login {

    public String token;
    public User user;
    public OldUser oldUser;

    @Keep
    public static class User {
        public String id;
        public String linkPhone;
        public String bizId;
    }
}
