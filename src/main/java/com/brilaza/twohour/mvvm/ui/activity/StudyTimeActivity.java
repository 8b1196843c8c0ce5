/*
 * Shows the user's study time. The screen observes StudyTimeViewModel's LiveData and then asks it
 * to fetch. A successful reply fills the hours-and-minutes text and a remark, a need-login reply
 * redirects to login, and any other failure shows the server's message as a toast.
 */
package com.brilaza.twohour.mvvm.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.brilaza.twohour.mvvm.model.entity.Resp;
import com.brilaza.twohour.mvvm.model.entity.StudyTime;
import com.brilaza.twohour.mvvm.viewmodel.StudyTimeViewModel;

import java.util.Locale;

import v2.ViewIds;
import v2.LayoutIds;

import utils.ToastUtils;

public class StudyTimeActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView hoursText;
    private TextView remarkText;
    private StudyTimeViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityStudyTime);
        viewModel = new ViewModelProvider(this).get(StudyTimeViewModel.class);
        initView();
        observeData();
    }

    private void observeData() {
        // 学习时间
        viewModel.getStudyTimeLiveData().observe(this, this::onStudyTimeLoaded);
        viewModel.fetchStudyTime();
    }

    private void onStudyTimeLoaded(Resp response) {
        if (response != null) {
            if (response.isSuccess()) {
                // The raw Resp carries an untyped result, so it is cast here.
                StudyTime st = (StudyTime) response.result;
                // A success reply with a null result leaves both texts unchanged.
                if (st != null) {
                    // Locale.CHINA fixes how the numbers are formatted. For example, 1 hour and 5
                    // minutes appear as "1小时5分".
                    hoursText.setText(String.format(Locale.CHINA,
                            "%d小时%d分", st.yiXue_hours, st.yiXue_mins));
                    remarkText.setText(st.zxs);
                }
            } else if(response.isNeedLogin()){
                // Passes true to redirectToLogin, as SettingActivity does for the same reply.
                viewModel.redirectToLogin(true);
            } else {
                ToastUtils.show(response.resMsg);
            }
        }
    }

    private void initView() {
        toolbar = findViewById(ViewIds.toolbar);
        hoursText = findViewById(ViewIds.textStudyHours);
        remarkText = findViewById(ViewIds.textRemark);
        // The toolbar navigation icon closes the screen.
        toolbar.setNavigationOnClickListener(this::onBackClick);
    }

    private void onBackClick(View v) {
        finish();
    }
}
