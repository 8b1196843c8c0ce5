/*
 * Tests rating the school. The items are pushed into MarkScoreViewModel. Submit refuses to go on
 * until every item has a mark, naming the first unrated one with its number. Once all are rated,
 * submit starts a face check for a result. A passed check sends the marks, and a successful reply
 * closes the screen. One test swaps the view model's service for a counting proxy to show a passed
 * check sends exactly once. Another shows that a failed send leaves the screen open.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import static com.brilaza.systemjx.mvvm.ui.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.api.service.CommonService;
import com.brilaza.systemjx.model.entity.MarkScoreBean;
import com.brilaza.systemjx.mvvm.viewmodel.MarkScoreViewModel;
import com.edu.common.model.entity.BaseResp;

import io.reactivex.rxjava3.core.Single;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;

/** Rating the school, item by item, behind a face check. */
@RunWith(RobolectricTestRunner.class)
public class MarkScoreActivityTest {

    /**
     * Leaves mark at its default, which the first test shows the screen treats as not yet rated.
     */
    private static MarkScoreBean item(String id, String desc) {
        MarkScoreBean item = new MarkScoreBean();
        item.id = id;
        item.itemDesc = desc;
        return item;
    }

    @Test
    public void everyItemIsRatedBeforeTheFaceCheck() {
        signIn();
        MarkScoreActivity activity = start(MarkScoreActivity.class, null);
        MarkScoreViewModel model = new ViewModelProvider(activity).get(MarkScoreViewModel.class);
        // The items are asked for; here they arrive as the server's reply.
        model.getScoreList().setValue(Arrays.asList(item("1", "教学质量"), item("2", "服务态度")));
        // Titles are numbered from 1 in list order, so item "1" shows as "1、" plus its
        // description.
        assertEquals("1、教学质量", ((TextView) row(activity, R.id.rv_list, 0).findViewById(R.id.tv_title)).getText().toString());
        ((RadioButton) row(activity, R.id.rv_list, 0).findViewById(R.id.rb_satisfied)).setChecked(true);
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择【2、服务态度】", ShadowToast.getTextOfLatestToast());

        ((RadioButton) row(activity, R.id.rv_list, 1).findViewById(R.id.rb_not_satisfied)).setChecked(true);
        // The toasts are reset so the null check proves a complete submission shows no prompt.
        ShadowToast.reset();
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult face = shadowOf(activity).getNextStartedActivityForResult();
        // The face check is the safety-education part's /2h/faceDetect screen.
        assertTrue(face.intent.getComponent().getClassName().endsWith("FaceDetectActivity4"));
        // A passed check sends the marks (a request that stops before it leaves the app); the
        // server's answer closes the screen.
        activity.onActivityResult(0, Activity.RESULT_OK, new Intent());
        BaseResp done = new BaseResp();
        done.success = true;
        // A success reply on getResultState is what shows the toast and finishes the screen.
        model.getResultState().setValue(done);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPassedFaceCheckSendsTheMarksOnce() throws Exception {
        signIn();
        MarkScoreActivity activity = start(MarkScoreActivity.class, null);
        MarkScoreViewModel model = new ViewModelProvider(activity).get(MarkScoreViewModel.class);
        // Counts what the screen sends from here on.
        int[] sent = {0};
        // Reflection replaces the view model's private service with a dynamic proxy of
        // CommonService. Every call on it, whatever the method, increments the count and returns
        // Single.never(), so no request ever completes.
        Field service = MarkScoreViewModel.class.getDeclaredField("service");
        service.setAccessible(true);
        service.set(model, Proxy.newProxyInstance(CommonService.class.getClassLoader(), new Class<?>[]{CommonService.class},
                (proxy, method, args) -> {
                    sent[0]++;
                    return Single.never();
                }));
        MarkScoreBean rated = item("1", "教学质量");
        // With its single item rated, submit goes straight to the face check.
        rated.mark = 1;
        model.getScoreList().setValue(Arrays.asList(rated));
        activity.findViewById(R.id.btn_submit).performClick();
        ShadowActivity.IntentForResult face = shadowOf(activity).getNextStartedActivityForResult();
        // receiveResult delivers the result through the activity's normal result path, as a
        // returning face screen would.
        shadowOf(activity).receiveResult(face.intent, Activity.RESULT_OK, new Intent());
        // The proxy counts calls to every method, so 1 means the whole flow made exactly one
        // service call.
        assertEquals(1, sent[0]);
    }

    @Test
    public void marksThatCannotBeSentSaySo() throws InterruptedException {
        signIn();
        MarkScoreActivity activity = start(MarkScoreActivity.class, null);
        MarkScoreBean rated = item("1", "教学质量");
        rated.mark = 1;
        new ViewModelProvider(activity).get(MarkScoreViewModel.class).getScoreList().setValue(Arrays.asList(rated));
        activity.findViewById(R.id.btn_submit).performClick();
        ShadowActivity.IntentForResult face = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(face.intent, Activity.RESULT_OK, new Intent());
        // The marks stop before they leave the app; the failure is shown and the screen stays.
        assertNotNull(awaitToast());
        assertFalse(activity.isFinishing());
    }
}
