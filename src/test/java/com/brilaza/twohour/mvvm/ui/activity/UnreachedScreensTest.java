/*
 * Robolectric tests that build FaceDetectActivity and InitActivity and check what they show. The
 * face-shot tests prepare a user with every module and set the activity up. They then drive it
 * through its tip dialog, the main looper's clock and the LiveData results of FaceDetectViewModel.
 * The init test only reads the two address fields after setup.
 */
package com.brilaza.twohour.mvvm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.brilaza.systemjx.OnScreen;
import com.brilaza.systemjx.R;
import com.brilaza.twohour.Bt;
import com.brilaza.twohour.mvvm.model.entity.FaceDetect;
import com.brilaza.twohour.mvvm.model.entity.Resp;
import com.brilaza.twohour.mvvm.viewmodel.FaceDetectViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import res.ViewIds;

/** Screens nothing opens: the older face shot and the server addresses. */
@RunWith(RobolectricTestRunner.class)
public class UnreachedScreensTest {

    @Test
    public void theOlderFaceShotShowsItsTipAndHoldsBack() {
        Bt.storeUser(Bt.ALL_MODULES);
        FaceDetectActivity shot = Robolectric.buildActivity(FaceDetectActivity.class).setup().get();
        // The start button stays hidden behind the tip; the preview shows under the toolbar.
        OnScreen.assertShown(shot.findViewById(R.id.toolbar), shot.findViewById(R.id.camera_preview));
        // The whole decor view is searched rather than one container, so none of these ids may
        // appear anywhere in the activity's window.
        OnScreen.assertAbsent(shot.getWindow().getDecorView(), R.id.ll_root, R.id.root, R.id.mask_view,
                R.id.texture_preview, R.id.preview_view);
        // Setup alone has opened the tip dialog, because no click has happened yet, so it is the
        // latest dialog Robolectric recorded.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertNotNull(((ImageView) tip.findViewById(ViewIds.tip_img)).getDrawable());
        // Back while the tip is up must not close the screen, so isFinishing stays false.
        shot.onBackPressed();
        assertFalse(shot.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anOrdinaryFailedCheckOrSaveBringsBackTheStartAndAFullCountdown() {
        Bt.storeUser(Bt.ALL_MODULES);
        FaceDetectActivity shot = Robolectric.buildActivity(FaceDetectActivity.class).setup().get();
        // Confirming the tip starts the countdown that leads to the shot.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btn_confirm).performClick();
        // The countdown runs out and the shot is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        // The activity is passed as the owner, so ViewModelProvider returns the instance the
        // screen already observes rather than a new one.
        FaceDetectViewModel viewModel = new ViewModelProvider(shot).get(FaceDetectViewModel.class);
        // A failed face-check reply is built by hand and pushed through the LiveData; setValue on
        // the main thread reaches active observers at once.
        Resp<FaceDetect> failed = new Resp<>();
        failed.resCode = "face_mismatch";
        failed.resMsg = "人脸不匹配";
        ((MutableLiveData<Resp<FaceDetect>>) viewModel.getFaceDetectResult()).setValue(failed);
        // A failure with an ordinary code such as face_mismatch has to bring the start button
        // back.
        assertEquals(View.VISIBLE, shot.findViewById(ViewIds.start_btn).getVisibility());

        shot.findViewById(ViewIds.start_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btn_confirm).performClick();
        // After one second of the restarted countdown the text reads "capture in 6 seconds", which
        // shows the countdown began again at full length rather than resuming.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("6秒后开始抓拍", Bt.text(shot, ViewIds.countdown_text));

        // A study time the server does not save brings the start button back too.
        Resp<String> notSaved = new Resp<>();
        // The save result has its own LiveData, typed String rather than FaceDetect, and its
        // failure must also restore the start button.
        notSaved.resCode = "save_failed";
        notSaved.resMsg = "保存失败";
        ((MutableLiveData<Resp<String>>) viewModel.getStudyTimesResult()).setValue(notSaved);
        assertEquals(View.VISIBLE, shot.findViewById(ViewIds.start_btn).getVisibility());
    }

    @Test
    public void initPrefillsBothServerAddresses() {
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        // Setup alone fills both fields with the full native and web base addresses.
        assertEquals("http://server.example:7081/twohour/api/appnative/", Bt.text(init, ViewIds.editNativePath));
        assertEquals("http://server.example:7081/twohour/api/appweb/", Bt.text(init, ViewIds.editWebPath));
    }
}
