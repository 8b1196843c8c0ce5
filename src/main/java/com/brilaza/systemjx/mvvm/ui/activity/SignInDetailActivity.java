/*
 * Lists sign-in records for one subject, optionally narrowed to a single day, above a summary of
 * target, signed and unsigned minutes. Choosing a subject in the spinner requests both the minute
 * summary and the record list. Picking or clearing a day only rewrites the day text, and the text
 * watcher then reloads the record list. The view model answers through two live values. One is a
 * list that setListData copies into signDetails, the list given to the adapter. The other is a
 * response whose payload is read as the minute summary.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.SignDetailsBean;
import com.brilaza.systemjx.model.entity.SignDetailsPeriodBean;
import com.brilaza.systemjx.mvvm.ui.adapter.SignInDetailListAdapter;
import com.brilaza.systemjx.mvvm.viewmodel.SignDetailViewModel;
import com.edu.common.app.utils.SpanUtils;
import com.edu.common.model.entity.Resp;
import com.edu.twohour.model.entity.Data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import app.config.StatusBarUtil;

import utils.ToastUtils;

public class SignInDetailActivity extends AppCompatActivity {

  private TextView periodView;
  private TextView dayView;
  private Spinner subjectSpinner;
  private ArrayAdapter<Data> subjectAdapter;
  /**
   * Three fixed subject entries keyed "1", "2" and "3". Arrays.asList makes the list fixed in
   * size.
   */
  private List<Data> subjects = Arrays.asList(
      new Data("1", "科目一"),
      new Data("2", "科目二"),
      new Data("3", "科目三")
  );
  private RecyclerView recyclerView;
  private ArrayList<SignDetailsBean> signDetails = new ArrayList<>();
  private SignInDetailListAdapter adapter;

  private SignDetailViewModel viewModel;

  /**
   * A null list is ignored and the current rows stay visible. Otherwise the contents are replaced
   * in place and the whole adapter is refreshed.
   */
  private void setListData(List data) {
    if (Objects.nonNull(data)) {
      signDetails.clear();
      signDetails.addAll(data);
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * On success the payload is cast to SignDetailsPeriodBean and its three minute counts are laid
   * out in separate paragraphs. On failure only the message is toasted, and the previous summary
   * stays on screen.
   */
  private void showPeriodSummary(Resp resp) {
    if (resp.success) {
      periodView.setText(new SpanUtils()
          .append("目标学时：")
          .append(((SignDetailsPeriodBean) resp.data).targetPeriod)
          .append("分钟")
          .append("\n\n打卡学时：")
          .append(((SignDetailsPeriodBean) resp.data).countPeriod)
          .append("分钟")
          .append("\n\n未打卡学时：")
          .append(((SignDetailsPeriodBean) resp.data).noSignPeriod)
          .append("分钟")
          .create());
    } else {
      ToastUtils.show(resp.message);
    }
  }

  /**
   * Sends the selected subject's key and the current day text. The day text is an empty string
   * when no day has been picked or after clearing.
   */
  private void loadSignDetails() {
    Data selected = (Data) subjectSpinner.getSelectedItem();
    viewModel.loadSignDetails(selected.key, dayView.getText().toString());
  }

  /**
   * Returns the dialog without showing it, starting at today's date. A pick writes a
   * year-month-day text into the given view.
   */
  public DatePickerDialog showDatePicker(TextView view) {
    Calendar calendar = Calendar.getInstance();
    DatePickerDialog dialog = new DatePickerDialog(this,
        (picker, year, monthOfYear, dayOfMonth) -> {
          // The picker's month is zero-based, hence the +1. Single digits get a leading zero, so
          // month index 0 and day 7 become "-01-07" after the year.
          view.setText(new StringBuilder().append(year).append("-")
              .append(monthOfYear + 1 > 9 ? "" : "0").append(monthOfYear + 1).append("-")
              .append(dayOfMonth > 9 ? "" : "0").append(dayOfMonth).toString());
        }, calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    return dialog;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_sign_in_detail);

    StatusBarUtil.setLightStatusBar(this);
    StatusBarUtil.setStatusBarColor2(this, Color.TRANSPARENT, 0);
    // 内容延伸到状态栏下，状态栏使用深色图标
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

    periodView = findViewById(R.id.tv_sign_in_period);
    dayView = findViewById(R.id.tv_day);
    subjectSpinner = findViewById(R.id.sp_subject);
    subjectAdapter = new ArrayAdapter<>(this,
        android.R.layout.simple_spinner_item, subjects);
    subjectAdapter.setDropDownViewResource(
        android.R.layout.simple_spinner_dropdown_item);
    subjectSpinner.setAdapter(subjectAdapter);
    // Android spinners report their initial selection once laid out, so this listener also
    // performs the first load of both the summary and the list.
    subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        viewModel.loadPeriod(((Data) subjectSpinner.getSelectedItem()).key);
        loadSignDetails();
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    findViewById(R.id.btn_clear)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Emptying the day text fires the text watcher below, which reloads the list with an
            // empty day.
            dayView.setText("");
          }
        });
    dayView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showDatePicker(dayView).show();
      }
    });
    // Fires on every text change, including those made by the date picker and the clear button.
    // Each change sends one list request.
    dayView.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        loadSignDetails();
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    recyclerView = findViewById(R.id.rv_list);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    adapter = new SignInDetailListAdapter(this, signDetails);
    recyclerView.setAdapter(adapter);

    // Live data observers deliver only while this activity is started, and they stop after it is
    // destroyed.
    viewModel = new ViewModelProvider(this).get(SignDetailViewModel.class);
    viewModel.getSignDetailsList().observe(this, this::setListData);
    viewModel.getPeriodLiveData().observe(this, this::showPeriodSummary);
  }
}
