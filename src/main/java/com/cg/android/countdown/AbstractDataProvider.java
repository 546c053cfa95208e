/*
 * Abstract contract for a list source that can be counted, indexed, reordered, shrunk by removal
 * and restored by undo. Each Data row exposes its id, view type, swipe settings, a mutable pinned
 * state and its CountdownEntity.
 */
package com.cg.android.countdown;

import com.cg.android.countdown.database.CountdownEntity;

public abstract class AbstractDataProvider {
    /**
     * One list row; the pinned flag has a setter, so swipe handling can record it on the row
     * itself.
     */
    public static abstract class Data {

        public abstract long getId();

        public abstract boolean isSectionHeader();

        public abstract int getViewType();


        abstract public void setPinnedToSwipeLeft(boolean pinnedToSwipeLeft);

        abstract public boolean isPinnedToSwipeLeft();

        public abstract CountdownEntity getCountdownEntity();

        public abstract int getSwipeReactionType();
    }

    public abstract int getCount();

    public abstract Data getItem(int index);

    public abstract void moveItem(int fromPosition, int toPosition);

    public abstract void removeItem(int position);

    public abstract void refreshAfterUndo();

    public abstract int undoLastRemoval();
}
