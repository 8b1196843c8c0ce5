/*
 * Tests the bill list. setUp signs in and stores an id number and an id type. withBills starts the
 * screen, checks the empty view, and pushes bills into OrderViewModel. The tests then check each
 * bill's row. They check that a type "2" bill asks for confirmation and then opens
 * LoginFaceDetectActivity with the stored id number. They also check that with id type "1" the
 * confirm button waits for a certify id from getVerifyResult instead of starting a screen.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import static com.brilaza.systemjx.mvvm.ui.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.OrderBean;
import com.brilaza.systemjx.mvvm.viewmodel.OrderViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import util.SpUtils;

/** My bills, and confirming one after a face check. */
@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

    /**
     * The id type stored here is "2". The ZIM test overwrites it with "1" before its screen
     * starts.
     */
    @Before
    public void setUp() {
        signIn();
        SpUtils.getInstance().putString("idNumber", "330402199001011234");
        SpUtils.getInstance().putString("idNumberType", "2");
    }

    /**
     * Every bill has the same amount, date and type description. The bill number is "B" plus the
     * id, so id "1" shows as "账单编号：B1".
     */
    private static OrderBean bill(String id, String type, int status) {
        OrderBean bill = new OrderBean();
        bill.id = id;
        bill.billNumber = "B" + id;
        bill.billType = type;
        bill.billTypeDesc = "培训费";
        bill.billStatus = status;
        bill.payAmount = "300";
        bill.billDate = "2026-12-01";
        return bill;
    }

    /**
     * Checks that the empty view is visible before any bill arrives, so a later GONE shows the
     * pushed bills replaced it.
     */
    private static OrderListActivity withBills(OrderBean... bills) {
        // The bill request goes out and stops before it leaves the app; no bill arrives.
        OrderListActivity activity = start(OrderListActivity.class, null);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_empty).getVisibility());
        new ViewModelProvider(activity).get(OrderViewModel.class).getOrderList().setValue(Arrays.asList(bills));
        return activity;
    }

    @Test
    public void listsBillsWithTheirState() {
        OrderListActivity activity = withBills(bill("1", "1", 0), bill("2", "1", 1));
        assertEquals(View.GONE, activity.findViewById(R.id.v_empty).getVisibility());
        View unpaid = row(activity, R.id.rv_list, 0);
        assertEquals("账单编号：B1", ((TextView) unpaid.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("待支付", ((TextView) unpaid.findViewById(R.id.tv_state)).getText().toString());
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.btn_ok).getVisibility());
        // Status 0 shows as unpaid with the confirm button visible. Status 1 hides the button.
        assertEquals(View.GONE, row(activity, R.id.rv_list, 1).findViewById(R.id.btn_ok).getVisibility());
    }

    @Test
    public void transferBillAsksFirstThenChecksTheFace() throws InterruptedException {
        // A bill of type "2" must show a warning mentioning 30% before the face check starts.
        OrderListActivity activity = withBills(bill("5", "2", 0));
        row(activity, R.id.rv_list, 0).findViewById(R.id.btn_ok).performClick();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) warning.findViewById(android.R.id.message)).getText().toString().contains("30%"));
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult face = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginFaceDetectActivity.class.getName(), face.intent.getComponent().getClassName());
        // The face screen receives the stored id number under "data".
        assertEquals("330402199001011234", face.intent.getStringExtra("data"));
        // A passed face check confirms the bill; that request stops before it leaves the app,
        // and its failure is shown.
        ShadowToast.reset();
        // A null data intent is passed with RESULT_OK.
        shadowOf(activity).receiveResult(face.intent, Activity.RESULT_OK, null);
        assertTrue(!activity.isFinishing());
        assertNotNull(awaitToast());
    }

    @Test
    public void idCardHoldersAreVerifiedThroughZim() {
        // Set before the screen starts, so this screen sees id type "1".
        SpUtils.getInstance().putString("idNumberType", "1");
        OrderListActivity activity = withBills(bill("6", "1", 0));
        OrderViewModel model = new ViewModelProvider(activity).get(OrderViewModel.class);
        row(activity, R.id.rv_list, 0).findViewById(R.id.btn_ok).performClick();
        // The verification is started on the server; its reply carries the certify id.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // reply delivers the certify id on the view model's live data, which sets off the ZIM
        // check.
        reply(model.getVerifyResult(), "certify-1");
        // The ZIM stand-in answers that the face is not verified.
        assertEquals("刷脸失败", ShadowToast.getTextOfLatestToast());
    }
}
