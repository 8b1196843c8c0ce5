package com.brilaza.twohour.mvvm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.widget.ImageView;

import com.brilaza.twohour.Bt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import res.ViewIds;

/** Screens nothing opens: BT-13 (the older face shot) and BT-33 (the server addresses). */
@RunWith(RobolectricTestRunner.class)
public class UnreachedScreensTest {

    @Test
    public void theOlderFaceShotShowsItsTipAndHoldsBack() {
        Bt.storeUser(Bt.ALL_MODULES);
        FaceDetectActivity shot = Robolectric.buildActivity(FaceDetectActivity.class).setup().get();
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
