/*
 * Covers the help screens: the FAQ list with its search filter and its links to online chat and
 * the suggestion form, the suggestion form's content limit and photo upload, and the appeal form's
 * field checks. Each screen is started directly after a user is stored. Responses are posted to
 * the screen's own view model, taken through ViewModelProvider, so the screen reacts as its
 * request's answer would make it. Toasts are reset before a click, so the latest toast belongs to
 * that click.
 */
package com.edu.twohour.mvvm.ui.activity;

import static com.edu.twohour.EduApp.next;
import static com.edu.twohour.EduApp.ok;
import static com.edu.twohour.EduApp.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaza.systemjx.OnScreen;
import com.brilaza.systemjx.R;
import com.edu.common.model.entity.Item;
import com.edu.common.ui.activity.MyWebActivity2;
import com.edu.twohour.EduApp;
import com.edu.twohour.model.entity.FeedbackQuestions;
import com.edu.twohour.mvvm.viewmodel.AppealViewModel;
import com.edu.twohour.mvvm.viewmodel.FeedbackViewModel;
import com.edu.twohour.mvvm.viewmodel.SuggestionViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import res.ViewIds;

/** FAQ with search and online chat, suggestions, cheating appeal. */
@RunWith(RobolectricTestRunner.class)
public class SupportScreensTest {

    @Before
    public void user() {
        EduApp.storeUser();
    }

    /**
     * Builds one FAQ entry from its question and answer text.
     */
    private static FeedbackQuestions question(String ask, String answer) {
        FeedbackQuestions q = new FeedbackQuestions();
        q.ask = ask;
        q.answer = answer;
        return q;
    }

    @Test
    public void faqSearchAndOnlineChat() {
        // The FAQ request stops in the app; its error path shows nothing, so the list stays empty.
        FeedbackActivity faq = EduApp.start(FeedbackActivity.class, new Intent());
        // The two posted entries fill the list; both show until the search narrows them.
        post(new ViewModelProvider(faq).get(FeedbackViewModel.class).getQuestions(),
                ok(Arrays.asList(question("如何学习", "点击课程"), question("如何考试", "学完后考试"))));
        RecyclerView list = faq.findViewById(ViewIds.questionList);
        OnScreen.assertShown(faq.findViewById(ViewIds.toolbar), faq.findViewById(ViewIds.searchInput), list,
                faq.findViewById(ViewIds.onlineFeedbackButton), faq.findViewById(ViewIds.suggestionButton));
        // These R ids must not be found anywhere in the window.
        OnScreen.assertAbsent(faq.getWindow().getDecorView(), R.id.ed_message, R.id.rv_img, R.id.btn_ok);
        assertEquals(2, list.getAdapter().getItemCount());
        ((EditText) faq.findViewById(ViewIds.searchInput)).setText("考试");
        // Setting the search text alone filters the list, with no submit. 考试 occurs only in the
        // second entry, in both its question and its answer, so the count drops from 2 to 1.
        assertEquals(1, list.getAdapter().getItemCount());

        // Online feedback opens MyWebActivity2 with a serializable map extra. The page titles
        // itself 问题反馈 and loads the map's "data" value as its URL.
        faq.findViewById(ViewIds.onlineFeedbackButton).performClick();
        Intent chat = next(faq);
        assertEquals(MyWebActivity2.class.getName(), chat.getComponent().getClassName());
        MyWebActivity2 page = EduApp.start(MyWebActivity2.class, chat);
        assertEquals("问题反馈", ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(((Map<?, ?>) chat.getSerializableExtra("data")).get("data"),
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        // The suggestion button starts SuggestionActivity.
        faq.findViewById(ViewIds.suggestionButton).performClick();
        assertEquals(SuggestionActivity.class.getName(), next(faq).getComponent().getClassName());
    }

    @Test
    public void suggestionChecksLimitsAndUpload() throws InterruptedException {
        SuggestionActivity form = EduApp.start(SuggestionActivity.class, new Intent());
        SuggestionViewModel model = new ViewModelProvider(form).get(SuggestionViewModel.class);
        // A single category, with id "3", posted as the answer to the items request.
        Item kind = new Item();
        kind.id = "3";
        kind.text = "学习问题";
        post(model.getItemsResult(), ok(Collections.singletonList(kind)));
        // The contact field is already filled when the form opens, before anything is typed.
        assertEquals("13800001111", ((TextView) form.findViewById(ViewIds.et_contact)).getText().toString());
        // Setting 300 such characters at once is accepted in full. The append that follows is the
        // input that meets the limit.
        EditText content = form.findViewById(ViewIds.et_content);
        char[] han = new char[300];
        Arrays.fill(han, '中');
        content.setText(new String(han));
        content.append("a");
        // Each Han character weighs two against the 600 limit, so the extra letter is refused.
        assertEquals(300, content.length());
        ShadowToast.reset();
        // Submitting with content but without a photo is refused, with the photo-empty toast.
        form.findViewById(ViewIds.btn_submit).performClick();
        assertEquals("照片不能为空", ShadowToast.getTextOfLatestToast());
        // A picked image goes to its upload request, which stops in the app.
        ShadowToast.reset();
        // The picker result is delivered by calling onActivityResult directly, with request code
        // 10, RESULT_OK and a content URI as the picked data.
        form.onActivityResult(10, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/1")));
        assertNotNull(EduApp.awaitToast());
        // After the upload path is posted as the upload result, submit is tried again and is
        // expected to raise a toast.
        post(model.getUploadResult(), ok("safety/1.jpg"));
        ShadowToast.reset();
        form.findViewById(ViewIds.btn_submit).performClick();
        assertNotNull(EduApp.awaitToast());
    }

    @Test
    public void appealChecksInOrderThenSubmits() throws InterruptedException {
        AppealActivity appeal = EduApp.start(AppealActivity.class, new Intent());
        ShadowToast.reset();
        // With every field empty, the first check is on the description.
        appeal.findViewById(ViewIds.submitButton).performClick();
        assertEquals("请输入处理描述", ShadowToast.getTextOfLatestToast());
        // In each round fields[i] is filled, and the toast expected is next[i], the prompt for the
        // field after it. Together the rounds prove the order: description, school name, school
        // phone, coach name, then coach phone.
        int[] fields = {ViewIds.descriptionInput, ViewIds.schoolNameInput, ViewIds.schoolPhoneInput, ViewIds.coachNameInput};
        String[] next = {"请输入驾校名称", "请输入驾校电话", "请输入教练名称", "请输入教练电话"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) appeal.findViewById(fields[i])).setText("x");
            appeal.findViewById(ViewIds.submitButton).performClick();
            assertEquals(next[i], ShadowToast.getTextOfLatestToast());
        }
        ((EditText) appeal.findViewById(ViewIds.coachPhoneInput)).setText("1");
        // A one-digit coach phone is enough for submit to go on to its request, which ends in a
        // toast.
        ShadowToast.reset();
        appeal.findViewById(ViewIds.submitButton).performClick();
        assertNotNull(EduApp.awaitToast());
        // An empty successful response raises a dialog, and its positive button finishes the
        // screen.
        post(new ViewModelProvider(appeal).get(AppealViewModel.class).getResultLiveData(), ok(null));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EduApp.idle();
        assertTrue(appeal.isFinishing());
    }
}
