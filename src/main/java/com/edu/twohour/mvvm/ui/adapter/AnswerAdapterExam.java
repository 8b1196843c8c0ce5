package com.edu.twohour.mvvm.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import resource.ColorIds;
import resource.DrawableIds;
import resource.LayoutIds;

import com.bumptech.glide.Glide;
import com.edu.twohour.model.entity.MyAnswer;
import com.edu.twohour.model.entity.Question;
import com.edu.twohour.mvvm.ui.holder.MultiChoiceHolderAnswer;
import com.edu.twohour.mvvm.ui.holder.SingleChoiceHolderAnswer;
import com.edu.twohour.mvvm.ui.holder.TorFHolderAnswer;

import widget.ImagePreviewDialog;

import java.util.List;
import java.util.Locale;

/**
 * Exam-mode answer list. Each row is inflated by question type, and once a row is answered it is
 * drawn locked with its correct and wrong marks.
 */
public class AnswerAdapterExam extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private final AnswerView answerView;
  // 选中图标顺序
  private final int[] checkedIcons = new int[]{
      DrawableIds.icon_a_checked,
      DrawableIds.icon_b_checked,
      DrawableIds.icon_c_checked,
      DrawableIds.icon_d_checked
  };
  // 未选中图标顺序
  private final int[] uncheckedIcons = new int[]{
      DrawableIds.icon_a,
      DrawableIds.icon_b,
      DrawableIds.icon_c,
      DrawableIds.icon_d
  };
  /**
   * ARGB colour: black at alpha 0x8A. Used for options that are neither picked nor correct.
   */
  private final int normalTextColor = 0x8A000000;
  private final int correctColor, wrongColor;
  /**
   * Only counted while a listener is set, and never reset, including by setAnswers.
   */
  private int correctCount, wrongCount;
  private OnAnswerClickedListener clickListener;
  private List<MyAnswer> answers;
  private Context context;

  public AnswerAdapterExam(AnswerView answerView, List<MyAnswer> answers) {
    this.answerView = answerView;
    this.answers = answers;
    this.context = answerView.getActivity();
    this.correctColor = ContextCompat.getColor(context, ColorIds.correct_color);
    this.wrongColor = ContextCompat.getColor(context, ColorIds.incorrect_color);
  }

  private void chooseTrueOrFalse(final MyAnswer info, final byte a, final View v) {
    // Stores the option's code and redraws, so the row switches to its locked answered form before
    // the answer is scored.
    info.ownAnswer.setAnswer(a);
    notifyDataSetChanged();
    onAnswerRecorded(info);
  }

  private void chooseSingle(final MyAnswer info, final byte a, final View v) {
    info.ownAnswer.setAnswer(a);
    notifyDataSetChanged();
    onAnswerRecorded(info);
  }

  /**
   * Used only while a multi-choice row is still open: a ticked option takes the correct colour and
   * its checked letter icon.
   */
  private void updateCheckState(ImageView[] iconViews, int index, CompoundButton buttonView, boolean isChecked) {
    iconViews[index].setImageResource(isChecked ? checkedIcons[index] : uncheckedIcons[index]);
    buttonView.setTextColor(isChecked ? correctColor : normalTextColor);
  }

  private void submitMultiAnswer(MultiChoiceHolderAnswer holder, MyAnswer info, View v) {
    // Each ticked box toggles its own bit, so several options combine into one answer.
    if (holder.firstCheck.isChecked()) {
      info.ownAnswer.switchA();
    }
    if (holder.secondCheck.isChecked()) {
      info.ownAnswer.switchB();
    }
    if (holder.thirdCheck.isChecked()) {
      info.ownAnswer.switchC();
    }
    if (holder.fourthCheck.isChecked()) { //不能用else-if
      info.ownAnswer.switchD();
    }

    // With fewer than two options picked, the answer is set back to 0 so the next submit toggles
    // from a clean value. The boxes keep the user's ticks, and nothing is scored or redrawn.
    if (info.ownAnswer.isNotMultiSelect()) {
      Toast.makeText(context.getApplicationContext(), "此题为多选题，请至少选两个答案哦", Toast.LENGTH_SHORT).show();
      info.ownAnswer.setAnswer((byte) 0);
    } else {
      notifyDataSetChanged();
      onAnswerRecorded(info);
    }
  }

  private void showImages(String[] urls, View v) {
    new ImagePreviewDialog(context, urls, 0).show();
  }

  /**
   * The listener is told about wrong answers only, but moveToNext runs after every recorded
   * answer.
   */
  private void onAnswerRecorded(MyAnswer info) {
    if (clickListener != null) {
      if (info.isCorrect()) {
        ++correctCount;
      } else {
        clickListener.onAnswerClicked(info);
        ++wrongCount;
      }
      clickListener.moveToNext();
    }
  }

  private void bindOptions(TextView aView, TextView bView, TextView cView, TextView dView, Question question) {
    aView.setText(question.xzdaa);
    bView.setText(question.xzdab);
    cView.setText(question.xzdac);
    dView.setText(question.xzdad);
  }

  private void bindQuestionHeader(TextView titleView, TextView contentView, ImageView iconView, Question question, int position) {
    // Numbering is 1-based from the adapter position.
    titleView.setText(String.format(Locale.CHINA, "%d. %s", position + 1, question.getQuestionType()));
    contentView.setText(String.format("%s", question.stnr));

    // stsx "2" shows the question image and makes it tappable for a preview. "1" hides it. Any
    // other value leaves the visibility the recycled view already had.
    switch (question.stsx) {
      case "2":
        iconView.setVisibility(View.VISIBLE);
        String[] images = new String[]{question.txlj};
        Glide.with(iconView)
            .load(question.txlj)
            .placeholder(DrawableIds.load_error)
            .error(DrawableIds.load_img_placeholder)
            .into(iconView);
        iconView.setOnClickListener(v -> showImages(images, v));
        break;
      case "1":
        iconView.setVisibility(View.GONE);
        break;
    }
  }

  private void setMultiTextSize(MultiChoiceHolderAnswer holder, float textSize) {
    holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    holder.firstCheck.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    holder.secondCheck.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    holder.thirdCheck.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    holder.fourthCheck.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    holder.submitButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
  }

  private void setSingleTextSize(SingleChoiceHolderAnswer holder, float textSize) {
    holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    holder.firstCheck.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    holder.secondCheck.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    holder.thirdCheck.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    holder.fourthCheck.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
  }

  private void setTrueOrFalseTextSize(TorFHolderAnswer holder, float textSize) {
    holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    holder.firstCheck.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    holder.secondCheck.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
  }

  @Override
  public int getItemCount() {
    return answers == null ? 0 : answers.size();
  }

  @Override
  public int getItemViewType(int position) {
    // The values returned here must match the cases in onCreateViewHolder: 1 true/false, 3
    // multi-choice, 2 single choice.
    MyAnswer answer = answers.get(position);
    Question question = answer.question;
    if (question != null && !TextUtils.isEmpty(question.sttx)) {
      // 1 判断题 2 单选题 3 多选题
      int type;
      try {
        type = Integer.parseInt(question.sttx);
      } catch (NumberFormatException e) {
        type = 2;
      }
      // A non-numeric sttx, a missing question and any type other than 1 or 3 all fall back to
      // single choice (2).
      return type == 3 || type == 1 ? type : 2; //未支持的都先按照单选来吧
    }
    return 2; //无题型返回就按照单选来吧
  }

  public int getCorrectCount() {
    return correctCount;
  }

  public int getWrongCount() {
    return wrongCount;
  }

  @Override
  public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof TorFHolderAnswer) {//判断题
      bindTrueOrFalse((TorFHolderAnswer) holder, position);
    } else if (holder instanceof MultiChoiceHolderAnswer) {//多选题
      bindMultiChoice((MultiChoiceHolderAnswer) holder, position);
    } else if (holder instanceof SingleChoiceHolderAnswer) {//单选题
      bindSingleChoice((SingleChoiceHolderAnswer) holder, position);
    }
  }

  private void bindMultiChoice(MultiChoiceHolderAnswer holder, final int position) {
    MyAnswer myAnswer = answers.get(position);
    Question question = myAnswer.question;

    bindQuestionHeader(holder.titleView, holder.contentView, holder.firstIcon, question, position);
    setMultiTextSize(holder, answerView.getTextSize());
    bindOptions(holder.firstCheck,
        holder.secondCheck,
        holder.thirdCheck,
        holder.fourthCheck,
        question);

    // 选项数组
    CheckBox[] checks = new CheckBox[]{
        holder.firstCheck,
        holder.secondCheck,
        holder.thirdCheck,
        holder.fourthCheck
    };

    ImageView[] iconViews = new ImageView[]{
        holder.firstIcon,
        holder.secondIcon,
        holder.thirdIcon,
        holder.fourthIcon
    };

    // Option masks run 8, 4, 2, 1 for A to D. contain tests one bit, so several options can be
    // marked at once.
    if (myAnswer.isAnswered()) { //已经答过
      holder.submitButton.setEnabled(false);
      holder.submitButton.setOnClickListener(null);
      byte compareBit = 8; // 初始掩码

      for (int i = 0; i < checks.length; i++) {
        // 移除所有监听器
        checks[i].setOnClickListener(null);
        // The old change listener is removed before setChecked, so reusing a holder does not fire
        // updateCheckState and overwrite the result icons.
        checks[i].setOnCheckedChangeListener(null);
        checks[i].setEnabled(false); // 直接禁用控件

        // 使用位运算处理选中状态
        if (myAnswer.ownAnswer.contain(compareBit)) {
          checks[i].setChecked(true);
          // 进一步处理正确性
          if (myAnswer.correctAnswer.contain(compareBit)) {
            iconViews[i].setImageResource(DrawableIds.icon_check_correct);
            checks[i].setTextColor(correctColor);
          } else {
            iconViews[i].setImageResource(DrawableIds.icon_check_wrong);
            checks[i].setTextColor(wrongColor);
          }
        } else {
          checks[i].setChecked(false);
          // 显示正确答案提示
          if (myAnswer.correctAnswer.contain(compareBit)) {
            iconViews[i].setImageResource(checkedIcons[i]);
            checks[i].setTextColor(correctColor);
          } else {
            iconViews[i].setImageResource(uncheckedIcons[i]);
            checks[i].setTextColor(normalTextColor);
          }
        }

        // 位掩码右移（处理下一个选项）
        compareBit >>= 1;
      }
    } else {
      // 初始化控件状态
      for (int i = 0; i < checks.length; i++) {
        checks[i].setChecked(false);
        checks[i].setEnabled(true);
        checks[i].setTextColor(normalTextColor);
        // ------------------------- 设置初始图标 ------------------------
        iconViews[i].setImageResource(uncheckedIcons[i]);

        int index = i;
        // index is a per-iteration copy because the lambda needs an effectively final value.
        checks[i].setOnCheckedChangeListener((buttonView, isChecked) -> updateCheckState(iconViews, index, buttonView, isChecked));
      }
      holder.submitButton.setEnabled(true);
      holder.submitButton.setOnClickListener(v -> submitMultiAnswer(holder, myAnswer, v));
    }
  }

  private void bindSingleChoice(final SingleChoiceHolderAnswer holder, final int position) {
    final MyAnswer myAnswer = answers.get(position);
    Question question = myAnswer.question;

    bindQuestionHeader(holder.titleView, holder.contentView, holder.firstIcon, question, position);
    setSingleTextSize(holder, answerView.getTextSize());
    bindOptions(holder.firstCheck,
        holder.secondCheck,
        holder.thirdCheck,
        holder.fourthCheck,
        question);

    CheckBox[] checkboxes = new CheckBox[]{
        holder.firstCheck,
        holder.secondCheck,
        holder.thirdCheck,
        holder.fourthCheck
    };

    // Option icons start at secondIcon, because firstIcon carries the question image in
    // bindQuestionHeader.
    ImageView[] iconViews = new ImageView[]{
        holder.secondIcon,
        holder.thirdIcon,
        holder.fourthIcon,
        holder.fifthIcon
    };

    if (myAnswer.isAnswered()) {
      byte compareBit = 8;
      for (int i = 0; i < checkboxes.length; i++) {
        checkboxes[i].setOnClickListener(null);
        checkboxes[i].setEnabled(false);

        // Single choice uses equal, so an option matches only when the whole answer is exactly its
        // bit (8, 4, 2, 1 for A to D).
        if (myAnswer.ownAnswer.equal(compareBit)) {
          checkboxes[i].setChecked(true);
          if (myAnswer.correctAnswer.equal(compareBit)) {
            iconViews[i].setImageResource(DrawableIds.icon_check_correct);
            checkboxes[i].setTextColor(correctColor);
          } else {
            iconViews[i].setImageResource(DrawableIds.icon_check_wrong);
            checkboxes[i].setTextColor(wrongColor);
          }
        } else {
          checkboxes[i].setChecked(false);
          if (myAnswer.correctAnswer.equal(compareBit)) {
            iconViews[i].setImageResource(checkedIcons[i]);
            checkboxes[i].setTextColor(correctColor);
          } else {
            iconViews[i].setImageResource(uncheckedIcons[i]);
            checkboxes[i].setTextColor(normalTextColor);
          }
        }
        compareBit >>= 1;
      }
    } else {
      byte compareBit = 8;
      for (int i = 0; i < checkboxes.length; i++) {
        checkboxes[i].setChecked(false);
        checkboxes[i].setEnabled(true);
        checkboxes[i].setTextColor(normalTextColor);

        iconViews[i].setImageResource(uncheckedIcons[i]);

        // Each box captures its own mask; a click records that mask as the whole answer.
        byte finalCompareBit = compareBit;
        checkboxes[i].setOnClickListener(v -> chooseSingle(myAnswer, finalCompareBit, v));
        compareBit >>= 1;
      }
    }
  }

  private void bindTrueOrFalse(final TorFHolderAnswer holder, final int position) {
    final MyAnswer myAnswer = answers.get(position);
    final Question question = myAnswer.question;

    bindQuestionHeader(holder.titleView, holder.contentView, holder.firstIcon, question, position);
    setTrueOrFalseTextSize(holder, answerView.getTextSize());

    final CheckBox[] checkboxes = new CheckBox[]{
        holder.firstCheck,
        holder.secondCheck
    };

    // secondIcon and thirdIcon belong to the two options, while firstIcon is the question image.
    final ImageView[] iconViews = new ImageView[]{
        holder.secondIcon,
        holder.thirdIcon
    };

    if (myAnswer.isAnswered()) { //已经答过
      // The first option is coded 65 and the second 64, and matching uses equal.
      byte compareBit = 65;
      for (int i = 0; i < checkboxes.length; i++) {
        checkboxes[i].setOnClickListener(null);
        checkboxes[i].setEnabled(false);
        if (myAnswer.ownAnswer.equal(compareBit)) {
          checkboxes[i].setChecked(true);
          if (myAnswer.correctAnswer.equal(compareBit)) {
            iconViews[i].setImageResource(DrawableIds.icon_check_correct);
            checkboxes[i].setTextColor(correctColor);
          } else {
            iconViews[i].setImageResource(DrawableIds.icon_check_wrong);
            checkboxes[i].setTextColor(wrongColor);
          }
        } else {
          checkboxes[i].setChecked(false);
          if (myAnswer.correctAnswer.equal(compareBit)) {
            // Unlike the choice rows, a missed correct option here gets the same correct-check
            // icon as a correct pick.
            iconViews[i].setImageResource(DrawableIds.icon_check_correct);
            checkboxes[i].setTextColor(correctColor);
          } else {
            iconViews[i].setImageResource(uncheckedIcons[i]);
            checkboxes[i].setTextColor(normalTextColor);
          }
        }
        --compareBit;
      }
    } else {
      byte compareBit = 65;
      for (int i = 0; i < checkboxes.length; i++) {
        checkboxes[i].setChecked(false);
        checkboxes[i].setEnabled(true);
        checkboxes[i].setTextColor(normalTextColor);

        iconViews[i].setImageResource(uncheckedIcons[i]);

        byte finalCompareBit = compareBit;
        checkboxes[i].setOnClickListener(v -> chooseTrueOrFalse(myAnswer, finalCompareBit, v));
        --compareBit;
      }
    }
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder;
    switch (viewType) {
      case 1:
        holder = new TorFHolderAnswer(LayoutInflater.from(context).inflate(LayoutIds.item_answer_true_or_false, parent, false));
        break;
      case 3:
        holder = new MultiChoiceHolderAnswer(LayoutInflater.from(context).inflate(LayoutIds.item_answer_multi_choice, parent, false));
        break;
      case 2:
      default: //统一按照单选题来吧
        holder = new SingleChoiceHolderAnswer(LayoutInflater.from(context).inflate(LayoutIds.item_answer_single_choice, parent, false));
        break;
    }
    return holder;
  }

  public void setAnswers(List<MyAnswer> answers) {
    // Replaces the list without resetting correctCount and wrongCount.
    this.answers = answers;
    notifyDataSetChanged();
  }

  public void setOnAnswerClickedListener(OnAnswerClickedListener clickListener) {
    this.clickListener = clickListener;
  }
}
