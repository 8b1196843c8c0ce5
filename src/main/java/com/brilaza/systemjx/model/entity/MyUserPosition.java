/*
 * Serializable summary of a learner's progress: percent text, finished and total item counts, and
 * the item list.
 */
package com.brilaza.systemjx.model.entity;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class MyUserPosition implements Serializable {

    public String progressPercent;
    public int finishItemCount;
    public int allItemCount;
    /**
     * ProgressListBean is Serializable, so the items can serialize with the summary.
     */
    public List<ProgressListBean> studentItemVoList;
}
