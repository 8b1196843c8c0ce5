/*
 * Base Spinner adapter that serves a List and leaves view creation to subclasses. Dropdown rows
 * get their own inflater so they can carry a different theme. getView passes the main inflater and
 * viewResourceId to newView. getDropDownView passes the dropdown inflater, or the main one when
 * that is null, together with dropDownResourceId to newDropDownView. setDropDownViewTheme decides
 * which inflater the dropdown uses.
 */
package com.brilaza.twohour.mvvm.ui.common;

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
 * 简单Spinner适配器抽象基类
 */
public abstract class AbstractSimpleSpinnerAdapter<T> extends BaseAdapter
    implements ThemedSpinnerAdapter {

  /**
   * Kept so that a ContextThemeWrapper can be built when a dropdown theme differs from this
   * context's own theme.
   */
  private Context context;
  private LayoutInflater inflater;
  /**
   * Stays null until setDropDownViewTheme gets a non-null theme. While it is null, dropdown rows
   * use the main inflater and getDropDownViewTheme returns null.
   */
  private LayoutInflater dropDownInflater;
  /**
   * Shared with subclasses; getCount and getItem read this list directly on every call.
   */
  protected List<T> items;
  private int viewResourceId;
  private int dropDownResourceId;

  public AbstractSimpleSpinnerAdapter(Context context, List<T> items, int viewResourceId,
      int dropDownResourceId) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    this.items = items;
    this.viewResourceId = viewResourceId;
    this.dropDownResourceId = dropDownResourceId;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public T getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Ids are plain positions, so an item's id changes when items before it are added or removed.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    return newView(inflater, position, convertView, parent, viewResourceId);
  }

  @Override
  public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
    return newDropDownView((dropDownInflater == null ? inflater : dropDownInflater), position,
        convertView, parent, dropDownResourceId);
  }

  /**
   * Subclasses inflate dropdown rows with the given inflater, which may carry the dropdown theme,
   * and the given layout id (dropDownResourceId).
   */
  @NonNull
  public abstract View newDropDownView(LayoutInflater inflater, int position, View convertView,
      ViewGroup parent, int viewResourceId);

  /**
   * Same contract for the closed spinner view, which always gets the main inflater and
   * viewResourceId.
   */
  @NonNull
  public abstract View newView(@NonNull LayoutInflater inflater, int position,
      @Nullable View convertView, @NonNull ViewGroup parent, int viewResourceId);

  @Nullable
  @Override
  public Resources.Theme getDropDownViewTheme() {
    return dropDownInflater == null ? null : dropDownInflater.getContext().getTheme();
  }

  @RequiresApi(23)
  @Override
  public void setDropDownViewTheme(@Nullable Resources.Theme theme) {

    // A null theme clears the override. A theme identical to the main context's theme reuses the
    // main inflater, so no wrapper is created. Any other theme wraps the stored context so that
    // dropdown rows inflate with it.
    if (theme == null) {
      dropDownInflater = null;
    } else if (theme == inflater.getContext().getTheme()) {

      dropDownInflater = inflater;
    } else {
      Context context = new ContextThemeWrapper(this.context, theme);
      dropDownInflater = LayoutInflater.from(context);
    }
  }
}
