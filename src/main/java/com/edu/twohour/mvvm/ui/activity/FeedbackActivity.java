/*
 * Shows a searchable list of feedback questions, plus buttons that open an online chat page in a
 * web screen or a suggestion form. onCreate wires the views, observes the view model's question
 * response and then asks it to fetch. onQuestionsLoaded copies a successful result into questions,
 * and applyFilter rebuilds filteredQuestions from it on each keystroke. The adapter is built over
 * filteredQuestions itself, so that list is cleared and refilled in place rather than replaced; a
 * new list object would never reach the adapter.
 */
package com.edu.twohour.mvvm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import res.LayoutIds;
import res.ViewIds;

import com.edu.common.model.entity.Resp;
import com.edu.common.ui.activity.MyWebActivity2;
import com.edu.twohour.model.entity.FeedbackQuestions;
import com.edu.twohour.mvvm.ui.adapter.FeedbackQuestionAdapter;
import com.edu.twohour.mvvm.viewmodel.FeedbackViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import utils.ToastUtils;

public class FeedbackActivity extends AppCompatActivity {
    private FeedbackViewModel viewModel;
    private RecyclerView recyclerView;
    private FeedbackQuestionAdapter adapter;
    private TextView searchInput;
    /**
     * Full set from the last successful load; it is never handed to the adapter directly and only
     * feeds applyFilter.
     */
    private ArrayList<FeedbackQuestions> questions = new ArrayList<>();
    /**
     * Backing list of the adapter, so it must only be mutated in place for the RecyclerView to see
     * changes.
     */
    private ArrayList<FeedbackQuestions> filteredQuestions = new ArrayList<>();

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * A failed response only shows its message and keeps the current list. A successful response
     * with null data is ignored, so the old questions stay visible.
     */
    private void onQuestionsLoaded(Resp resp) {
        if (resp.success) {
            List data = (List) resp.data;
            if (data != null) {
                questions.clear();
                // The raw list from Resp.data is taken to hold FeedbackQuestions; applyFilter
                // casts each element and would fail on anything else.
                questions.addAll(data);
                // Re-filtering here makes an active search query still apply to freshly loaded
                // questions.
                applyFilter();
                adapter.notifyDataSetChanged();
            }
            return;
        }
        ToastUtils.show(resp.message);
    }

    // Shows every question while the search box is blank, otherwise only those whose answer or question contains the text.
    private void applyFilter() {
        filteredQuestions.clear();
        // Trimming makes a query of only spaces count as blank, which shows every question.
        if (searchInput.getText().toString().trim().length() > 0) {
            if (questions.size() > 0) {
                ArrayList<FeedbackQuestions> list = questions;
                int size = list.size();
                int index = 0;
                while (index < size) {
                    Object item = list.get(index);
                    index++;
                    FeedbackQuestions question = (FeedbackQuestions) item;
                    // Case-sensitive substring test over answer and ask joined with nothing
                    // between them. For example, the query "ab" matches answer "xa" with ask "bx",
                    // because the joined text is "xabx".
                    if ((question.answer + question.ask).contains(searchInput.getText().toString())) {
                        filteredQuestions.add(question);
                    }
                }
            }
        } else {
            filteredQuestions.addAll(questions);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutIds.activityFeedback);
        viewModel = new ViewModelProvider(this).get(FeedbackViewModel.class);
        FeedbackActivity activity = this;
        ((Toolbar) findViewById(ViewIds.toolbar)).setNavigationOnClickListener(view -> activity.onBackClicked(view));
        (searchInput = (TextView) findViewById(ViewIds.searchInput)).addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Filtering runs on every character change, reading the view's already updated
                // text.
                FeedbackActivity.this.applyFilter();
            }
        });
        findViewById(ViewIds.onlineFeedbackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The web screen reads one map extra holding a title and the page address under
                // the "data" key.
                HashMap map = new HashMap<>();
                map.put("title", "问题反馈");
                map.put("data",
                        "https://ccc-v2.aliyun.com/v-chat?token=YOUR_CHAT_TOKEN");
                Intent intent = new Intent(FeedbackActivity.this, MyWebActivity2.class);
                intent.putExtra("data", map);
                FeedbackActivity.this.startActivity(intent);
            }
        });
        findViewById(ViewIds.suggestionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackActivity.this.startActivity(new Intent(FeedbackActivity.this, SuggestionActivity.class));
            }
        });
        (recyclerView = (RecyclerView) findViewById(ViewIds.questionList)).setLayoutManager(new LinearLayoutManager(this));
        // The adapter must exist before the observer below can fire, since onQuestionsLoaded and
        // applyFilter both call it.
        recyclerView.setAdapter(adapter = new FeedbackQuestionAdapter(this, filteredQuestions));
        // The observer is attached before fetchQuestions so the fetched response reaches
        // onQuestionsLoaded.
        viewModel.getQuestions().observe(this, resp -> activity.onQuestionsLoaded(resp));
        viewModel.fetchQuestions();
    }
}
