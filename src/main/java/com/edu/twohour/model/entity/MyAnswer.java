/*
 * Pairs a question with the candidate's answer and the expected answer, each kept as a Solution
 * bitmask. The constructor parses the question's stda string into correctAnswer according to sttx,
 * while ownAnswer starts as NONE. isAnswered and isCorrect then compare the two masks.
 */
package com.edu.twohour.model.entity;

import androidx.annotation.Keep;

/**
 * @brief 选择题（答题解析）数据类
 */
@Keep
public class MyAnswer {
    public Question question;/// 题目
    public Solution ownAnswer;/// 用户答案
    public Solution correctAnswer;/// 系统答案

    public MyAnswer(Question question) {
        this.question = question;
        ownAnswer = new Solution();
        correctAnswer = new Solution();
        // When the question, its type or its answer string is missing, or the answer is empty,
        // both solutions stay NONE.
        if (question == null
                || question.sttx == null
                || question.stda == null
                || question.stda.isEmpty()) {
            return;
        }
        // Any sttx other than "1", "2" or "3", including the subjective type "4", leaves
        // correctAnswer NONE.
        switch (question.sttx) {
            // Judgement questions read only the first character; anything other than Y or N leaves
            // the answer NONE.
            case "1":
                switch (question.stda.charAt(0)) {
                    case 'Y':
                        correctAnswer.setY();
                        break;
                    case 'N':
                        correctAnswer.setN();
                        break;
                }
                break;
            // Single choice also reads only the first character, so "AB" yields A alone.
            case "2":
                switch (question.stda.charAt(0)) {
                    case 'A':
                        correctAnswer.setA();
                        break;
                    case 'B':
                        correctAnswer.setB();
                        break;
                    case 'C':
                        correctAnswer.setC();
                        break;
                    case 'D':
                        correctAnswer.setD();
                        break;
                }
                break;
            // Multiple choice toggles one bit per letter, e.g. "ACD" gives 0b1000 ^ 0b0010 ^
            // 0b0001 = 0b1011 (11). A repeated letter toggles its bit back off, and characters
            // other than A to D are skipped.
            case "3":
                String stda = question.stda;
                for (int i = 0; i < stda.length(); i++) {
                    switch (stda.charAt(i)) {
                        case 'A':
                            correctAnswer.switchA();
                            break;
                        case 'B':
                            correctAnswer.switchB();
                            break;
                        case 'C':
                            correctAnswer.switchC();
                            break;
                        case 'D':
                            correctAnswer.switchD();
                            break;
                    }
                }
                break;
        }
    }

    public boolean isAnswered() {
        return ownAnswer.answer != Solution.NONE;
    }

    /**
     * Compares the whole masks, so a multiple-choice answer counts only when exactly the same
     * letters are chosen; a partial selection is wrong.
     */
    public boolean isCorrect() {
        return ownAnswer.answer == correctAnswer.answer;
    }

    @Override
    public String toString() {
        return "\"MyAnswer\":{"
                + "\"question\":"
                + question
                + ", \"ownAnswer\":"
                + ownAnswer
                + ", \"correctAnswer\":"
                + correctAnswer
                + '}';
    }
}
