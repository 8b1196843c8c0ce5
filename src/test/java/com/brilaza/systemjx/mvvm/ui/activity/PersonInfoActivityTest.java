/*
 * Tests the personal info screen. The info request never completes, so the test first checks the
 * rows that work without data: the phone row refuses, and the avatar row opens
 * ChangeIdPhotoActivity. It then pushes user info into PersonInfoViewModel and checks the name,
 * sex, masked phone, the stored id type, and that the phone row now opens CheckUserPhoneActivity.
 * Two more tests check the name dialog's input filter and empty check, and picking a sex from the
 * list dialog.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import static com.brilaza.systemjx.mvvm.ui.activity.AccountTestSupport.awaitToast;
import static com.brilaza.systemjx.mvvm.ui.activity.AccountTestSupport.idle;
import static com.brilaza.systemjx.mvvm.ui.activity.AccountTestSupport.latestToast;
import static com.brilaza.systemjx.mvvm.ui.activity.AccountTestSupport.nextStarted;
import static com.brilaza.systemjx.mvvm.ui.activity.AccountTestSupport.storeUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.MyUserInfo;
import com.brilaza.systemjx.mvvm.viewmodel.PersonInfoViewModel;
import com.edu.common.model.entity.Resp;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import util.SpUtils;

/** Personal info, editing name and sex, and the photo and phone rows. */
@RunWith(RobolectricTestRunner.class)
public class PersonInfoActivityTest {
    private PersonInfoActivity activity;

    @Before
    public void open() {
        storeUser();
        activity = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
    }

    /**
     * Clicks the parent of the given view, the row container that handles the tap, then idles so
     * the result of the click has run.
     */
    private void clickRow(int id) {
        ((View) activity.findViewById(id).getParent()).performClick();
        idle();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void infoIsShownMaskedAndRowsOpenTheirScreens() {
        // The info request stops before it leaves the app, so no phone is known yet.
        clickRow(R.id.tvPhone);
        assertEquals("还未获取到手机号，请稍后再试", latestToast());
        activity.findViewById(R.id.ll_avatar).performClick();
        assertEquals(ChangeIdPhotoActivity.class.getName(), nextStarted(activity));

        // Gson reads the single-quoted keys leniently. Sex '2' should show as 女. The phone keeps
        // its first 3 and last 4 digits: 13812345678 becomes 138****5678.
        MyUserInfo info = new Gson().fromJson(
                "{studentName:'张三',linkPhone:'13812345678',sex:'2',idNumberType:'1'}", MyUserInfo.class);
        Resp<MyUserInfo> reply = new Resp<>();
        reply.success = true;
        reply.data = info;
        PersonInfoViewModel viewModel = new ViewModelProvider(activity).get(PersonInfoViewModel.class);
        ((MutableLiveData<Resp<MyUserInfo>>) viewModel.getUserInfo()).setValue(reply);
        assertEquals("张三", ((TextView) activity.findViewById(R.id.tv_person_name)).getText().toString());
        assertEquals("女", ((TextView) activity.findViewById(R.id.tv_person_sex)).getText().toString());
        assertEquals("138****5678", ((TextView) activity.findViewById(R.id.tvPhone)).getText().toString());
        // The id type from the reply should also be saved to SpUtils.
        assertEquals("1", SpUtils.getInstance().getString("idNumberType"));

        clickRow(R.id.tvPhone);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckUserPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13812345678", next.getStringExtra("phone"));
    }

    @Test
    public void nameIsFilteredAndMustNotBeBlank() {
        clickRow(R.id.tv_person_name);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) shadowOf(dialog).getView();
        // The filter drops the space and "!" and keeps the Chinese letters, "a" and "1": "张 三!a1"
        // becomes "张三a1".
        name.setText("张 三!a1");
        assertEquals("张三a1", name.getText().toString());
        // An empty name must be refused with a toast when the positive button is pressed.
        name.setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("请输入真实姓名", latestToast());
    }

    @Test
    public void sexIsPickedFromTheList() throws InterruptedException {
        clickRow(R.id.tv_person_sex);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.rv_list);
        // A measure spec of 0 is UNSPECIFIED with size 0. The layout at 320x400 is what creates
        // the rows. Row 1 is 女.
        list.measure(0, 0);
        list.layout(0, 0, 320, 400);
        assertEquals("女", ((TextView) list.getChildAt(1).findViewById(R.id.tv_text)).getText().toString());
        // Picking sends the update and closes the list; the update stops before it leaves the app,
        // and its failure is shown.
        ShadowToast.reset();
        list.getChildAt(1).performClick();
        // The dialog must close on the pick, before the update's failure toast arrives.
        assertFalse(dialog.isShowing());
        assertNotNull(awaitToast());
    }
}
