/*
 * Checks the registration screen: which fields it has and the order in which submit validates the
 * ID number, the phone and the city. Once the form is valid the registration request runs, ends in
 * a toast, and the screen closes. The service link opens the service page.
 */
package com.brilaza.twohour.mvvm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Spinner;

import com.brilaza.systemjx.OnScreen;
import com.brilaza.systemjx.R;
import com.brilaza.twohour.Bt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import res.ViewIds;

/** Registration and its rules; customer service through its service link. */
@RunWith(RobolectricTestRunner.class)
public class RegActivityTest {

    @Test
    public void registrationNeedsIdPhoneAndCityThenGoesToItsRequest() throws Exception {
        RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
        OnScreen.assertShown(reg.findViewById(ViewIds.editIdCard), reg.findViewById(ViewIds.editPhone),
                reg.findViewById(ViewIds.spinnerCarType), reg.findViewById(ViewIds.spinnerCity),
                reg.findViewById(ViewIds.btnRegister), reg.findViewById(ViewIds.textServer));
        // Field ids from other registration layouts that must not be in this window.
        OnScreen.assertAbsent(reg.getWindow().getDecorView(), R.id.ed_name, R.id.sp_id_type, R.id.edPhoneNo,
                R.id.btn_submit, R.id.tv_server, R.id.et_name, R.id.atv_cert_type, R.id.cb_agree, R.id.server_link);
        reg.findViewById(ViewIds.btnRegister).performClick();
        // With an empty form, the ID number is checked first.
        assertEquals("请输入正确的证件号码", ShadowToast.getTextOfLatestToast());
        ((EditText) reg.findViewById(ViewIds.editIdCard)).setText("330402199001011234");
        reg.findViewById(ViewIds.btnRegister).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) reg.findViewById(ViewIds.editPhone)).setText("13800000000");
        // The licence class has a first choice; the city starts on its prompt.
        reg.findViewById(ViewIds.btnRegister).performClick();
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());

        ((Spinner) reg.findViewById(ViewIds.spinnerCity)).setSelection(6);
        // Toasts are reset so the awaited toast can only come from the registration request.
        ShadowToast.reset();
        reg.findViewById(ViewIds.btnRegister).performClick();
        // The request stops in the app: its error shows and the screen closes.
        assertNotNull(Bt.awaitToast());
        assertTrue(reg.isFinishing());
    }

    @Test
    public void theServiceLinkOpensTheServicePage() {
        RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
        reg.findViewById(ViewIds.textServer).performClick();
        assertEquals(ServerActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
    }
}
