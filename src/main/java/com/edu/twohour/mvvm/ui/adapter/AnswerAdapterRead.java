/*
 * Shows questions read-only, with the correct answer and, when present, the explanation. Each row
 * gets the question number, type and stem in the title, plus a block of options and the answer in
 * the subtitle. Images are loaded through AnswerView, and a tap opens a one-image preview dialog.
 * Text size comes from AnswerView on every bind.
 */
package com.edu.twohour.mvvm.ui.adapter;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import resource.LayoutIds;

import logging.LogUtils;

import com.edu.twohour.model.entity.Question;
import com.edu.twohour.mvvm.ui.holder.AnswerHolder;

import widget.ImagePreviewDialog;

import java.util.List;
import java.util.Locale;

public class AnswerAdapterRead extends RecyclerView.Adapter<AnswerHolder> {
  private final AnswerView answerView;
  /**
   * A single shared slot that is overwritten on each tap, so the preview always shows the image of
   * the question just tapped.
   */
  private final String[] imageUrls = new String[1];
  private List<Question> questions;

  public AnswerAdapterRead(List<Question> questions, AnswerView answerView) {
    this.questions = questions;
    this.answerView = answerView;
  }

  private void showImagePreview(final Question question, final View v) {
    imageUrls[0] = question.txlj;
    new ImagePreviewDialog(answerView.getActivity(), imageUrls, 0).show();
  }

  private void setTextSizes(AnswerHolder holder, float textSize) {
    holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    holder.subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
  }

  @Override
  public void onBindViewHolder(@NonNull AnswerHolder holder, int position) {
    Question question = questions.get(position);

    setTextSizes(holder, answerView.getTextSize());

    // stsx "1" marks a text-only question and hides the image container. Every other value shows
    // the container and loads txlj.
    if ("1".equals(question.stsx)) { //是文字
      holder.container.setVisibility(View.GONE);
    } else {
      holder.container.setVisibility(View.VISIBLE);
      answerView.loadImage(holder.iconView, question.txlj);
      holder.iconView.setOnClickListener(v -> showImagePreview(question, v));
    }

    holder.titleView.setText(String.format(Locale.CHINA, "%d. %s\n%s", position + 1, question.getQuestionType(), question.stnr));
    String text;
    // sttx "1" lists the fixed Y/N choices. Every other type lists options A to D. Both append
    // stda as the correct answer, and the explanation is appended only when stjx is not null.
    if ("1".equals(question.sttx)) { //判断
      text = "\n\nY.是\n\nN.否\n\n\n正确答案：" + question.stda;
      if (question.stjx != null) {
        text += "\n\n\n答案解析：" + question.stjx;
      }
    } else { //单选/多选
      text = "\n\nA." + question.xzdaa + "\n\nB." + question.xzdab + "\n\nC." + question.xzdac + "\n\nD." + question.xzdad + "\n\n\n正确答案：" + question.stda;
      if (question.stjx != null) {
        text += "\n\n\n答案解析：" + question.stjx;
      }
    }

    holder.subtitleView.setText(text);
  }

  @NonNull
  @Override
  public AnswerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    LogUtils.debug("onCreateViewHolder->%d", viewType);

    return new AnswerHolder(LayoutInflater.from(answerView.getActivity()).inflate(LayoutIds.item_answer_read, parent, false));
  }

  @Override
  public int getItemCount() {
    return questions == null ? 0 : questions.size();
  }

  public void setQuestions(List<Question> questions) {
    this.questions = questions;
    notifyDataSetChanged();
  }
}
