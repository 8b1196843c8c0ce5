/*
 * Groups question and answer pairs under an issue category.
 */
package com.brilaza.systemjx.model.entity;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class QuestionAnswerBean {

    public String issueCategory;
    public List<QuestionAnswerVoListDTO> questionAnswerVoList;

    /**
     * This nested pair is Serializable even though the outer bean is not.
     */
    @Keep
    public static class QuestionAnswerVoListDTO implements Serializable {
        public String question;
        public String answer;
    }
}
