package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.edu.twohour.model.entity.Topic;

import java.util.List;

/**
 * The exam's answer card: one numbered item per topic; picking one hands its position back.
 * Minimal, only so that issue 7's learning screens compile beside issue 6's; issue 7's version replaces it.
 */
public class AnswerCardDialog {
    private final Context context;
    private AlertDialog dialog;

    public AnswerCardDialog(Context context) {
        this.context = context;
    }

    public void show(View anchor, List<Topic> topics, OnItemClick listener) {
        String[] items = new String[topics.size()];
        for (int i = 0; i < items.length; i++) items[i] = String.valueOf(i + 1);
        dialog = new AlertDialog.Builder(context).setItems(items, (d, which) -> listener.onClick(which)).show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    public interface OnItemClick {
        void onClick(int position);
    }
}
