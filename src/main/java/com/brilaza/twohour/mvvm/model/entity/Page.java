/*
 * Pairs a tab fragment with its title and icon, and adds a matching item to the given menu while
 * being constructed, so the item id can map a menu selection back to its page.
 */
package com.brilaza.twohour.mvvm.model.entity;

import android.view.Menu;

import com.brilaza.twohour.mvvm.ui.common.BaseTabFragment;

/**
 * Description: 标签页及其菜单项 <br/>
 */
public class Page {
    /**
     * Shared by every Page in the process and only ever incremented; the pre-increment makes the
     * first page's id 1, the next 2, and so on.
     */
    private static int nextItemId;
    public BaseTabFragment fragment;
    public String title;
    public int iconResId;
    public int itemId;

    public Page(BaseTabFragment fragment, String title, int iconResId, Menu menu) {
        this.fragment = fragment;
        this.title = title;
        this.iconResId = iconResId;
        this.itemId = ++nextItemId;
        menu.add(Menu.NONE, itemId, Menu.NONE, title).setIcon(iconResId);
    }

    @Override
    public String toString() {
        return "\"Page\":{" +
                "\"fragment\":" + fragment +
                ", title='" + title + '\'' +
                ", \"iconResId\":" + iconResId +
                ", \"itemId\":" + itemId +
                '}';
    }
}
