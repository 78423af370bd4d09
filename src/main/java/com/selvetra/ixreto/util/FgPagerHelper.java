/*
 * Links tab views to ViewPager pages by list position, with tab i paired to page i, so the list
 * order must match the page order.
 */
package com.selvetra.ixreto.util;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

/***
 * 把一组 tab 和 ViewPager 绑在一起：点 tab 翻到对应页，翻页时当前页的 tab 置为不可用(表示选中)，其余可用
 */
public class FgPagerHelper {

    public static FgPagerHelper newInstance() {
        return new FgPagerHelper();
    }

    public void setViewPager(final ViewPager viewPager, final List<View> tabs) {
        for (int i = 0; i < tabs.size(); i++) {
            // Copying i into a final local gives each listener its own page index.
            final int index = i;
            tabs.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
        }
        // onPageSelected fires only when the page changes. Tabs keep their current enabled state
        // until the first swipe or tab tap, and tapping the tab of the page already shown changes
        // nothing.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < tabs.size(); i++) {
                    tabs.get(i).setEnabled(i != position);
                }
            }
        });
    }
}
