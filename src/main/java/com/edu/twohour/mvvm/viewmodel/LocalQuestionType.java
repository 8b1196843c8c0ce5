/*
 * Captures the List<Question> generic type through a TypeToken subclass, so Gson can rebuild the
 * saved question list in AnswerViewModel.readLocalQuestions.
 */
package com.edu.twohour.mvvm.viewmodel;

import com.edu.twohour.model.entity.Question;

import java.util.List;

import com.google.gson.reflect.TypeToken;

//本地缓存题目列表反序列化用的泛型类型
class LocalQuestionType extends TypeToken<List<Question>> {
    final AnswerViewModel viewModel;

    LocalQuestionType(AnswerViewModel answerViewModel) {
        viewModel = answerViewModel;
    }
}
