/*
 * Holds the countdowns of a reorderable list as ConcreteData rows in a LinkedList, in display
 * order. Removing a row keeps the row and its index for a single undo. moveItem and
 * refreshAfterUndo rebuild the entity list in the current row order and pass it to
 * CgUtils.refreshCountdown. removeItem and undoLastRemoval change only the in-memory list.
 */
package com.cg.android.countdown;

import android.content.Context;

import com.cg.android.countdown.database.CountdownEntity;
import com.cg.android.countdown.util.CgUtils;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DrawerItem extends AbstractDataProvider {

    private final static String TAG = DrawerItem.class.getSimpleName();
    Context mContext;
    List<ConcreteData> mData;
    // for undo Remove
    private ConcreteData mLastRemovedData;
    private int mLastRemovedPosition = -1;

    public DrawerItem(Context context, List<CountdownEntity> countdownEntities) {

        mContext = context;

        mData = new LinkedList<ConcreteData>();

        final int count = countdownEntities.size();

        for (int i = 0; i < count; i++) {
            // Ids are the original indexes and stay with an item when it moves. Every row gets
            // view type 1 and no swipe reaction.
            mData.add(new ConcreteData(i, 1, SwipeableItemConstants.REACTION_CAN_NOT_SWIPE_ANY, countdownEntities.get(i)));
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Data getItem(int index) {
        // The explicit check makes the exception message carry the bad index.
        if (index < 0 || index >= getCount()) {
            throw new IndexOutOfBoundsException("index = " + index);
        }

        return mData.get(index);
    }

    @Override
    public void removeItem(int position) {
        // Only the latest removal is kept, so a second removal overwrites the first and only one
        // undo is possible.
        mLastRemovedData = mData.remove(position);
        mLastRemovedPosition = position;

    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }

        final ConcreteData item = mData.remove(fromPosition);
        // Checked after the removal, so the pager is told only when the target is not the new end:
        // with four rows, moving 0 to 3 leaves size 3, equal to 3, and skips the notice, while
        // moving 0 to 1 sends it.
        if (mData.size() != toPosition) {
            CountdownActivity.mPagerAdapter.notifyDataSetChanged();
        }
        mData.add(toPosition, item);
        // Forgets the removal index so an undo after a move appends at the end instead of at a
        // stale spot; the removed row itself is still kept.
        mLastRemovedPosition = -1;


        List<CountdownEntity> countdownEntityList = new ArrayList<CountdownEntity>();
        for (ConcreteData concreteData : mData) {

            countdownEntityList.add(concreteData.getCountdownEntity());
        }

        CgUtils.refreshCountdown(mContext, countdownEntityList);
    }

    @Override
    public int undoLastRemoval() {
        if (mLastRemovedData != null) {

            int insertedPosition;
            // For example, a row removed at index 5 while only 3 rows remain goes back at index 3,
            // the end.
            if (mLastRemovedPosition >= 0 && mLastRemovedPosition < mData.size()) {
                insertedPosition = mLastRemovedPosition;
            } else {
                insertedPosition = mData.size();
            }


            mData.add(insertedPosition, mLastRemovedData);

            // Cleared so a second undo returns -1.
            mLastRemovedData = null;
            mLastRemovedPosition = -1;

            return insertedPosition;
        } else {
            return -1;
        }
    }

    @Override
    public void refreshAfterUndo() {

        List<CountdownEntity> countdownEntityList = new ArrayList<CountdownEntity>();
        for (ConcreteData concreteData : mData) {

            countdownEntityList.add(concreteData.getCountdownEntity());
        }

        CgUtils.refreshCountdown(mContext, countdownEntityList);
    }

    /**
     * Row wrapper whose id, view type and swipe reaction are fixed at construction; only the
     * pinned flag changes.
     */
    public static final class ConcreteData extends AbstractDataProvider.Data {

        private final long mId;
        private final int mViewType;
        private final int mSwipeReaction;
        private boolean mPinnedToSwipeLeft;
        private CountdownEntity mCountdownEntity;

        ConcreteData(long id, int viewType, int swipeReaction, CountdownEntity countdownEntity) {
            mId = id;
            mViewType = viewType;
            mSwipeReaction = swipeReaction;
            mCountdownEntity = countdownEntity;

        }

        @Override
        public boolean isSectionHeader() {
            return false;
        }

        @Override
        public int getViewType() {
            return mViewType;
        }

        @Override
        public long getId() {
            return mId;
        }

        @Override
        public int getSwipeReactionType() {
            return mSwipeReaction;
        }

        @Override
        public CountdownEntity getCountdownEntity() {
            return mCountdownEntity;
        }

        @Override
        public boolean isPinnedToSwipeLeft() {
            return mPinnedToSwipeLeft;
        }

        @Override
        public void setPinnedToSwipeLeft(boolean pinedToSwipeLeft) {
            mPinnedToSwipeLeft = pinedToSwipeLeft;
        }
    }

}
