/*
 * Feeds a ViewPager with one CountdownWidgetFragment per countdown entity, building each page from
 * its index alone. The page count is taken from the list size once, at construction, so a list
 * that changes later needs a new adapter.
 */
package com.cg.android.countdown;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cg.android.countdown.database.CountdownEntity;

import java.util.List;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private int mCount;
    private List<CountdownEntity> countdownEntities;

    public ViewPagerAdapter(FragmentManager fm, List<CountdownEntity> countdownEntities) {
        super(fm);
        this.countdownEntities = countdownEntities;
        mCount = countdownEntities.size();
    }

    @Override
    public Fragment getItem(int position) {
        return CountdownWidgetFragment.newInstance(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes every page be rebuilt on notifyDataSetChanged instead of
        // being reused.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mCount;
    }
}
