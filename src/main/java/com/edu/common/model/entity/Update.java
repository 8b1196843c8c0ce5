package com.edu.common.model.entity;

import androidx.annotation.Keep;

/**
 * Reply of the version check. versionCode is a decimal string that callers parse with
 * Long.parseLong; appUrl is the download page opened with ACTION_VIEW.
 */
@Keep
public class Update {

    public String versionCode;
    public String appUrl;
}
