/*
 * Each call to show builds a new popup: a white, six-column RecyclerView grid that
 * QuestionsPopAdapater fills from the topic list, with the caller's click listener attached. The
 * popup appears full width below the anchor and is as tall as its content. dismiss closes only the
 * popup made by the latest show.
 */
package dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.edu.twohour.model.entity.Topic;
import com.edu.twohour.mvvm.ui.adapter.QuestionsPopAdapater;

import java.util.List;

/**
 * The exam's answer card: a numbered grid of the topics (right, wrong or unanswered) dropped
 * below an anchor view; tapping a number reports its position.
 */
public class AnswerCardDialog {
    private final Context context;
    /**
     * Null until show runs, so calling dismiss before show does nothing.
     */
    private PopupWindow popupWindow;

    public AnswerCardDialog(Context context) {
        this.context = context;
    }

    public void show(View anchor, List<Topic> topics, QuestionsPopAdapater.OnQuestionItemClickListener listener) {
        RecyclerView grid = new RecyclerView(context);
        grid.setLayoutManager(new GridLayoutManager(context, 6));
        QuestionsPopAdapater adapter = new QuestionsPopAdapater(topics);
        adapter.setItemClickListener(listener);
        grid.setAdapter(adapter);
        grid.setBackgroundColor(Color.WHITE);
        // focusable is true, so the back key closes the popup and it takes input focus while open.
        popupWindow = new PopupWindow(grid, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Setting a background drawable lets taps outside the popup dismiss it on older Android
        // versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
