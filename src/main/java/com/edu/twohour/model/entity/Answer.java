/*
 * Holds one graded exam attempt: score, pass flag, start and end times in milliseconds, and a
 * result per question with its options and a nested correctness record. Three helpers derive
 * display values from these fields: a medium-style Chinese-locale date from startTime, the elapsed
 * time as minutes:seconds, and a full score summed over the questions.
 */
package com.edu.twohour.model.entity;

import androidx.annotation.Keep;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@Keep
public class Answer {
    public int qualified;
    public double mark;
    public long startTime;
    public long endTime;
    public int status;/// 0是进行中,1是通过,2是未通过,
    public List<TopicResult> topicResultList;

    @Keep
    public static class TopicResult {
        public double mark;
        public ResultVo resultVo;
        public String id;
        public int answerType;/// 枚举类型，1表示判断题，2表示单选题，3表示多选题，4表示简答题
        public String topicDesc;
        public List<Option> options;
        public String analysisDesc;
        public Object children;
        public int resourceType;/// 题目资源类型 0无资源 1图片 2音频 3视频
        public String resourceUrl;/// 题目资源地址

        /// 以下字段为无效字段
        public String bizExamId;
        public String answerResult;/// 正确答案

    }

    @Keep
    public static class ResultVo {
        public String answer;
        public double mark;
        public int conrrect;/// 1表示正确，0表示错误

    }

    @Keep
    public static class Option {
        public int id;/// 答案编号：1、2、3、4依次代表：A、B、C、D
        public String optionDesc;/// 答案内容
    }

    public String getDate() {
        return DateFormat
                .getDateInstance(DateFormat.MEDIUM, Locale.CHINA)
                .format(new Date(startTime));
    }

    public String getDuration() {
        // Elapsed milliseconds are split into whole minutes and zero-padded seconds, e.g. 125000
        // ms gives 2:05; minutes are not capped at 59, so 3725000 ms gives 62:05.
        long time = endTime - startTime;
        return String.format(
                Locale.CHINA,
                "%d:%02d",
                time / (60 * 1000),
                (time % (60 * 1000)) / 1000
        );
    }

    /**
     * Adds each question's mark as a double and truncates only once at the end, so marks 0.5 and
     * 0.5 give 1; a null topicResultList throws NullPointerException.
     */
    public int getFullScore() {
        double score = 0;
        for (TopicResult topicResult : topicResultList) {
            score += topicResult.mark;
        }
        return (int) score;
    }

}
