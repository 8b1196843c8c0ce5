/*
 * Displays one instruction text chosen by the caller. The launching intent supplies a display
 * title and a lookup key, the key goes to InstructionsViewModel, and the observed response fills
 * the remark text. A failed response shows its message in a snackbar and, when the server reports
 * that login is needed, asks the view model to redirect to login. The toolbar's navigation button
 * closes the screen.
 */
package com.brilaza.twohour.mvvm.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.brilaza.twohour.mvvm.model.entity.Instruction;
import com.brilaza.twohour.mvvm.model.entity.Resp;
import com.brilaza.twohour.mvvm.viewmodel.InstructionsViewModel;
import com.google.android.material.snackbar.Snackbar;

import res.ViewIds;
import res.LayoutIds;

public class InstructionsActivity extends AppCompatActivity {

    private TextView titleView;
    private TextView remarkView;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private void loadInstruction() {
        String title = getIntent().getStringExtra("title");
        // The title is only displayed; the key alone decides what the view model loads.
        String key = getIntent().getStringExtra("key");
        titleView.setText(title);
        setTitle(title);
        ViewModelProvider provider = new ViewModelProvider(this);
        InstructionsViewModel viewModel = provider.get(InstructionsViewModel.class);
        // The observer is attached before loading so the response goes through
        // onInstructionLoaded, which also receives the view model so it can redirect on a login
        // error.
        viewModel.getInstructionResult().observe(this, resp -> this.onInstructionLoaded(viewModel, resp));
        viewModel.loadInstruction(key);
    }

    private void onInstructionLoaded(InstructionsViewModel viewModel, Resp<Instruction> instructionResp) {
        if (instructionResp != null) {
            if (instructionResp.isSuccess()) {
                final Instruction instruction = instructionResp.result;
                // A successful response without a result leaves the remark text as it was.
                if (instruction != null) {
                    remarkView.setText(instruction.remark);
                }
            } else {
                Snackbar.make(remarkView, instructionResp.resMsg, Snackbar.LENGTH_SHORT).show();
                if (instructionResp.isNeedLogin()) {
                    viewModel.redirectToLogin(true);
                }
            }
        }
    }

    private void onNavigationClicked(View view) {
        finish();
    }

    private void initView() {
        titleView = findViewById(ViewIds.txtTitle);
        remarkView = findViewById(ViewIds.txtRemark);
        Toolbar toolbar = findViewById(ViewIds.mainToolBar);
        toolbar.setNavigationOnClickListener(this::onNavigationClicked);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_instructionss);
        initView();
        // Runs after initView, because loadInstruction writes to titleView and the result handler
        // writes to remarkView.
        loadInstruction();
    }
}
