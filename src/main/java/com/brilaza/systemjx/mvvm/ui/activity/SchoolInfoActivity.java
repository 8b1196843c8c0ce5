/*
 * Builds a six-page ViewPager2 linked to a TabLayout, one fragment per tab, and loads the school's
 * header from SchoolInfoViewModel. Pages 1, 2, 3 and 5 are the same list fragment, each set up
 * with the school id and a different category string. Page 4 is a score fragment given the id.
 * When the school info arrives, the header views are filled and the introduction text is pushed
 * into the first page.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.mvvm.ui.fragment.SchoolInfoFragment;
import com.brilaza.systemjx.mvvm.ui.fragment.SchoolInfoListFragment;
import com.brilaza.systemjx.mvvm.ui.fragment.SchoolInfoScoreFragment;
import com.brilaza.systemjx.mvvm.viewmodel.SchoolInfoViewModel;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.Arrays;
import java.util.List;

import utils.ToastUtils;

/**
 * One driving school (extra "id"): its header, then tabs for the introduction, classes, venues,
 * coaches, evaluation and news.
 */
public class SchoolInfoActivity extends AppCompatActivity {
    /**
     * Tab titles by position; this array must keep the same length and order as the fragments
     * list.
     */
    private static final String[] TABS = {"简介", "班型", "场地", "教练", "综合评价", "资讯"};

    /**
     * The page the pager restored at this position (its tag is "f" + position), else the new one.
     */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T page(int position, T made) {
        // FragmentStateAdapter tags the fragments it adds with "f" plus the item id, which equals
        // the position here because getItemId is not overridden. After recreation, the fragment
        // manager already holds those restored fragments.
        Fragment restored = getSupportFragmentManager().findFragmentByTag("f" + position);
        // Returning the restored instance keeps infoFragment pointing at the page actually on
        // screen, so setContent below reaches it; otherwise the new instance is used.
        return made.getClass().isInstance(restored) ? (T) restored : made;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first so restored fragments exist before page looks them up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_info);
        String id = getIntent().getStringExtra("id");
        SchoolInfoFragment infoFragment = page(0, new SchoolInfoFragment());
        // Each setup or setOrgId call is chained and its returned Fragment goes into the list; it
        // runs on restored pages as well as new ones.
        List<Fragment> fragments = Arrays.asList(infoFragment,
                page(1, new SchoolInfoListFragment()).setup(id, "class"),
                page(2, new SchoolInfoListFragment()).setup(id, "location"),
                page(3, new SchoolInfoListFragment()).setup(id, "coach"),
                page(4, new SchoolInfoScoreFragment()).setOrgId(id),
                page(5, new SchoolInfoListFragment()).setup(id, "biz"));
        ViewPager2 pager = findViewById(R.id.vp);
        pager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return fragments.get(position);
            }

            @Override
            public int getItemCount() {
                return fragments.size();
            }
        });
        new TabLayoutMediator((TabLayout) findViewById(R.id.tl), pager, (tab, position) -> tab.setText(TABS[position])).attach();

        SchoolInfoViewModel viewModel = new ViewModelProvider(this).get(SchoolInfoViewModel.class);
        viewModel.schoolInfo.observe(this, resp -> {
            if (resp.success && resp.data != null) {
                ((TextView) findViewById(R.id.tv_name)).setText(resp.data.orgName);
                ((TextView) findViewById(R.id.tv_address)).setText(resp.data.address);
                ((TextView) findViewById(R.id.tv_phone)).setText(resp.data.linkPhone);
                Glide.with(this).load(resp.data.logoUrl).placeholder(R.drawable.ic_main_default_bg).into((ImageView) findViewById(R.id.iv_img));
                infoFragment.setContent(resp.data.introduction);
            } else {
                ToastUtils.show(resp.message);
            }
        });
        viewModel.loadSchoolInfo(id);
    }
}
