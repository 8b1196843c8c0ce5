/*
 * Shows the scores of the school whose org id is given through setOrgId. Beans with valType "1" or
 * "3" become single rows, and all other beans are grouped into one nested list added as the last
 * row. The adapter therefore receives a mix of beans and one list. An empty view appears whenever
 * no rows are held after a response.
 */
package com.brilaza.systemjx.mvvm.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.SchoolInfoScoreBean;
import com.brilaza.systemjx.mvvm.ui.adapter.SchoolInfoScoreAdapter;
import com.brilaza.systemjx.mvvm.viewmodel.SchoolInfoViewModel;
import com.edu.common.model.entity.Resp;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SchoolInfoScoreFragment extends Fragment {
    private RecyclerView recyclerView;
    private SchoolInfoScoreAdapter adapter;
    private SchoolInfoViewModel viewModel;
    private View emptyView;
    private String orgId;
    private ArrayList<Object> items = new ArrayList<>();

    /**
     * Example: valTypes 1, 2, 3, 2 give items [bean1, bean3, [bean2, bean2]]. On failure the
     * server message is toasted and earlier rows stay. A null result changes nothing, including
     * the empty view.
     */
    private void onScoresLoaded(Resp result) {
        if (result != null) {
            if (result.success) {
                items.clear();
                ArrayList data = new ArrayList<>();
                // result.data must be a List whose elements are all SchoolInfoScoreBean, or the
                // cast fails.
                for (Object obj : (List<Object>) result.data) {
                    SchoolInfoScoreBean item = (SchoolInfoScoreBean) obj;
                    if ("1".equals(item.valType)
                            || "3".equals(item.valType)
                    ) {
                        items.add(item);
                    } else {
                        data.add(item);
                    }
                }
                if (data.size() > 0) {
                    items.add(data);
                }
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
            }
            emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Must be called before the view is created, since onViewCreated passes orgId straight to
     * loadOrgMarkPoints. Returns this for chaining.
     */
    public SchoolInfoScoreFragment setOrgId(String id) {
        orgId = id;
        return this;
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_school_info_score, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyView = view.findViewById(R.id.v_empty);
        recyclerView = view.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SchoolInfoScoreAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);

        // The ViewModel is scoped to this fragment. The observer follows the view lifecycle, and
        // each new view triggers a fresh load.
        viewModel = new ViewModelProvider(this).get(SchoolInfoViewModel.class);
        viewModel.schoolScores.observe(getViewLifecycleOwner(), this::onScoresLoaded);
        viewModel.loadOrgMarkPoints(orgId);
    }
}
