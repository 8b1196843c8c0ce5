package com.edu.common.model.api.service;

import com.edu.common.model.entity.NewUser;

/**
 * Store of the signed-in student of the new backend, obtained with
 * LRouter.getByJava(INewUser.class). Implemented by app.service.UserServiceImpl.
 */
public interface INewUser {

    void saveUser(NewUser user);

    /**
     * Null when nobody is signed in.
     */
    NewUser getUser();

    /**
     * Null signs the student out.
     */
    void setUser(NewUser user);
}
