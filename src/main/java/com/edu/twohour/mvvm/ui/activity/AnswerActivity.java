/*
 * Practice screen that reads a userType extra to pick random or sequential mode and a subject,
 * asks AnswerViewModel to load questions, and shows them in a ViewPager2. The pager swaps between
 * an exam adapter, which tracks correct and wrong counts, and a read adapter for study. LiveData
 * observers drive the UI: received questions fill both adapters, collection changes refresh the
 * collect icon, and errors open a retry-or-exit dialog. Each page change updates progress, saves
 * the position in sequential mode and may post a banner ad on every fifth question. finish hands
 * back the current index and total with result code 16.
 */
package com.edu.twohour.mvvm.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import ads.BannerAdManager;

import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import logging.LogUtils;

import com.bumptech.glide.Glide;
import com.edu.twohour.model.entity.MyAnswer;
import com.edu.twohour.model.entity.Question;
import com.edu.twohour.mvvm.ui.adapter.AnswerAdapterExam;
import com.edu.twohour.mvvm.ui.adapter.AnswerAdapterRead;
import com.edu.twohour.mvvm.ui.adapter.AnswerView;
import com.edu.twohour.mvvm.ui.adapter.OnAnswerClickedListener;
import com.edu.twohour.mvvm.viewmodel.AnswerViewModel;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import utils.ToastUtils;

/**
 * 练题界面
 */
public class AnswerActivity extends AppCompatActivity implements OnAnswerClickedListener, AnswerView {

  /**
   * Main-looper handler for the delayed auto-flip and the posted ad check; onDestroy removes both
   * so neither runs against a destroyed screen.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  private AnswerViewModel viewModel;

  /**
   * Raw extra such as "R1" or "P4": a leading R selects random mode, a leading P selects the
   * special-practice title, and what follows the letters becomes subjectCode.
   */
  private String userType;
  private boolean randomMode;
  private String subjectCode;

  private TextView titleText;
  private ToggleButton modeToggle;
  private LinearLayout collectBar;
  private ViewPager2 pager;

  private TextView wrongCountView;
  private TextView correctCountView;
  private TextView settingsView;

  private LinearLayout bottomBar;
  private PopupWindow jumpPopup;

  private View anchorView;
  private TextView progressText;

  private ImageView retryIcon;
  private ImageView collectIcon;
  private PopupWindow settingsPopup;

  private AnswerAdapterExam examAdapter;
  private AnswerAdapterRead readAdapter;
  private FrameLayout adContainer;
  /**
   * readPosition and examPosition keep each adapter's page, so switching modes returns the user to
   * where they were in the other mode.
   */
  private int readPosition;

  /**
   * Held as one instance so removeCallbacks can cancel a pending flip before another is posted.
   */
  private final Runnable nextPageRunnable = () -> this.goToNextPage();
  /**
   * Page where a banner last loaded successfully; -1 means none yet, and that same page does not
   * request a second ad.
   */
  private int adShownPosition = -1;
  private Runnable pendingAdRunnable;
  private int examPosition;
  private Vibrator vibrator;

  /**
   * Input is 1-based, so "12" targets index 11, and goToPosition clamps out-of-range numbers.
   * Non-numeric text is only logged, and the popup closes in every case, empty input included.
   */
  private void onJumpInputConfirmed(EditText editText, View view) {
    String query = editText.getText().toString().trim();
    if (!TextUtils.isEmpty(query)) {
      try {
        int target = Integer.parseInt(query) - 1;
        this.goToPosition(target);
      } catch (NumberFormatException e) {
        LogUtils.error(e);
      }
    }
    this.jumpPopup.dismiss();
  }

  private void onResumeConfirmed(int position, DialogInterface dialog, int which) {
    // updateProgress is called directly as well, so the counters refresh even if the pager reports
    // no page change.
    this.goToPosition(position);
    this.updateProgress(position);
  }

  /**
   * The title is the subject word plus subjectCode, with "4" shown as the Chinese numeral four and
   * other codes shown as they are. The P prefix is checked before random mode. Loading runs only
   * as the callback of ensureUserThen.
   */
  private void updateTitleAndLoad() {
    String title = "科目";
    title += "4".equals(subjectCode) ? "四" : subjectCode;
    if (this.userType.startsWith("P")) {
      titleText.setText(title + "专项练习");
    } else if (randomMode) {
      titleText.setText(title + "随机练习");
    } else {
      titleText.setText(title + "顺序练习");
    }
    viewModel.ensureUserThen(false, () -> this.loadQuestions());
  }

  /**
   * Neither call returns data; the results arrive through the LiveData wired in observeViewModel.
   */
  private void loadQuestions() {
    viewModel.reloadQuestions(this.randomMode, this.subjectCode);
    viewModel.loadCollections(this.subjectCode);
  }

  /**
   * An earlier pending ad is cancelled first, so fast swiping leaves at most one posted. Example:
   * index 4 is the fifth question, (4+1)%5 is 0, so an ad is posted unless 4 was the last shown
   * page; index 5 gives 6%5 = 1 and posts nothing.
   */
  private void scheduleAdAtPosition(int position) {
    if (pendingAdRunnable != null) {
      handler.removeCallbacks(pendingAdRunnable);
      pendingAdRunnable = null;
    }
    // 每第五题尝试展示一次广告
    if ((position + 1) % 5 == 0 && position != adShownPosition) {
      pendingAdRunnable = () -> showAd(position);
      handler.post(pendingAdRunnable);
    }
  }

  /**
   * Clamps to the range 0 through itemCount-1; with no adapter or an empty one, Math.max keeps the
   * target at 0. Example: with 7 questions, input 20 gives index 19, which clamps to 6.
   */
  private void goToPosition(int position) {
    int itemCount = pager.getAdapter() == null ? 0 : pager.getAdapter().getItemCount();
    if (position < 0) position = 0;
    if (position > (itemCount - 1)) position = Math.max(itemCount - 1, 0);

    pager.setCurrentItem(position);
  }

  /**
   * All observers are bound to this activity's lifecycle; a toast is shown only for a non-empty
   * message.
   */
  private void observeViewModel() {
    viewModel.getDisplayedQuestions().observe(this, qts -> onQuestionsReceived(qts));
    viewModel.getCollectedQuestions().observe(this, answers -> onAnswersChanged(answers));
    viewModel.getCurrentPosition().observe(this, position -> updateCollectIcon(position));
    viewModel.getLoginState().observe(this, val -> LogUtils.debug("mnks login->%s", val));
    viewModel.getToastMessage().observe(this, message -> {
      if (!TextUtils.isEmpty(message)) ToastUtils.show(message);
    });
    viewModel.getErrorMessage().observe(this, errorMsg -> onLoadError(errorMsg));
  }

  /**
   * A missing extra defaults to "1". The regex strips only the leading letters: "R3" gives random
   * mode with subject "3", while a bare "P" leaves an empty subject that falls back to "1".
   */
  private void readIntentExtras() {
    Intent intent = this.getIntent();
    this.userType = intent.getStringExtra("userType");
    if (TextUtils.isEmpty(userType)) {
      this.userType = "1";
    }
    this.randomMode = this.userType.startsWith("R");
    this.subjectCode = this.userType.replaceAll("^[A-Za-z]+", "");
    if (TextUtils.isEmpty(subjectCode)) subjectCode = "1";
  }

  private void showRetryDialog(String message) {
    this.showDialog(message, (dialog, which) -> this.onRetryConfirmed(dialog, which));
  }

  /**
   * The dialog cannot be cancelled, so the user must choose: the negative button exits and the
   * positive button runs the given listener.
   */
  private void showDialog(String message, DialogInterface.OnClickListener listener) {
    new MaterialAlertDialogBuilder(this)
        .setTitle(StringIds.dialogTitle)
        .setMessage(message)
        .setCancelable(false)
        .setNegativeButton("退出", (dialog, which) -> this.onExitConfirmed(dialog, which))
        .setPositiveButton("重试", listener)
        .show();
  }

  /**
   * Sets the whole window's alpha and adds the dim-behind flag; onDestroy calls it with 1.0 to
   * restore full opacity.
   */
  private void setWindowAlpha(float alpha) {
    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
    layoutParams.alpha = alpha;
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    getWindow().setAttributes(layoutParams);
  }

  private void saveQuestions(List<Question> questions) {
    viewModel.setQuestions(questions);
  }

  /**
   * Random mode saves nothing, and showResumeDialog also runs only in sequential mode.
   */
  private void recordBrowse(int prev) {
    if (this.randomMode) return;
    viewModel.savePosition(prev, this.subjectCode);
  }

  /**
   * The toggle picks the adapter: checked means read mode, which shows only progress, while exam
   * mode also refreshes both counters. Progress is 1-based, so index 0 of 100 reads "1/100".
   */
  private void updateProgress(int position) {
    updateCollectIcon(position);
    if (modeToggle != null && modeToggle.isChecked()) {
      progressText.setText(String.format(Locale.CHINA, "%d/%d", position + 1, readAdapter.getItemCount()));
    } else {
      progressText.setText(String.format(Locale.CHINA, "%d/%d", position + 1, examAdapter.getItemCount()));
      correctCountView.setText(String.valueOf(examAdapter.getCorrectCount()));
      wrongCountView.setText(String.valueOf(examAdapter.getWrongCount()));
    }
  }

  /**
   * The popup is built once and reused. The final true makes it focusable, so the EditText can
   * take keyboard input.
   */
  private void showJumpPopup() {
    if (jumpPopup == null) {
      View jumpView = LayoutInflater.from(this).inflate(LayoutIds.popupJump, null, false);
      EditText jumpEdit = jumpView.findViewById(ViewIds.jumpInput);
      Button jumpConfirm = jumpView.findViewById(ViewIds.jumpConfirm);
      jumpPopup = new PopupWindow(jumpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
      jumpPopup.setBackgroundDrawable(new ColorDrawable(0xFFFFFF));
      jumpConfirm.setOnClickListener(v -> onJumpInputConfirmed(jumpEdit, v));
    }
    jumpPopup.showAsDropDown(anchorView);
  }

  private void showLoading() {
    retryIcon.setVisibility(View.VISIBLE);
  }

  private void showResumeDialog() {
    int position = viewModel.getLastPosition(this.subjectCode);
    // A saved position of 0 or less means there is nothing to resume, so no dialog is shown.
    if (position <= 0) return;
    String message = String.format(Locale.CHINA, "您上次的浏览记录是第%d题，现在是否从第%d题开始继续浏览?", position + 1, position + 1);
    new MaterialAlertDialogBuilder(this)
        .setTitle(StringIds.dialogTitle)
        .setMessage(message)
        .setCancelable(false)
        .setNegativeButton(android.R.string.cancel, null)
        .setPositiveButton(android.R.string.ok, (dialog, which) -> this.onResumeConfirmed(position, dialog, which))
        .show();
  }

  /**
   * The popup is built once. It is placed above the bottom bar, lowered by 8dp, and the offset is
   * floored at 0 when the bar's height is smaller than that.
   */
  private void showSettingsPopup() {
    if (this.settingsPopup == null) {
      View settingView = LayoutInflater.from(this).inflate(LayoutIds.popupSettings, null, false);
      settingsPopup = new PopupWindow(settingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
      settingsPopup.setBackgroundDrawable(new ColorDrawable(0xFFFFFF));
      this.bindSettingsPopup(settingView);
    }
    int offsetY = bottomBar.getHeight() - ToastUtils.dpToPx(this, 8f);
    settingsPopup.showAtLocation(bottomBar, Gravity.BOTTOM, 0,
        Math.max(offsetY, 0));
  }

  private void updateCollectIcon(int position) {
    boolean collected = viewModel.isCollected(position);
    collectIcon.setImageResource(collected ? DrawableIds.collected : DrawableIds.uncollected);
  }

  /**
   * The userType passed here is parsed by readIntentExtras, for example "R1" for random practice
   * of subject 1.
   */
  public static void start(Context context, String userType) {
    Intent intent = new Intent(context, AnswerActivity.class);
    intent.putExtra("userType", userType);
    context.startActivity(intent);
  }

  /**
   * Vibrates for 100 ms only when the beep setting is on. API 26 and later use VibrationEffect;
   * older versions use the duration overload.
   */
  private void vibrateOnWrong() {
    if (!viewModel.isBeep()) return;
    if (vibrator != null) {
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
        vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
      } else {
        vibrator.vibrate(100);
      }
    }
  }

  /**
   * The same list feeds both adapters, with the exam adapter receiving MyAnswer wrappers built by
   * toMyAnswers, and progress resets to the first question.
   */
  private void onQuestionsLoaded(List<Question> questions) {
    saveQuestions(questions);
    readAdapter.setQuestions(questions);
    examAdapter.setAnswers(AnswerViewModel.toMyAnswers(questions));
    this.updateProgress(0);
  }

  /**
   * Both switches take their current values before their listeners are attached, so that initial
   * setChecked does not write the settings back.
   */
  private void bindSettingsPopup(View view) {
    Switch flipSwitch = view.findViewById(ViewIds.autoFlipSwitch);
    Switch beepSwitch = view.findViewById(ViewIds.beepSwitch);
    MaterialButtonToggleGroup fontSizeGroup = view.findViewById(ViewIds.fontSizeGroup);

    flipSwitch.setChecked(viewModel.isAutoFlip());
    flipSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onFlipSwitchChanged(buttonView, isChecked));
    beepSwitch.setChecked(viewModel.isBeep());
    beepSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onBeepSwitchChanged(buttonView, isChecked));

    float size = viewModel.getFontSize();
    // The cast truncates, so 18.5 maps to medium. Any size other than 18 or 20, including 16,
    // selects small.
    switch((int) size) {
      case 18:
        fontSizeGroup.check(ViewIds.fontSizeMedium);
        break;
      case 20:
        fontSizeGroup.check(ViewIds.fontSizeLarge);
        break;
      case 16:
      default:
        fontSizeGroup.check(ViewIds.fontSizeSmall);
        break;
    }
    // The listener is added after the initial check so that restoring the saved choice does not
    // call setFontSize.
    fontSizeGroup.addOnButtonCheckedListener((group, checkedId, isChecked) -> onFontSizeGroupChanged(group, checkedId, isChecked));
  }

  private void initViews() {
    titleText = findViewById(ViewIds.titleText);
    anchorView = findViewById(ViewIds.jumpAnchor);
    modeToggle = findViewById(ViewIds.modeToggle);
    settingsView = findViewById(ViewIds.settingsButton);
    pager = findViewById(ViewIds.questionPager);

    retryIcon = findViewById(ViewIds.retryImage);
    collectIcon = findViewById(ViewIds.collectImage);
    correctCountView = findViewById(ViewIds.correctCount);
    wrongCountView = findViewById(ViewIds.wrongCount);
    progressText = findViewById(ViewIds.progressText);

    bottomBar = findViewById(ViewIds.bottomBar);
    collectBar = findViewById(ViewIds.collectLayout);
    adContainer = findViewById(ViewIds.adContainer);
  }

  private void hideLoading() {
    retryIcon.setVisibility(View.GONE);
  }

  /**
   * Both adapters start empty and are filled in onQuestionsLoaded; only the exam adapter reports
   * answer clicks back to this activity.
   */
  private void initAdapters() {
    readAdapter = new AnswerAdapterRead(new ArrayList<>(), this);
    examAdapter = new AnswerAdapterExam(this, new ArrayList<>());
    examAdapter.setOnAnswerClickedListener(this);
  }

  private void setupListeners() {
    // In each toggle state the label shows both mode names, with the two colors swapped between
    // the states.
    modeToggle.setTextOff(HtmlCompat.fromHtml(
        "<font color='#FFFFFF'>答题模式</font>　" +
            "<font color='#00A8CA'>背题模式</font>",
        HtmlCompat.FROM_HTML_MODE_LEGACY));
    modeToggle.setTextOn(HtmlCompat.fromHtml(
        "<font color='#00A8CA'>答题模式</font>　" +
            "<font color='#FFFFFF'>背题模式</font>",
        HtmlCompat.FROM_HTML_MODE_LEGACY));

    modeToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onModeChanged(buttonView, isChecked));
    // Starts unchecked, meaning exam mode, which matches the exam adapter set on the pager next.
    modeToggle.setChecked(false);

    pager.setAdapter(examAdapter);
    pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
      @Override
      public void onPageSelected(int position) {
        super.onPageSelected(position);
        updateProgress(position);
        recordBrowse(position);
        scheduleAdAtPosition(position);
      }
    });

    settingsView.setOnClickListener(v -> onSettingsClick(v));
    progressText.setOnClickListener(v -> onJumpClick(v));
    retryIcon.setOnClickListener(v -> onRetryClick(v));
    collectBar.setOnClickListener(v -> onCollectClick(v));
    collectBar.setVisibility(View.GONE);
  }

  private void onFlipSwitchChanged(CompoundButton buttonView, boolean isChecked) {
    viewModel.setAutoFlip(isChecked);
  }

  private void onBeepSwitchChanged(CompoundButton buttonView, boolean isChecked) {
    viewModel.setBeep(isChecked);
  }

  /**
   * The toggle group also fires when the old button is unchecked, so only the checked event is
   * handled. The id maps back to 16, 18 or 20, and notifyDataSetChanged rebinds the pages so they
   * read the new size through getTextSize.
   */
  private void onFontSizeGroupChanged(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
    if (!isChecked) return;
    float fontSize = checkedId == (ViewIds.fontSizeMedium) ? 18f
        : checkedId == (ViewIds.fontSizeLarge) ? 20f
        : 16f;
    viewModel.setFontSize(fontSize);
    if (pager.getAdapter() != null) {
      pager.getAdapter().notifyDataSetChanged();
    }
  }

  /**
   * The current page is read before setAdapter, which resets the pager. The page of the mode being
   * left is saved and the other mode's saved page is restored.
   */
  private void onModeChanged(CompoundButton buttonView, boolean isChecked) {
    LogUtils.debug("OnCheckedChangeListener:%s", isChecked);
    if (isChecked) {
      this.examPosition = pager.getCurrentItem();
      pager.setAdapter(readAdapter);
      pager.setCurrentItem(readPosition);

      correctCountView.setVisibility(View.GONE);
      wrongCountView.setVisibility(View.GONE);
    } else {
      this.readPosition = pager.getCurrentItem();
      pager.setAdapter(examAdapter);
      pager.setCurrentItem(examPosition);

      correctCountView.setVisibility(View.VISIBLE);
      wrongCountView.setVisibility(View.VISIBLE);
    }
  }

  private void onSettingsClick(View v) {
    showSettingsPopup();
  }

  private void onJumpClick(View v) {
    // ensureUserThen is called with no callback, and the popup opens right away without waiting
    // for it.
    viewModel.ensureUserThen(true, null);
    showJumpPopup();
  }

  private void onRetryClick(View v) {
    updateTitleAndLoad();
  }

  private void onCollectClick(View v) {
    // The icon is not updated here; it refreshes when the collected-questions LiveData changes.
    int prev = pager.getCurrentItem();
    viewModel.toggleCollect(prev);
  }

  /**
   * Runs after being posted. It does nothing if the user has left that page or the activity is
   * finishing. adShownPosition is set only when loadBanner reports success, so a failed load is
   * tried again when the page is reached later.
   */
  private void showAd(int position) {
    pendingAdRunnable = null;
    if (pager.getCurrentItem() == position && !isFinishing() && !isDestroyed()) {
      if (BannerAdManager.getInstance().loadBanner(this, adContainer)) {
        adShownPosition = position;
      }
    }
  }

  private void goToNextPage() {
    pager.setCurrentItem(pager.getCurrentItem() + 1);
  }

  private void onLoadError(String errorMsg) {
    // Makes the retry icon visible and opens the retry dialog, using a generic "failed to get
    // questions" message when none is given.
    this.showLoading();
    String fallback = TextUtils.isEmpty(errorMsg) ? "获取试题失败" : errorMsg;
    this.showRetryDialog(fallback);
  }

  /**
   * The retry icon is hidden even when the list is null or empty; in that case nothing else
   * changes.
   */
  private void onQuestionsReceived(List questions) {
    this.hideLoading();
    if (questions == null || questions.isEmpty()) return;
    this.onQuestionsLoaded(questions);
    if (!this.randomMode) this.showResumeDialog();
  }

  private void onAnswersChanged(List answers) {
    this.updateCollectIcon(pager.getCurrentItem());
  }

  private void onExitConfirmed(DialogInterface dialog, int which) {
    // Calls super.finish directly, so on this path the position and total set in the overridden
    // finish are not returned.
    super.finish();
  }

  private void onRetryConfirmed(DialogInterface dialog, int which) {
    this.updateTitleAndLoad();
  }

  @Override
  public void onAnswerClicked(MyAnswer answer) {
    // Ignores a null answer or an answer without a question, and otherwise reports the question's
    // stxh to the view model.
    if (answer != null && answer.question != null) {
      viewModel.reportMistake(answer.question.stxh);
    }
  }

  @Override
  public void finish() {
    // The total is 0 when the pager has no adapter; the index is that of the adapter shown at the
    // time.
    Intent intent = new Intent();
    intent.putExtra("position", pager.getCurrentItem());
    intent.putExtra("total", pager.getAdapter() == null ? 0 : pager.getAdapter().getItemCount());
    setResult(16, intent);
    super.finish();
  }

  @NonNull
  @Override
  public Activity getActivity() {
    return this;
  }

  @Override
  public void loadImage(ImageView imageView, String url) {
    Glide.with(imageView).load(url).placeholder(DrawableIds.imagePlaceholder).error(DrawableIds.imageError).into(imageView);
  }

  /**
   * Called by an adapter after an answer. It vibrates when beep is on; with auto flip it posts the
   * next page after 500 ms, first removing any pending flip so repeated calls advance only once.
   * On the last page in exam mode it refreshes the counters instead.
   */
  @Override
  public void moveToNext() {
    vibrateOnWrong();
    if (viewModel.isAutoFlip()) {
      int next = pager.getCurrentItem() + 1;
      int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getItemCount();
      if (next < count) {
        handler.removeCallbacks(nextPageRunnable);
        handler.postDelayed(nextPageRunnable, 500);
      } else if (!modeToggle.isChecked()) {
        correctCountView.setText(String.valueOf(examAdapter.getCorrectCount()));
        wrongCountView.setText(String.valueOf(examAdapter.getWrongCount()));
      }
    }
  }

  @Override
  public float getTextSize() {
    return viewModel.getFontSize();
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    // The order matters: views, view model and extras must be ready before the adapters, listeners
    // and observers use them, and loading starts last.
    super.onCreate(savedInstanceState);
    this.setContentView(LayoutIds.activityAnswer);
    initViews();
    viewModel = new ViewModelProvider(this).get(AnswerViewModel.class);
    vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    readIntentExtras();
    initAdapters();
    setupListeners();
    observeViewModel();
    updateTitleAndLoad();
  }

  @Override
  protected void onDestroy() {
    // Removes the posted runnables, dismisses any open popups and clears the ad before the
    // activity is destroyed.
    handler.removeCallbacks(nextPageRunnable);
    if (pendingAdRunnable != null) {
      handler.removeCallbacks(pendingAdRunnable);
      pendingAdRunnable = null;
    }
    if (jumpPopup != null && jumpPopup.isShowing()) {
      jumpPopup.dismiss();
    }
    if (settingsPopup != null && settingsPopup.isShowing()) {
      settingsPopup.dismiss();
    }
    BannerAdManager.getInstance().clearAd(adContainer);
    setWindowAlpha(1.0f);
    super.onDestroy();
  }
}
