package com.edu.common.model.entity;

import androidx.annotation.Keep;

/**
 * Identity check of the student. authResult "2" means passed; "1" and "5" are the other states
 * AuthActivity shows.
 */
@Keep
public class UserAuthBean {

    public String userRealName;
    public String idNumber;
    public String authResult;
    public String authResultDesc;
    public String applyDesc;
    public String authenticationUrl;
}
