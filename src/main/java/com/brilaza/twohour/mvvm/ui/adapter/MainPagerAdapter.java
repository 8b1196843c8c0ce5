/*
 * Feeds a list of Page entries to a fragment pager, one fragment per page in list order, reading
 * the count and items directly from the list it was given.
 */
package com.brilaza.twohour.mvvm.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brilaza.twohour.mvvm.model.entity.Page;

import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter {

    private List<Page> pages;

    public MainPagerAdapter(@NonNull FragmentManager fm, List<Page> pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Returns the fragment instance stored in the Page; it does not create a new one.
        return pages.get(position).fragment;
    }
}
