/*
 * Shows one question-and-answer pair taken from the launching intent, filling the title and body
 * views once in onCreate.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.QuestionAnswerBean;

/**
 * One FAQ question and its answer, from the "data" extra.
 */
public class MyQuestionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_question);
        QuestionAnswerBean.QuestionAnswerVoListDTO item = (QuestionAnswerBean.QuestionAnswerVoListDTO) getIntent().getSerializableExtra("data");
        // When the intent carries no "data" extra, item is null and both text views keep whatever
        // the layout defines.
        if (item != null) {
            ((TextView) findViewById(R.id.tv_title)).setText(item.question);
            ((TextView) findViewById(R.id.tv_content)).setText(item.answer);
        }
    }
}
