/*
 * Checks the sign history screen: on start it loads the first subject's minutes summary and
 * records, and picking a day reloads the records for that day. Both replies are published by hand
 * on SignDetailViewModel, since the requests stop in SignInterceptor. The subject spinner holds
 * three subjects with the first one selected, the summary joins its three minute counts, and a
 * signed-out row hides its sign-out button.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import static com.brilaza.systemjx.mvvm.ui.activity.SignInAndCameraSteps.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.SignDetailsBean;
import com.brilaza.systemjx.model.entity.SignDetailsPeriodBean;
import com.brilaza.systemjx.mvvm.viewmodel.SignDetailViewModel;
import com.edu.common.model.entity.Resp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The sign history by subject and day, with the minutes summary. */
@RunWith(RobolectricTestRunner.class)
public class SignInDetailActivityTest {

    @Test
    public void historyBySubjectAndDayWithTheMinutesSummary() throws InterruptedException {
        SignInAndCameraSteps.storeUser();
        // Creating the screen sends two requests for the selected subject; awaitToast returns on
        // the first failure toast.
        SignInDetailActivity activity = Robolectric.buildActivity(SignInDetailActivity.class).setup().get();
        // The first subject's period and records are asked for; both requests stop in SignInterceptor.
        assertNotNull(awaitToast());
        Spinner subjects = activity.findViewById(R.id.sp_subject);
        // Three subjects are offered, and 科目一 is selected by default.
        assertEquals(3, subjects.getCount());
        assertEquals("科目一", subjects.getSelectedItem().toString());

        SignDetailViewModel viewModel = new ViewModelProvider(activity).get(SignDetailViewModel.class);
        Resp<SignDetailsPeriodBean> period = new Resp<>();
        period.success = true;
        period.data = new SignDetailsPeriodBean();
        // The target of 600, counted 120 and unsigned 480 minutes are each written with 分钟, and
        // the three lines are separated by blank lines.
        period.data.targetPeriod = "600";
        period.data.countPeriod = "120";
        period.data.noSignPeriod = "480";
        viewModel.getPeriodLiveData().setValue(period);
        assertEquals("目标学时：600分钟\n\n打卡学时：120分钟\n\n未打卡学时：480分钟",
                ((TextView) activity.findViewById(R.id.tv_sign_in_period)).getText().toString());

        SignDetailsBean record = new SignDetailsBean();
        record.subject = "科目二";
        record.signInTime = "2024-03-07 08:00";
        record.signOutTime = "2024-03-07 09:30";
        // The record has a sign-out time, so it is closed: its row shows 90 minutes, the sign-out
        // time and the plate, and hides the sign-out button.
        record.period = "90";
        record.status = "已签退";
        record.plateNumber = "浙F12345";
        viewModel.getSignDetailsList().setValue(new ArrayList<>(List.of(record)));
        RecyclerView list = activity.findViewById(R.id.rv_list);
        // The list is measured and laid out first so that row 0 exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        assertEquals("学习时长：90分钟", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("签退时间：2024-03-07 09:30", ((TextView) row.findViewById(R.id.tv_sign_out_time)).getText().toString());
        assertEquals("浙F12345", ((TextView) row.findViewById(R.id.tv_car_number)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.btn_sign_out).getVisibility());

        // A picked day is written zero-padded and reloads the records of that day.
        TextView day = activity.findViewById(R.id.tv_day);
        // Reset so that the awaited toast below comes from the reload the day pick triggers.
        ShadowToast.reset();
        day.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 is March and the text reads 2024-03-07,
        // with month and day padded to two digits.
        picker.updateDate(2024, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024-03-07", day.getText().toString());
        assertNotNull(awaitToast());
        // The clear button empties the day text again.
        activity.findViewById(R.id.btn_clear).performClick();
        assertEquals("", day.getText().toString());
    }
}
