package com.brilaza.twohour.mvvm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.widget.ImageView;

import com.brilaza.systemjx.OnScreen;
import com.brilaza.systemjx.R;
import com.brilaza.twohour.Bt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
        OnScreen.assertAbsent(shot.getWindow().getDecorView(), R.id.ll_root, R.id.root, R.id.mask_view,
                R.id.texture_preview, R.id.preview_view);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertNotNull(((ImageView) tip.findViewById(ViewIds.tip_img)).getDrawable());
        shot.onBackPressed();
        assertFalse(shot.isFinishing());
    }

    @Test
    public void initPrefillsBothServerAddresses() {
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        assertEquals("http://server.example:7081/twohour/api/appnative/", Bt.text(init, ViewIds.editNativePath));
        assertEquals("http://server.example:7081/twohour/api/appweb/", Bt.text(init, ViewIds.editWebPath));
    }
}
