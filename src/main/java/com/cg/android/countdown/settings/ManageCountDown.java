/*
 * Loads the current countdown and paints its font, font colour and background on the preview
 * holder. A CountdownRunnable on this activity's Handler ticks the preview. The three tab pages
 * call setFont, setFontColors and setLayout_background, which change the in-memory entity and the
 * preview together; nothing is stored until onPause saves the entity. The runnable is posted in
 * onResume and removed in onPause, so the preview ticks only while the screen is in front. Page
 * scrolling drives the toolbar through the scroll callbacks.
 */
package com.cg.android.countdown.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.cg.android.countdown.R;
import com.cg.android.countdown.countdownEngine.CountdownRunnable;
import com.cg.android.countdown.countdownEngine.CountdownViewHolder;
import com.cg.android.countdown.database.CountdownDb;
import com.cg.android.countdown.database.CountdownEntity;
import com.cg.android.countdown.util.CgUtils;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

/**
 * Font and colour editor for the current countdown: a ticking preview of its card above three
 * pages (FragmentFonts, FragmentFontColor, FragmentBGColor). The pages push their choice here, the
 * preview follows at once, and the countdown is saved when the screen pauses.
 */
public class ManageCountDown extends AppCompatActivity implements ObservableScrollViewCallbacks {

    private final Handler mHandler = new Handler();
    private CountdownEntity mCountdownEntity;
    private CountdownViewHolder mViewHolder;
    private CountdownRunnable mCountdownRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_countdown);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Loads the typefaces before the preview is styled; this happens only on the first call in
        // the process.
        CgUtils.initialise_font(this);
        // Read without a null check, so the screen needs at least one stored countdown.
        mCountdownEntity = CgUtils.getCurrentCountdown(this);
        mViewHolder = new CountdownViewHolder(this, findViewById(R.id.preview));
        CountdownViewHolder.setBgColor(mViewHolder, mCountdownEntity.getBackgroundColor());
        CountdownViewHolder.setFontColor(mViewHolder, mCountdownEntity.getFontColor());
        CountdownViewHolder.setFont(mViewHolder, mCountdownEntity.getFontFamily());
        // Built here but first posted in onResume, so ticking starts once the screen is in front.
        mCountdownRunnable = new CountdownRunnable(this, mCountdownEntity, mViewHolder, mHandler, true, null);

        final String[] titles = getResources().getStringArray(R.array.manage_countdown_tabs);
        ViewPager pager = findViewById(R.id.pager);
        // All three pages stay alive: a page made again would refill its bars from the countdown
        // it read when it was first created.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        // Position 2 and any position above it get the background page. getCount
                        // limits positions to titles.length, so that array must list three tabs
                        // for all three pages to show.
                        return FragmentFonts.newInstance(0, mCountdownEntity.getId());
                    case 1:
                        return FragmentFontColor.newInstance(0, null);
                    default:
                        return FragmentBGColor.newInstance(0, null);
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing first keeps at most one copy of the runnable queued, however often the screen
        // resumes.
        mHandler.removeCallbacks(mCountdownRunnable);
        mHandler.post(mCountdownRunnable);
    }

    @Override
    protected void onPause() {
        mHandler.removeCallbacks(mCountdownRunnable);
        // Saving here covers every way off the screen, whether Up, Back or another app on top,
        // since each of them pauses the activity.
        CountdownDb.updateCountdown(this, mCountdownEntity);
        super.onPause();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public void setFont(int position) {
        mCountdownEntity.setFontFamily(position);
        CountdownViewHolder.setFont(mViewHolder, position);
    }

    public void setFontColors(int alpha, int red, int green, int blue) {
        // Color.argb packs four channels of 0 to 255 into one int: 255, 255, 0, 0 gives
        // 0xFFFF0000, opaque red.
        mCountdownEntity.setFontColor(Color.argb(alpha, red, green, blue));
        CountdownViewHolder.setFontColors(mViewHolder, alpha, red, green, blue);
    }

    public void setLayout_background(int alpha, int red, int green, int blue) {
        mCountdownEntity.setBackgroundColor(Color.argb(alpha, red, green, blue));
        // The colour is read back from the entity, so the preview shows exactly what will be
        // saved.
        CountdownViewHolder.setBgColor(mViewHolder, mCountdownEntity.getBackgroundColor());
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // Scrolling a page up hides the toolbar to give the page room; scrolling down brings it back.
        if (scrollState == ScrollState.UP) {
            getSupportActionBar().hide();
        } else if (scrollState == ScrollState.DOWN) {
            getSupportActionBar().show();
        }
    }
}
