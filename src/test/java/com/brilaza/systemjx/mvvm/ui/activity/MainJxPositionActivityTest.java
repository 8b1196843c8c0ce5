/*
 * Drives the licence-progress screen under Robolectric. setUp signs in and starts the screen with
 * bizCode B1, then waits for the toast from its step request. It then pushes two lists into the
 * activity's MainJxViewModel: first the steps, then the sub-items of the current step. The first
 * test reads what those lists drew. The second feeds action details through getActionDetail, one
 * after another, to see what each kind of visit string does: open another screen, open a web page,
 * show a text dialog, offer a store, or close the screen.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import static com.brilaza.systemjx.mvvm.ui.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.ActionDetail;
import com.brilaza.systemjx.model.entity.ProgressListBean;
import com.brilaza.systemjx.mvvm.viewmodel.MainJxViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

/** The licence's progress, and what its action buttons open. */
@RunWith(RobolectricTestRunner.class)
public class MainJxPositionActivityTest {
    private MainJxPositionActivity activity;
    private MainJxViewModel model;

    /**
     * The varargs actions become itemActionVoList in the order given. With no actions the list is
     * empty.
     */
    private static ProgressListBean step(String id, String name, String status, ProgressListBean.ItemActionDtoListDTO... actions) {
        ProgressListBean step = new ProgressListBean();
        step.itemId = id;
        step.itemName = name;
        step.studyStatus = status;
        step.itemActionVoList = Arrays.asList(actions);
        return step;
    }

    /**
     * Every action built here has bizId "biz" and study status "1". Only the id and the button
     * text vary.
     */
    private static ProgressListBean.ItemActionDtoListDTO action(String id, String name) {
        ProgressListBean.ItemActionDtoListDTO action = new ProgressListBean.ItemActionDtoListDTO();
        action.id = id;
        action.bizId = "biz";
        action.actionName = name;
        action.studyStatus = "1";
        return action;
    }

    /**
     * Casts the found view to TextView. Only use it for ids whose views are text views, such as
     * the two host buttons.
     */
    private String hostText(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The action name is always the same, so the web page title can be checked against it. Only
     * the visit string changes which target the screen picks.
     */
    private void answer(String visit) {
        ActionDetail detail = new ActionDetail();
        detail.actionName = "办理指南";
        detail.actionVisit = visit;
        reply(model.getActionDetail(), detail);
    }

    @Before
    public void setUp() throws InterruptedException {
        signIn();
        activity = start(MainJxPositionActivity.class, new Intent().putExtra("bizCode", "B1"));
        // ViewModelProvider on the activity returns the instance scoped to that activity, so
        // values set on it reach the screen's own observers.
        model = new ViewModelProvider(activity).get(MainJxViewModel.class);
        // The steps are asked for; that request stops before it leaves the app.
        assertNotNull(awaitToast());
        settle();
        // Step b has status "1" and sits at index 1. The first test expects it to be the one shown
        // with its selection mark.
        model.progressList.setValue(Arrays.asList(step("a", "报名", "2"), step("b", "体检", "1"), step("c", "科目一", "0")));
        // The tests expect this second value in rv_position_info and the first one in rv_position,
        // so these two calls must stay in this order.
        model.progressList.setValue(Arrays.asList(step("b1", "体检预约", "1", action("x", "查体检点"), action("y", "上传报告"))));
    }

    @Test
    public void showsTheCurrentStepWithItsActions() throws InterruptedException {
        assertEquals("体检", ((TextView) row(activity, R.id.rv_position, 1).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.VISIBLE, row(activity, R.id.rv_position, 1).findViewById(R.id.iv_select).getVisibility());
        assertEquals("体检预约", ((TextView) row(activity, R.id.rv_position_info, 0).findViewById(R.id.tv_title)).getText().toString());
        // The sub-item's two actions fill btn_host and btn_host2 in list order.
        assertEquals("查体检点", hostText(R.id.btn_host));
        assertEquals("上传报告", hostText(R.id.btn_host2));
        // The test only expects a toast after the toolbar's right item is clicked.
        activity.findViewById(R.id.toolbar_right).performClick();
        assertNotNull(awaitToast());
    }

    @Test
    public void actionsOpenTheirTargets() {
        // After the click, each answer call delivers a new detail. Each assertion that follows
        // checks what one visit prefix leads to.
        activity.findViewById(R.id.btn_host).performClick();
        answer("app:jx?toTest");
        assertEquals(ChooseTestActivity.class.getName(), next(activity));
        answer("url:https://help.example/guide");
        // For a url: visit, the started intent carries a Map under "data". Its title is the action
        // name and its data is the text after the prefix.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("办理指南", ((Map<?, ?>) web.getSerializableExtra("data")).get("title"));
        assertEquals("https://help.example/guide", ((Map<?, ?>) web.getSerializableExtra("data")).get("data"));
        // For a text: visit, the text after the prefix becomes the message of the latest dialog.
        answer("text:请携带身份证");
        assertEquals("请携带身份证", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // This visit first shows a dialog. Pressing its positive button and idling lets the store
        // lookup finish before the toast is read.
        answer("app:jx?12123");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Without the 12123 app or a store, the screen says so.
        assertEquals("没有找到应用商城", ShadowToast.getTextOfLatestToast());
        // The toHost visit ends the screen instead of opening another one.
        answer("app:jx?toHost");
        assertTrue(activity.isFinishing());
    }
}
