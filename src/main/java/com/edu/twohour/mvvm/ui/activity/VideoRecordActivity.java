/*
 * Shows the learner's current study status and a list of study records, both loaded through
 * VideoRecordViewModel and delivered as Resp values. onCreate inflates the layout, creates the
 * view model, wires the views and then registers the observers and starts both loads. Status
 * results go to showStudyStatus, which can turn the label into a link to AppealActivity. Record
 * results go to showRecords, which fills the adapter or shows a message. Pull-to-refresh reloads
 * only the records, not the status.
 */
package com.edu.twohour.mvvm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import resource.LayoutIds;
import resource.ViewIds;

import com.edu.common.model.entity.Item;
import com.edu.common.model.entity.Resp;
import com.edu.twohour.mvvm.ui.adapter.VideoRecordAdapter;
import com.edu.twohour.mvvm.viewmodel.VideoRecordViewModel;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class VideoRecordActivity extends AppCompatActivity implements OnRefreshListener {
  private VideoRecordViewModel viewModel;
  private VideoRecordAdapter adapter;
  private TextView studyStatusText;
  private SmartRefreshLayout refreshLayout;
  private TextView messageText;
  private RecyclerView recyclerView;
  /**
   * Shared by every status update. It is attached only while the status text mentions cheating.
   */
  private final View.OnClickListener appealClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      startActivity(new Intent(VideoRecordActivity.this, AppealActivity.class));
    }
  };

  /**
   * Both observers are bound to this activity's lifecycle before the two loads are started, so
   * each result reaches showStudyStatus or showRecords.
   */
  private void observeViewModel() {
    viewModel.getProgressResult().observe(this, this::showStudyStatus);
    viewModel.getStudyRecordsResult().observe(this, this::showRecords);
    viewModel.loadStudyRecords();
    viewModel.refreshProgress();
  }

  /**
   * Acts only on a successful result, whose data is cast to Item. A null item.text leaves the
   * label's text and click behaviour as they were.
   */
  private void showStudyStatus(Resp result) {
    if (result.success) {
      Item item = (Item) result.data;
      if (item.text != null) {
        // If the status contains "作弊" (cheating), the label adds a prompt to tap and file an
        // appeal, and it becomes clickable.
        if (item.text.contains("作弊")) {
          studyStatusText.setText(String.format("当前学习状态：%s\n请点击提交申诉 >", item.text));
          studyStatusText.setOnClickListener(appealClickListener);
        } else {
          studyStatusText.setText(String.format("当前学习状态：%s", item.text));
          // Clearing the listener stops the label from opening the appeal screen once the status
          // no longer mentions cheating.
          studyStatusText.setOnClickListener(null);
        }
      }

      List<String> list = new ArrayList<>();
      list.add("视频学习");
      list.add("模拟考试");
      list.add("待审核");
      list.add("完成");

      Set<Integer> set = new HashSet<Integer>();
      switch (item.id) {
        case "0":
          break;
        case "5":
          set.add(3);
        case "2":
        case "3":
        case "4":
        case "9":
          set.add(2);
        case "1":
          set.add(1);
          break;
        default:
          return;
      }
      set.add(0);
    }
  }

  /**
   * Picks one of four outcomes. A null resp shows a fetch-failed text, a failed resp shows its own
   * message, a null or empty list shows "no study records", and a non-empty list goes to the
   * adapter. In the empty case setRecords is not called, so rows from an earlier load stay
   * visible.
   */
  private void showRecords(Resp resp) {
    if (resp != null) {
      if (resp.success) {
        List records = (List) resp.data;
        if (records != null && !records.isEmpty()) {
          adapter.setRecords(records);
          messageText.setText("");
        } else {
          messageText.setText("当前无学习记录");
        }
      } else {
        messageText.setText(resp.message);
      }
    } else {
      messageText.setText("获取学习记录失败");
    }
  }

  /**
   * Views must be looked up here, before observeViewModel runs, because the result handlers write
   * to them.
   */
  private void initView() {
    studyStatusText = findViewById(ViewIds.tv_study_status);
    refreshLayout = findViewById(ViewIds.refresh_layout);
    messageText = findViewById(ViewIds.tv_message);
    recyclerView = findViewById(ViewIds.recycler_view);

    refreshLayout.setOnRefreshListener(this);

    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

    // The adapter starts with an empty list and is filled later by showRecords.
    adapter = new VideoRecordAdapter(this, new ArrayList<>());
    recyclerView.setAdapter(adapter);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.activity_video_record);

    // The ViewModelProvider is scoped to this activity, so the same view model instance is
    // returned after a configuration change.
    viewModel = new ViewModelProvider(this).get(VideoRecordViewModel.class);

    initView();

    observeViewModel();
  }


  /**
   * Reloads the records only. finishRefresh(1500) closes the refresh indicator after 1500 ms,
   * whether or not the load has finished by then.
   */
  @Override
  public void onRefresh(@NonNull @NotNull RefreshLayout refreshLayout) {
    viewModel.loadStudyRecords();
    this.refreshLayout.finishRefresh(1500);
  }
}
