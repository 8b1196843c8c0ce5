/*
 * Collects an appeal description plus driving-school and coach names and phone numbers, requires
 * each one, then sends them through AppealViewModel. The outcome comes back through observed
 * LiveData: on success a dialog that cannot be cancelled tells the learner the record is marked as
 * failed, and its OK button closes the screen. On failure the response message is shown as a
 * toast.
 */
package com.edu.twohour.mvvm.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import com.edu.common.model.entity.Resp;
import com.edu.twohour.mvvm.viewmodel.AppealViewModel;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import utils.ToastUtils;

public class AppealActivity extends AppCompatActivity {
  private AppealViewModel viewModel;
  private EditText teacherNameInput;
  private EditText teacherPhoneInput;
  private EditText schoolNameInput;
  private EditText schoolPhoneInput;
  private EditText descriptionInput;
  private Button submitButton;

  private int selectedIndex = -1;

  private void observeViewModel() {
    this.viewModel.getResultLiveData().observe(this, resp -> this.onAppealResult(resp));
  }

  private void onConfirmFinish(DialogInterface dialog, int which) {
    this.finish();
  }

  /**
   * resp.success decides between the closing dialog and a toast of resp.message.
   */
  private void onAppealResult(Resp resp) {
    if (resp.success) {
      new MaterialAlertDialogBuilder(this)
          .setTitle(StringIds.dialogTitle)
          .setMessage(
              "申述内容已提交，学习记录标记为不合格，请学员本人认真学习。")
          .setCancelable(false)
          .setPositiveButton(android.R.string.ok, (dialog, which) -> this.onConfirmFinish(dialog, which))
          .create()
          .show();
    } else {
      ToastUtils.show(resp.message);
    }
  }

  /**
   * Fields are checked in a fixed order: description, school name, school phone, coach name, coach
   * phone. The first empty one shows its toast and nothing is submitted. The text is not trimmed,
   * so a field holding only spaces passes.
   */
  private void onSubmitClick(View view) {
    String description = descriptionInput.getText().toString();
    if (description.isEmpty()) {
      ToastUtils.show("请输入处理描述");
      return;
    }
    String schoolName = schoolNameInput.getText().toString();
    if (schoolName.isEmpty()) {
      ToastUtils.show("请输入驾校名称");
      return;
    }
    String schoolPhone = schoolPhoneInput.getText().toString();
    if (schoolPhone.isEmpty()) {
      ToastUtils.show("请输入驾校电话");
      return;
    }
    String teacherName = teacherNameInput.getText().toString();
    if (teacherName.isEmpty()) {
      ToastUtils.show("请输入教练名称");
      return;
    }
    String teacherPhone = teacherPhoneInput.getText().toString();
    if (teacherPhone.isEmpty()) {
      ToastUtils.show("请输入教练电话");
      return;
    }
    viewModel.submitAppeal(description, schoolName, schoolPhone, teacherName, teacherPhone);
  }

  private void initView() {
    descriptionInput = findViewById(ViewIds.descriptionInput);
    schoolNameInput = findViewById(ViewIds.schoolNameInput);
    schoolPhoneInput = findViewById(ViewIds.schoolPhoneInput);
    teacherNameInput = findViewById(ViewIds.coachNameInput);
    teacherPhoneInput = findViewById(ViewIds.coachPhoneInput);
    submitButton = this.findViewById(ViewIds.submitButton);
    submitButton.setOnClickListener(v -> this.onSubmitClick(v));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The view model is obtained before initView, so the submit click listener always has it
    // available.
    setContentView(LayoutIds.activityAppeal);
    viewModel = new ViewModelProvider(this).get(AppealViewModel.class);
    initView();
    observeViewModel();
  }
}
