/*
 * Declares a view model that adds nothing to AbstractUserViewModel; its constructor only passes
 * the application up.
 */
package com.edu.twohour.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import com.edu.twohour.mvvm.ui.common.AbstractUserViewModel;

public class UserInfoViewModel extends AbstractUserViewModel {
    public UserInfoViewModel(@NonNull Application application) {
        super(application);
    }
}
