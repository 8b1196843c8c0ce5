/*
 * Drives the check-point screen under Robolectric through three flows: opening it without an
 * application id and tapping a listed point, opening it with a businessApplyId extra and picking
 * and uploading a report photo, and pressing the drawer's OK before the area list has loaded. The
 * screen helpers signIn, located, start, settle, row, next, idle and awaitToast come in through
 * the static import of Screens, and school comes from ChooseSchoolActivityTest. Requests never
 * reach a server, so each flow checks the toast or dialog the screen shows for a failed request.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import static com.brilaza.systemjx.mvvm.ui.activity.ChooseSchoolActivityTest.school;
import static com.brilaza.systemjx.mvvm.ui.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.mvvm.viewmodel.ChangeSchoolViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/** Medical-check points near me, and uploading a report photo. */
@RunWith(RobolectricTestRunner.class)
public class ChooseTestActivityTest {

    @Before
    public void setUp() {
        // Runs before every test, so each screen opens with a user and a location already set.
        signIn();
        located(30.75, 120.75);
    }

    @Test
    public void listsCheckPointsAndOpensOneOnTheMap() throws InterruptedException {
        ChooseTestActivity activity = start(ChooseTestActivity.class, null);
        // Without a business the upload area stays hidden.
        assertEquals(View.GONE, ((View) activity.findViewById(R.id.btn_request).getParent()).getVisibility());
        // getHint returns a CharSequence, so it is turned into a String before the compare.
        assertEquals("输入关键字搜索体检点", ((TextView) activity.findViewById(R.id.et_search)).getHint().toString());
        // The area and point queries stop before they leave the app; the failure shows.
        assertNotNull(awaitToast());
        settle();
        // ViewModelProvider on the same activity returns the view model the screen already
        // observes, so setting its LiveData puts this single school into the list without any
        // request.
        new ViewModelProvider(activity).get(ChangeSchoolViewModel.class).schoolList
                .setValue(Collections.singletonList(school("6", "体检中心")));
        // Row 0 is the one school set above; the click must start MapSchoolActivity, whose name
        // next reads from the activity's started intents.
        row(activity, R.id.rv_list, 0).performClick();
        assertEquals(MapSchoolActivity.class.getName(), next(activity));
    }

    @Test
    public void reportPhotoIsPickedAndUploaded() throws Exception {
        // The businessApplyId extra b1 is what makes the upload area visible, unlike the first
        // test, which opens with no intent.
        ChooseTestActivity activity = start(ChooseTestActivity.class, new Intent().putExtra("businessApplyId", "b1"));
        settle();
        assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.btn_request).getParent()).getVisibility());
        // Pressing upload before a photo is chosen only toasts and sends nothing.
        activity.findViewById(R.id.btn_request).performClick();
        assertEquals("请先选择照片", ShadowToast.getTextOfLatestToast());

        // The camera permission is granted first so the tap on the image opens the picker rather
        // than a permission request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // All-files access granted, as the screen asks on Android 11 and later.
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                activity.getApplicationInfo().uid, activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        activity.findViewById(R.id.iv_test_img).performClick();
        // The picker is started for a result with request code 153 inside a chooser; this same
        // IntentForResult is used below to deliver the photo back.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(153, picker.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());

        // A real 40 by 40 JPEG in the cache dir gives the screen a file it can decode, and its
        // file Uri is returned as the picker's data.
        File photo = new File(activity.getCacheDir(), "report.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The photo's upload stops before it leaves the app; the screen shows the failure.
        TextView title = null;
        // Polls up to 100 times, 50 ms apart, about five seconds, because the upload's failure
        // comes back from a background thread; idle then runs its main-thread callback and the
        // alert title is read from the latest dialog.
        for (int i = 0; i < 100 && title == null; i++) {
            Thread.sleep(50);
            idle();
            title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        }
        assertEquals("提示", title.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_test_img_close).getVisibility());
    }

    @Test
    public void drawerOkBeforeTheAreasLoadSearchesAgain() throws InterruptedException {
        ChooseTestActivity activity = start(ChooseTestActivity.class, null);
        settle();
        // The area list did not load, so the drawer's tab has no options.
        activity.findViewById(R.id.btn_ok).performClick();
        assertNotNull(awaitToast());
    }
}
