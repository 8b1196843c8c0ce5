package com.edu.twohour.mvvm.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import res.LayoutIds;
import res.ViewIds;

import com.edu.twohour.mvvm.ui.activity.AnswerActivity;

import org.jetbrains.annotations.NotNull;

/**
 * Four buttons, each starting AnswerActivity with a fixed code.
 */
public class TestFragment extends Fragment {
    private boolean started = false;

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_test, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Buttons and codes pair up by id: answer_1 sends "1", answer_r1 sends "R1", answer_4
        // sends "4" and answer_r4 sends "R4".
        view.findViewById(ViewIds.answer_1).setOnClickListener(this::startAnswer1);
        view.findViewById(ViewIds.answer_r1).setOnClickListener(this::startAnswerR1);
        view.findViewById(ViewIds.answer_4).setOnClickListener(this::startAnswer4);
        view.findViewById(ViewIds.answer_r4).setOnClickListener(this::startAnswerR4);
    }

    private void startAnswerR4(View view) {
        AnswerActivity.launch(requireActivity(), "R4");
    }

    private void startAnswer1(View view) {
        AnswerActivity.launch(requireActivity(), "1");
    }

    private void startAnswerR1(View view) {
        AnswerActivity.launch(requireActivity(), "R1");
    }

    private void startAnswer4(View view) {
        AnswerActivity.launch(requireActivity(), "4");
    }
}
