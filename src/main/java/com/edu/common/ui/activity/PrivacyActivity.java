package com.edu.common.ui.activity;

import android.os.Bundle;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.mvvm.ui.activity.MyWebActivity;

/**
 * The privacy page (route /common/privacy); its title is the activity's label.
 */
public class PrivacyActivity extends MyWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show(getString(R.string.privacy_url));
    }
}
