/*
 * Holds a published business notice with its timing, publisher, category and image paths. Equality
 * and hash use id alone. The two getters turn relative image paths into full URLs.
 */
package com.brilaza.systemjx.model.entity;

import androidx.annotation.Keep;

import java.util.Objects;

@Keep
public class BizInfoBean {

    public String id;
    public String title;
    public String startTime;
    public String endTime;
    public String publisher;
    public String content;
    public int contentType;
    public String contentTypeDesc;
    public String coverPath;
    public int publishOrgId;
    public String publishOrgName;
    public String orgLogo;
    public String smallTitle;
    public int status;
    public String statusDesc;
    public String category;
    public String categoryDesc;
    public String areaCode;
    public String areaCodeName;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BizInfoBean that = (BizInfoBean) o;
        return Objects.equals(id, that.id);
    }

    public String getCoverPath() {
        if (coverPath != null && coverPath.startsWith("http")) {
            return coverPath;
        }
        return "https://files.example/" + coverPath;
    }

    public String getOrgLogo() {
        // Applies the same prefix rule as getCoverPath to the organization logo.
        if (orgLogo != null && orgLogo.startsWith("http")) {
            return orgLogo;
        }
        return "https://files.example/" + orgLogo;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
