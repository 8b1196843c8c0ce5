/*
 * Checks the three application forms built on ChangeSchoolViewModel. Each test signs in, starts a
 * screen, and presses the request button to see which rule blocks it. It then pushes replies into
 * the view model's LiveData with reply(...) and picks a school through the ChooseSchoolActivity
 * result. The same closing steps are chained by two helpers: agree answers the pledge-text request
 * and accepts the pledge, and confirmAndSend presses request and then the dialog's OK. The last
 * two tests never deliver car types, to show the request is refused while no type is chosen.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import static com.brilaza.systemjx.mvvm.ui.activity.ChooseSchoolActivityTest.school;
import static com.brilaza.systemjx.mvvm.ui.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.Item;
import com.brilaza.systemjx.mvvm.viewmodel.ChangeSchoolViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The transfer, enrolment and car-type applications, up to their request. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationFormsTest {

    @Before
    public void setUp() {
        // Every form here is opened by a signed-in user, so signIn runs before each test.
        signIn();
    }

    private static ChangeSchoolViewModel model(ViewModelStoreOwner screen) {
        // ViewModelProvider on the activity returns the same instance the screen holds, so values
        // set on its LiveData reach the screen's observers.
        return new ViewModelProvider(screen).get(ChangeSchoolViewModel.class);
    }

    /**
     * Builds a spinner entry; for example, id "12", code "C2", text "小型自动挡" is the entry the
     * transfer screen preselects for driverType "C2".
     */
    private static Item item(String id, String code, String text) {
        Item item = new Item();
        item.id = id;
        item.code = code;
        item.text = text;
        return item;
    }

    private static AlertDialog dialog() {
        // The screens use the AppCompat AlertDialog, so the latest dialog is cast to it to reach
        // its buttons and message view.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int button) {
        // A button click queues work on the main looper, and idle() runs it before the caller's
        // next assertion.
        dialog().getButton(button).performClick();
        idle();
    }

    /** Ticks the pledge: its text comes from the server; here it is handed over as its reply. */
    private static void agree(Activity activity, ChangeSchoolViewModel model) throws InterruptedException {
        // The click both opens a request for the pledge text and waits on getAgreementResult. The
        // reply's text must appear as the dialog message, and pressing OK marks the box as
        // selected.
        activity.findViewById(R.id.cb_select).performClick();
        // The text is asked for again, and that request's failure shows.
        assertNotNull(awaitToast());
        reply(model.getAgreementResult(), "承诺内容");
        assertEquals("承诺内容", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.findViewById(R.id.cb_select).isSelected());
    }

    /** The confirmation's OK sends the application, which stops before it leaves the app. */
    private static void confirmAndSend(Activity activity) throws InterruptedException {
        // Toasts are reset so that awaitToast waits for the send's own toast, not the last
        // validation message.
        ShadowToast.reset();
        activity.findViewById(R.id.btn_request).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(awaitToast());
        // The send never succeeds, so the screen stays open instead of finishing.
        assertFalse(activity.isFinishing());
    }

    private static void pickSchool(Activity activity, String keyword, String name) {
        // The school field starts ChooseSchoolActivity for a result, with the chosen car type's
        // code as "keyword". The answer is always a school with id "9" and the given name.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ChooseSchoolActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(keyword, picker.intent.getStringExtra("keyword"));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", school("9", name)));
    }

    @Test
    public void transferNeedsBothSchoolsAndThePledge() throws InterruptedException {
        // The intent carries the current school, shown in tv_old_school, and the current type
        // "C2", which later picks the spinner's entry.
        ChangeSchoolActivity activity = start(ChangeSchoolActivity.class, new Intent()
                .putExtra("orgId", "1").putExtra("driverSchool", "原驾校").putExtra("driverType", "C2"));
        settle();
        assertEquals("原驾校", ((TextView) activity.findViewById(R.id.tv_old_school)).getText().toString());
        activity.findViewById(R.id.btn_request).performClick();
        // With no target school picked, the first rule to fail is the missing school.
        assertEquals("请选择转入驾校", ShadowToast.getTextOfLatestToast());

        // Two types arrive, and after idle() the spinner shows the one whose code matches the
        // intent's "C2", not the first one.
        reply(model(activity).getDriveTypes(), Arrays.asList(item("11", "C1", "小型汽车"), item("12", "C2", "小型自动挡")));
        idle();
        assertEquals("小型自动挡", ((Spinner) activity.findViewById(R.id.sp_car_type)).getSelectedItem().toString());
        activity.findViewById(R.id.tv_school).performClick();
        // The picker is handed "C2", the preselected type's code.
        pickSchool(activity, "C2", "新驾校");
        assertEquals("新驾校", ((TextView) activity.findViewById(R.id.tv_school)).getText().toString());
        activity.findViewById(R.id.btn_request).performClick();
        // With both schools known, the missing pledge is the next rule.
        assertEquals("请勾选承诺", ShadowToast.getTextOfLatestToast());

        agree(activity, model(activity));
        confirmAndSend(activity);
    }

    @Test
    public void enrolmentChecksSchoolThenPledge() throws InterruptedException {
        // A null intent gives no current school or type.
        ChangeSchoolRequestActivity activity = start(ChangeSchoolRequestActivity.class, null);
        settle();
        activity.findViewById(R.id.btn_request).performClick();
        assertEquals("请选择驾校", ShadowToast.getTextOfLatestToast());
        // Service types and car types both load before the pick, so the picker receives "C1", the
        // only type.
        reply(model(activity).getServiceTypes(), Arrays.asList(item("21", "1", "新报名")));
        reply(model(activity).getDriveTypes(), Arrays.asList(item("11", "C1", "小型汽车")));
        idle();
        activity.findViewById(R.id.tv_school).performClick();
        pickSchool(activity, "C1", "新驾校");
        activity.findViewById(R.id.btn_request).performClick();
        assertEquals("请勾选承诺", ShadowToast.getTextOfLatestToast());

        agree(activity, model(activity));
        confirmAndSend(activity);
    }

    @Test
    public void carTypeChangePreselectsTheCurrentType() throws InterruptedException {
        ChangeDriverTypeActivity activity = start(ChangeDriverTypeActivity.class, new Intent().putExtra("driverType", "C2"));
        settle();
        activity.findViewById(R.id.btn_request).performClick();
        // On this screen the pledge is the first rule, checked before any car type has loaded.
        assertEquals("请勾选承诺", ShadowToast.getTextOfLatestToast());
        reply(model(activity).getDriveTypes(), Arrays.asList(item("11", "C1", "小型汽车"), item("12", "C2", "小型自动挡")));
        reply(model(activity).getBusinessTip(), "办理须知");
        idle();
        // The business tip reply is shown as-is in tv_tip.
        assertEquals("办理须知", ((TextView) activity.findViewById(R.id.tv_tip)).getText().toString());
        agree(activity, model(activity));
        activity.findViewById(R.id.btn_request).performClick();
        // The confirmation text starts with the chosen type's name. NEGATIVE closes it without
        // sending, so confirmAndSend can open it again and send.
        assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getText().toString().startsWith("变更车型：小型自动挡"));
        press(DialogInterface.BUTTON_NEGATIVE);
        confirmAndSend(activity);
    }

    @Test
    public void transferWaitsForTheCarTypes() throws InterruptedException {
        ChangeSchoolActivity activity = start(ChangeSchoolActivity.class, new Intent()
                .putExtra("orgId", "1").putExtra("driverSchool", "原驾校").putExtra("driverType", "C2"));
        settle();
        activity.findViewById(R.id.tv_school).performClick();
        // No car type has loaded, so the picker is started with a null keyword.
        pickSchool(activity, null, "新驾校");
        agree(activity, model(activity));
        // The car types have not loaded, so none is chosen.
        activity.findViewById(R.id.btn_request).performClick();
        assertEquals("请选择报考车型", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void carTypeChangeWaitsForTheCarTypes() throws InterruptedException {
        ChangeDriverTypeActivity activity = start(ChangeDriverTypeActivity.class, new Intent().putExtra("driverType", "C2"));
        settle();
        agree(activity, model(activity));
        // The car types have not loaded, so none is chosen.
        activity.findViewById(R.id.btn_request).performClick();
        assertEquals("请选择变更车型", ShadowToast.getTextOfLatestToast());
    }
}
