/*
 * Serializable study item with its status, ordering, parent link and a list of action entries.
 * Equality and hash use id alone.
 */
package com.brilaza.systemjx.model.entity;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

@Keep
public class ProgressListBean implements Serializable {

    public String id;
    public String itemName;
    public String orgId;
    public String orgName;
    public String idNumber;
    public String itemId;
    public String studentId;
    public String required;
    public String resultRemark;
    public String studyStatus;
    public String studyStatusDesc;
    public String createTime;
    /**
     * indexOrder is a string, so sorting by it compares text unless it is parsed first. "10" sorts
     * before "9".
     */
    public String indexOrder;
    public String parentItemId;
    public String itemType;

    public List<ItemActionDtoListDTO> itemActionVoList;

    /**
     * Starts false and is left out of equals and hashCode. Toggling it does not change an item's
     * place in a hash set.
     */
    public boolean isShow = false;

    /**
     * Holds a nested action's id, status, business id, parent item id and name, and is
     * Serializable with the outer bean.
     */
    @Keep
    public static class ItemActionDtoListDTO implements Serializable {

        public String id;
        public String studyStatus;
        public String bizId;
        public String itemParentId;
        public String actionName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProgressListBean that = (ProgressListBean) o;
        // Beans with the same id are equal whatever their status or isShow values.
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
