package com.edu.common.model.api.service;

import com.edu.common.model.entity.OldUser;

/**
 * Store of the signed-in student of the old backend, obtained with
 * LRouter.getByJava(IOldUser.class). Implemented by app.session.OldUserAdapter.
 */
public interface IOldUser {

    void setUser(OldUser oldUser);

    /**
     * Null when nobody is signed in.
     */
    OldUser getUser();
}
