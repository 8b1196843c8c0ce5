/*
 * Base for spinner adapters that render list items with one layout resource for the closed view
 * and another for the drop-down rows; the two abstract methods create the actual views. It also
 * follows the themed spinner contract. setDropDownViewTheme chooses which inflater getDropDownView
 * passes on, and getDropDownViewTheme reports that inflater's theme, or null when no theme was
 * set.
 */
package com.edu.twohour.mvvm.ui.common;

import android.content.Context;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.ThemedSpinnerAdapter;

import java.util.List;

/**
 * Spinner适配器抽象基类，用简单 resource 处理
 *
 * @param <T> 泛型
 */
public abstract class AbstractSimpleSpinnerAdapter<T> extends BaseAdapter implements ThemedSpinnerAdapter {
    /**
     * Held by reference; getCount and getItem read it directly, so a null list fails in getCount.
     */
    protected List<T> items;
    private int itemResource;
    private int dropDownResource;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Null until a non-null theme is set; while it is null, drop-down rows use the main inflater.
     */
    private LayoutInflater dropDownInflater;

    public AbstractSimpleSpinnerAdapter(Context context, List<T> items, int itemResource, int dropDownResource) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.itemResource = itemResource;
        this.dropDownResource = dropDownResource;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = (this.dropDownInflater == null) ? this.inflater : this.dropDownInflater;
        return createDropDownView(inflater, position, convertView, parent, dropDownResource);
    }

    @Nullable
    @Override
    public Resources.Theme getDropDownViewTheme() {
        return (this.dropDownInflater == null) ? null : this.dropDownInflater.getContext().getTheme();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LayoutInflater inflater = this.inflater;
        return createItemView(inflater, position, convertView, parent, itemResource);
    }

    /**
     * 以某种布局样式创建Item
     *
     * @param inflater    LayoutInflater
     * @param position    位置
     * @param convertView ItemView
     * @param parent      父布局
     * @param resource    layout资源
     * @return 创建后的View
     */
    @NonNull
    public abstract View createItemView(@NonNull LayoutInflater inflater, int position, @Nullable View convertView, @NonNull ViewGroup parent, int resource);

    /**
     * 以某种布局样式创建下拉Item
     *
     * @param inflater    LayoutInflater
     * @param position    位置
     * @param convertView ItemView
     * @param parent      父布局
     * @param resource    layout资源
     * @return 创建后的View
     */
    @NonNull
    public abstract View createDropDownView(LayoutInflater inflater, int position, View convertView, ViewGroup parent, int resource);

    @RequiresApi(23)
    @Override
    public void setDropDownViewTheme(@Nullable Resources.Theme theme) {
        // Three cases: null clears the drop-down inflater so the main one is used; the main
        // inflater's own theme reuses that inflater; any other theme gets a new inflater built
        // over a ContextThemeWrapper of the stored context.
        if (theme == null) {
            dropDownInflater = null;
            return;
        }
        // This is an identity comparison, so an equal but distinct Theme object still produces a
        // new wrapped inflater.
        if (theme == inflater.getContext().getTheme()) {
            dropDownInflater = inflater;
            return;
        }
        dropDownInflater = LayoutInflater.from(new ContextThemeWrapper(context, theme));
    }
}
