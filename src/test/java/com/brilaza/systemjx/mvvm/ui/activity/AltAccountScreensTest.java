/*
 * Drives two account screens under Robolectric through the helpers in AccountTestSupport. Each
 * test builds an activity and first waits for the toast that appears right after setup. It then
 * clicks buttons and types into fields, checking the latest toast or the next started screen after
 * each step. The login test goes through its checks in order: submit, code request without and
 * with an ID number, then the register link. The registration test fills the form, shows that a
 * missing photo blocks submission, then returns a camera result so the submission goes out.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import static com.brilaza.systemjx.mvvm.ui.activity.AccountTestSupport.awaitToast;
import static com.brilaza.systemjx.mvvm.ui.activity.AccountTestSupport.click;
import static com.brilaza.systemjx.mvvm.ui.activity.AccountTestSupport.idle;
import static com.brilaza.systemjx.mvvm.ui.activity.AccountTestSupport.latestToast;
import static com.brilaza.systemjx.mvvm.ui.activity.AccountTestSupport.nextStarted;
import static com.brilaza.systemjx.mvvm.ui.activity.AccountTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The older login and registration screens that nothing opens. */
@RunWith(RobolectricTestRunner.class)
public class AltAccountScreensTest {

    @Test
    public void wechatCodeLoginChecksThenAsksForTheCode() throws InterruptedException {
        LoginActivity2 activity = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        // A toast appears as soon as the screen is set up, so the test waits for it before any
        // click; otherwise it could be taken for one of the messages checked below.
        assertNotNull(awaitToast());
        click(activity, R.id.btn_submit);
        assertEquals("证件类型不能为空", latestToast());
        // Asking for a code before any ID number is typed is refused with the screen's own ID
        // prompt string.
        click(activity, R.id.btnCode);
        assertEquals(activity.getString(R.string.login_input_id), latestToast());
        type(activity, R.id.edIdNo, "330402199001011234");
        // Toasts are cleared so that the awaitToast below can only be satisfied by a toast raised
        // by this second code request.
        ShadowToast.reset();
        click(activity, R.id.btnCode);
        assertNotNull(awaitToast());
        click(activity, R.id.btn_register);
        // The register link opens RegActivity, not RegActivity2.
        assertEquals(RegActivity.class.getName(), nextStarted(activity));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void registrationWithPhotoNeedsThePhotoThenSends() throws InterruptedException {
        RegActivity2 activity = Robolectric.buildActivity(RegActivity2.class).setup().get();
        assertNotNull(awaitToast());
        Item item = new Item();
        item.id = "2";
        item.code = "2";
        item.text = "护照";
        ((ArrayAdapter<Item>) ((Spinner) activity.findViewById(R.id.sp_id_type)).getAdapter()).add(item);
        idle();
        type(activity, R.id.ed_name, "张三");
        type(activity, R.id.edIdNo, "E12345678");
        type(activity, R.id.edPhoneNo, "13812345678");
        click(activity, R.id.btn_submit);
        assertEquals("请拍摄身份证证件正面图片", latestToast());

        // The card image starts CheckIdCardCameraActivity for a result, and the test answers with
        // RESULT_OK and a "path" extra, as that screen would return it.
        click(activity, R.id.iv_idcard);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CheckIdCardCameraActivity.class.getName(), camera.getComponent().getClassName());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("path", "id/2.jpg"));
        ShadowToast.reset();
        click(activity, R.id.btn_submit);
        assertNotNull(awaitToast());
    }
}
