package com.edu.common.ui.activity;

import android.os.Bundle;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.mvvm.ui.activity.MyWebActivity;

/**
 * The contract page (route /common/contract); its title is the activity's label.
 */
public class ContractActivity extends MyWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show(getString(R.string.contract_url));
    }
}
