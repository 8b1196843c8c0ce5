/*
 * Shows question-and-answer entries grouped by category, with one TabLayout tab per category and a
 * list below holding only the selected tab's entries. A QuestionViewModel scoped to the host
 * activity reloads on every resume. Its question list fills a category map. Both the observer and
 * the tab listener copy the entries whose category equals the selected tab's text into one list
 * that the adapter was built with. Observers and listeners are attached in onViewCreated after
 * tabLayout and adapter are set, and tab styling, search, feedback entry points and a
 * permission-then-location sequence sit alongside.
 */
package com.brilaza.systemjx.mvvm.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.app.MyTinkerApp;
import com.brilaza.systemjx.model.entity.QuestionAnswerBean;
import com.brilaza.systemjx.mvvm.ui.activity.FeedbackActivity;
import com.brilaza.systemjx.mvvm.ui.activity.MyQuestionListActivity;
import com.brilaza.systemjx.mvvm.ui.activity.QuestionSearchActivity;
import com.brilaza.systemjx.mvvm.ui.adapter.QuestionAdapter;
import com.brilaza.systemjx.mvvm.viewmodel.QuestionViewModel;
import com.edu.common.app.utils.SizeUtils;
import com.edu.common.app.utils.SpanUtils;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import utils.ToastUtils;

public class QuestionListFragment extends Fragment {
    private QuestionViewModel viewModel;
    private RecyclerView recyclerView;
    private QuestionAdapter adapter;
    private TabLayout tabLayout;
    /**
     * Passed to QuestionAdapter at creation and only changed in place (clear, addAll) before
     * notifyDataSetChanged, so the adapter sees each refill.
     */
    private ArrayList<QuestionAnswerBean.QuestionAnswerVoListDTO> questions = new ArrayList<>();
    /**
     * Maps a category name to its entries. Keys come from issueCategory and are looked up by the
     * selected tab's text, so they must match tab titles exactly. A later load overwrites
     * categories it contains, and categories missing from it keep their older list.
     */
    private HashMap<String, List<QuestionAnswerBean.QuestionAnswerVoListDTO>> questionsByCategory = new HashMap<>();
    private boolean isFirst = true;

    /**
     * Registered in a field initializer, which runs before the fragment is created as the Activity
     * Result API requires. The per-permission result map is handed to onPermissionResult.
     */
    private ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            this::onPermissionResult
    );

    /**
     * Any latitude at or below zero counts as no fix. In that case retryLocationRequest is
     * registered as the app's location listener before starting location, so the next fix re-runs
     * this check. Once latitude is positive, control goes to onLocationFallback.
     */
    private void requestLocation() {
        // Double.MIN_VALUE or a non-positive value means no location has been obtained yet
        if ("4.9E-324".equals("" + MyTinkerApp.getInstance().latitude) || MyTinkerApp.getInstance().latitude <= 0) {
            MyTinkerApp.getInstance().setOnLocationListener(this::retryLocationRequest);
            MyTinkerApp.getInstance().startLocation();
            return;
        }
        onLocationFallback();
    }

    /**
     * Re-enters requestLocation from the location callback. If the latitude is still not positive,
     * it registers itself again and restarts location.
     */
    private void retryLocationRequest() {
        requestLocation();
    }

    private void onLocationFallback() {

    }

    /**
     * Every entry must be true for location to be requested. For example, {fine: true, coarse:
     * false} shows the toast instead. An empty map leaves allGranted true and so counts as
     * granted.
     */
    private void onPermissionResult(Map<String, Boolean> results) {
        boolean allGranted = true;
        for (Boolean isGranted : results.values()) {
            if (!isGranted) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            requestLocation();
        } else {
            ToastUtils.show("请打开定位权限");
        }
    }

    /**
     * A null list is ignored. Each bean replaces its category's entry, then the visible list is
     * rebuilt from the selected tab's category. For example, with beans for "A" and "B" and tab
     * "B" selected, questions ends up holding B's entries. A category that is absent or empty
     * leaves the list empty.
     */
    private void onQuestionsLoaded(List<QuestionAnswerBean> list) {
        if (list != null) {
            for (QuestionAnswerBean bean : list) {
                questionsByCategory.put(bean.issueCategory, bean.questionAnswerVoList);
            }
            questions.clear();
            List<QuestionAnswerBean.QuestionAnswerVoListDTO> currentList = questionsByCategory
                    .get(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText().toString());
            if (currentList != null && currentList.size() > 0) {
                questions.addAll(currentList);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_question, container, false);
    }

    // Shrinks each tab to its text width by reaching into TabLayout internals
    public void adjustTabIndicator(@NonNull TabLayout tabs, final int distance) {
        // Posted so the loop runs after the tab strip has been laid out and tab widths can be
        // read.
        tabs.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The tab strip and each tab's text view are private TabLayout fields read by
                    // reflection. Any failure, such as a missing field or wrong cast, is caught
                    // and printed, leaving the tabs as they were.
                    Field field = tabs.getClass().getDeclaredField("slidingTabIndicator");
                    field.setAccessible(true);
                    LinearLayout tabStrip = (LinearLayout) field.get(tabs);
                    for (int i = 0; i < tabStrip.getChildCount(); i++) {
                        View tabView = tabStrip.getChildAt(i);
                        Field textViewField = tabView.getClass().getDeclaredField("textView");
                        textViewField.setAccessible(true);
                        TextView mTextView = (TextView) textViewField.get(tabView);
                        mTextView.setSingleLine();
                        tabView.setPadding(0, 0, 0, 0);
                        // Takes the width of the text view's parent. If layout has not happened
                        // yet, measure(0, 0) asks for the unconstrained single-line width instead.
                        int textWidth = ((View) mTextView.getParent()).getWidth();
                        if (textWidth == 0) {
                            mTextView.measure(0, 0);
                            textWidth = mTextView.getMeasuredWidth();
                        }
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        // Each tab becomes exactly as wide as its text, with distance pixels of
                        // margin on each side. With distance 10, tabs sit 20px apart.
                        params.width = textWidth;
                        params.leftMargin = distance;
                        params.rightMargin = distance;
                        params.gravity = Gravity.CENTER;
                        tabView.setLayoutParams(params);
                        tabView.invalidate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // viewModel is only set in onViewCreated, so a resume without a created view skips the
        // reload.
        if (viewModel != null) {
            viewModel.loadUser();
            viewModel.loadQuestions();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = view.findViewById(R.id.tl_hard);
        adjustTabIndicator(tabLayout, 10);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Uses the same selected-tab lookup as onQuestionsLoaded, so switching tabs swaps
                // in that category's stored entries without a reload.
                List<QuestionAnswerBean.QuestionAnswerVoListDTO> currentList = questionsByCategory.get(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText().toString());
                questions.clear();
                if (currentList != null && currentList.size() > 0) {
                    questions.addAll(currentList);
                }
                adapter.notifyDataSetChanged();
                // Inside onTabSelected the positions always match, so the new tab gets the bold
                // 18dp style.
                applyTabStyle(tab, tabLayout.getSelectedTabPosition() == tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // The tab being left always gets the 15dp
                // style.
                applyTabStyle(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        recyclerView = view.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new QuestionAdapter(getActivity(), questions);
        recyclerView.setAdapter(adapter);

        view.findViewById(R.id.et_search).setOnClickListener(v -> startActivity(new Intent(getActivity(), QuestionSearchActivity.class)));
        // Scoped to the activity, so other users of the same activity share this ViewModel.
        // Observing with the view lifecycle drops the observer when the view is destroyed and adds
        // it again when the view is recreated.
        viewModel = new ViewModelProvider(getActivity()).get(QuestionViewModel.class);
        viewModel.getQuestionList().observe(getViewLifecycleOwner(), this::onQuestionsLoaded);

        // Each menu button opens its screen only when checkLogin returns true. The two feedback
        // buttons differ only in the "type" extra, 0 or 1.
        view.findViewById(R.id.iv_question_menu1).setOnClickListener(v -> {
            if (viewModel.checkLogin()) {
                startActivity(new Intent(getActivity(), FeedbackActivity.class).putExtra("type", 0));
            }
        });
        view.findViewById(R.id.iv_question_menu2).setOnClickListener(v -> {
            if (viewModel.checkLogin()) {
                startActivity(new Intent(getActivity(), FeedbackActivity.class).putExtra("type", 1));
            }
        });
        view.findViewById(R.id.iv_question_menu3).setOnClickListener(v -> {
            if (viewModel.checkLogin()) {
                startActivity(new Intent(getActivity(), MyQuestionListActivity.class));
            }
        });
    }

    /**
     * Rebuilds the tab text from its trimmed plain string, which drops any earlier span before the
     * new one is applied. Selected tabs become bold at 18dp and others regular at 15dp, converted
     * to pixels. A null tab or text does nothing.
     */
    private void applyTabStyle(TabLayout.Tab tab, boolean selected) {
        if (tab == null || tab.getText() == null) return;
        String text = tab.getText().toString().trim();
        if (selected) {
            CharSequence spanStr = new SpanUtils()
                    .append(text)
                    .setBold()
                    .setFontSize(SizeUtils.dpToPx(18.0F))
                    .create();
            tab.setText(spanStr);
        } else {
            CharSequence spanStr = new SpanUtils()
                    .append(text)
                    .setFontSize(SizeUtils.dpToPx(15.0F))
                    .create();
            tab.setText(spanStr);
        }
    }
}
