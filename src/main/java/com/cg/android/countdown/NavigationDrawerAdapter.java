/*
 * Shows a drawer list of countdown rows followed by one footer row, with drag-to-reorder and swipe
 * support from the advrecyclerview library. Row data comes from an AbstractDataProvider. Positions
 * 0 to count-1 are countdown rows and position count is the footer, so item counts, ids, view
 * types and drag ranges all follow from the provider count plus one. Binding a row styles its
 * countdown view, posts a CountdownRunnable to the shared Handler, and shows the default image
 * from an in-memory bitmap cache or a BitmapImageHelper load. Row taps go to a caller-set
 * EventListener; footer taps create a countdown, send feedback, rate or share the app.
 */
package com.cg.android.countdown;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cg.android.countdown.countdownEngine.CountdownRunnable;
import com.cg.android.countdown.countdownEngine.CountdownViewHolder;
import com.cg.android.countdown.database.CountdownDb;
import com.cg.android.countdown.database.CountdownEntity;
import com.cg.android.countdown.database.ImageEntity;
import com.cg.android.countdown.settings.BitmapImageHelper;
import com.cg.android.countdown.settings.SettingsActivity;
import com.cg.android.countdown.util.AdapterUtils;
import com.cg.android.countdown.util.CgUtils;
import com.cg.android.countdown.util.ViewUtils;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;
import com.j256.ormlite.dao.ForeignCollection;

import de.hdodenhof.circleimageview.CircleImageView;

public class NavigationDrawerAdapter
        extends RecyclerView.Adapter<AbstractDraggableSwipeableItemViewHolder>
        implements DraggableItemAdapter<AbstractDraggableSwipeableItemViewHolder>,
        SwipeableItemAdapter<AbstractDraggableSwipeableItemViewHolder> {

    private final static String TAG = NavigationDrawerAdapter.class.getSimpleName();
    /**
     * View type codes: the footer is 0 and every countdown row is 1, chosen in getItemViewType by
     * position.
     */
    private static final int TYPE_FOOTER = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * Static, so each new adapter replaces the context used by every instance, including the
     * footer click listener and row holders built later.
     */
    static Context mContext = null;
    static LayoutInflater inflater = null;
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor sharedPreferencesEditor;
    /**
     * Holds the entity of the most recently bound row; each bind of a row that has an entity
     * overwrites it.
     */
    public CountdownEntity mCountdownEntity;
    AbstractDataProvider mProvider;
    /**
     * Also overwritten on every row bind; a new runnable is made and posted each time.
     */
    CountdownRunnable mCountdownRunnable;
    Handler mHandler;
    /**
     * Shared by the four footer text views; it picks its action by the clicked view's id and does
     * nothing for any other id.
     */
    View.OnClickListener layoutClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txt_createcountdown:
                    // NOTE :: Analytics
                    CgUtils.analyticslogAction(mContext, "Add");

                    CgUtils.showLog(TAG, "Is premium? : " + sharedPreferences.getBoolean("appPremium", false));
                    CgUtils.showLog(TAG, "api new video play: " + sharedPreferences.getBoolean("new_video_play", false));
                    CgUtils.showLog(TAG, "CgUtils.getSessionCount: " + CgUtils.getSessionCount(mContext));
                    CgUtils.showLog(TAG, "api min session: " + sharedPreferences.getInt("min_session", 0));

                    if (CgUtils.adIntent != null)
                        CgUtils.showLog(TAG, "CgUtils.adIntent: " + CgUtils.adIntent.toString());
                    CgUtils.showLog(TAG, "is internet connected: " + CgUtils.isNetworkAvailable(mContext));
                    // The ad opens only when the app is not premium, the video flag is on, the
                    // session count exceeds the minimum (default 0, so any positive count passes),
                    // an ad intent exists and the network is up; if any check fails, a countdown
                    // is created at once instead.
                    if (!sharedPreferences.getBoolean("appPremium", false)
                            && sharedPreferences.getBoolean("new_video_play", false)
                            && CgUtils.getSessionCount(mContext) > sharedPreferences.getInt("min_session", 0)
                            && CgUtils.adIntent != null
                            && CgUtils.isNetworkAvailable(mContext)
                            ) {
                        CgUtils.showLog(TAG, "Value returned from Api is true");
                        // mContext must be a CountdownActivity here, or the cast on the next line
                        // throws a ClassCastException.
                        CgUtils.showLog(TAG, "AdIntent is not null, showing ad now.");
                        ((CountdownActivity) mContext).startActivityForResult(CgUtils.adIntent, 8796);
                    } else {
                        CgUtils.showLog(TAG, "value returned from api is false");
                        CountdownDb.createNewCountdown(mContext);
                        // The new countdown is the last one, so its index is the count minus one;
                        // with 3 countdowns after creation, position 2 is saved before the
                        // settings screen opens to edit it.
                        CgUtils.setCurrentPosition(mContext, CountdownDb.getNumberOfCountdown(mContext) - 1);
                        Intent intentManageCountDown = new Intent(mContext, SettingsActivity.class);
                        mContext.startActivity(intentManageCountDown);
                    }
                    break;

                case R.id.txt_sendusfeedback:
                    Intent intentFeedback = WeddingCountdownIntent.getIntentForSendUsFeedback(mContext);
                    mContext.startActivity(intentFeedback);
                    break;

                case R.id.txt_Ratethisapp:
                    Intent intentRateUs = WeddingCountdownIntent.getIntentForRateUsOnTheAppStore();
                    CgUtils.analyticslogAction(mContext, "Rate Us");
                    mContext.startActivity(intentRateUs);
                    break;

                case R.id.txt_Sharethisapp:
                    mContext.startActivity(CgUtils.getIntentShareThisApp());
                    CgUtils.analyticslogAction(mContext, "Share this App");
                    break;

            }
        }
    };
    private EventListener mEventListener;
    private View.OnClickListener mItemViewOnClickListener;
    private View.OnClickListener mSwipeableViewContainerOnClickListener;
    private LruCache<String, Bitmap> mMemoryCache;

    /**
     * Must run before any bind, since it sets the static inflater, context and preferences that
     * holders and listeners read.
     */
    NavigationDrawerAdapter(Context context, AbstractDataProvider dataProvider, Handler handler) {
        mContext = context;
        mHandler = handler;
        inflater = LayoutInflater.from(context);
        mProvider = dataProvider;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferencesEditor = sharedPreferences.edit();
        mItemViewOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemViewClick(v);
            }
        };
        mSwipeableViewContainerOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSwipeableViewContainerClick(v);
            }
        };

        // maxMemory is in bytes and is turned into kilobytes to match sizeOf; a 256 MB heap gives
        // 262144 KB and so a 32768 KB cache.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };

        setHasStableIds(true); // this is required for swiping feature.
    }

    /**
     * Reports a tap on a row with true; with no listener set the tap is dropped.
     */
    private void onItemViewClick(View v) {
        if (mEventListener != null) {
            mEventListener.onItemViewClicked(v, true); // true --- item
        }
    }

    /**
     * A tap on the image handle is reported as its enclosing row's item view, flagged false.
     */
    private void onSwipeableViewContainerClick(View v) {
        if (mEventListener != null) {
            mEventListener.onItemViewClicked(AdapterUtils.findParentViewHolderItemView(v), false); // false --- not item
        }
    }

    @Override
    public long getItemId(int position) {
        // Stable ids are on, so every position needs an id. The footer takes the provider count
        // and rows take their data id, the index they had when the list was built (0..count-1).
        return isPositionFooter(position) ? mProvider.getCount() : mProvider.getItem(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionFooter(position) ? TYPE_FOOTER : TYPE_ITEM;
    }

    /**
     * Inflates the row or footer layout by view type; any other type throws a RuntimeException.
     */
    @Override
    public AbstractDraggableSwipeableItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final AbstractDraggableSwipeableItemViewHolder holder;
        View view;
        if (viewType == TYPE_ITEM) {
            view = inflater.inflate(R.layout.nav_drawer_row, viewGroup, false);
            holder = new MyViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            view = inflater.inflate(R.layout.navigation_drawer_footer, viewGroup, false);
            holder = new Footer(view);
        } else {
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(AbstractDraggableSwipeableItemViewHolder holder, final int position) {
        // set listeners
        // (if the item is *not* pinned, these listeners will be used)

        if (holder instanceof MyViewHolder) {
            // Only rows reach this branch, so the position is below the provider count and the
            // lookup is in range.
            final AbstractDataProvider.Data item = mProvider.getItem(position);
            final MyViewHolder myViewHolder = (MyViewHolder) holder;
            myViewHolder.itemView.setOnClickListener(mItemViewOnClickListener);
            myViewHolder.mDragHandle.setOnClickListener(mSwipeableViewContainerOnClickListener);
            // A recycled row may still show the previous row's picture.
            myViewHolder.mDragHandle.setImageBitmap(null);
            // A row without an entity skips styling, the countdown runnable and the image, and
            // keeps the cleared picture.
            if (item.getCountdownEntity() != null) {
                mCountdownEntity = item.getCountdownEntity();
                CountdownViewHolder.setFont(myViewHolder.mCountdownViewHolder, mCountdownEntity.getFontFamily());
                CountdownViewHolder.setFontColor(myViewHolder.mCountdownViewHolder, mCountdownEntity.getFontColor());
                CountdownViewHolder.setBgColor(myViewHolder.mCountdownViewHolder, mCountdownEntity.getBackgroundColor());

                // The context must also implement ICountDownCompleted, or this cast throws.
                mCountdownRunnable = new CountdownRunnable(mContext, mCountdownEntity, myViewHolder.mCountdownViewHolder, mHandler, false, (ICountDownCompleted) mContext);
                mHandler.post(mCountdownRunnable);
                ForeignCollection<ImageEntity> listImageEntities = item.getCountdownEntity().getImages();
                // Every image flagged default sets the handle in turn, so with more than one,
                // whichever sets it last is what shows.
                for (ImageEntity image : listImageEntities) {
                    if (image.isDefault()) {
                        // The cache is keyed by image URI; on a miss the picture is cleared and a
                        // helper is started at size 150 with the cache and the target view.
                        Bitmap bitmap = mMemoryCache.get(image.getImageUri());
                        if (bitmap == null) {
                            myViewHolder.mDragHandle.setImageBitmap(null);
                            new BitmapImageHelper(mContext, image, myViewHolder.mDragHandle, 150, false, mMemoryCache, true).execute();
                        } else {
                            myViewHolder.mDragHandle.setImageBitmap(bitmap);
                        }
                    }
                }
            }
            // set background resource (target view ID: container)
            final int dragState = holder.getDragStateFlags();
            final int swipeState = holder.getSwipeStateFlags();

            if (((dragState & DraggableItemConstants.STATE_FLAG_IS_UPDATED) != 0) || ((swipeState & SwipeableItemConstants.STATE_FLAG_IS_UPDATED) != 0)) {
                int bgResId;

                // Active drag and dragging each get their own drawable; the swipe states and the
                // idle state all use the normal background.
                if ((dragState & DraggableItemConstants.STATE_FLAG_IS_ACTIVE) != 0) {
                    bgResId = R.drawable.bg_item_dragging_active_state;
                } else if ((dragState & DraggableItemConstants.STATE_FLAG_DRAGGING) != 0) {
                    bgResId = R.drawable.bg_item_dragging_state;
                } else if ((swipeState & SwipeableItemConstants.STATE_FLAG_IS_ACTIVE) != 0) {
                    bgResId = R.drawable.bg_item_normal_state;
                } else if ((swipeState & SwipeableItemConstants.STATE_FLAG_SWIPING) != 0) {
                    bgResId = R.drawable.bg_item_normal_state;
                } else {
                    bgResId = R.drawable.bg_item_normal_state;

                }

                myViewHolder.mContainer.setBackgroundResource(bgResId);
            }

            // set swiping properties
            myViewHolder.setSwipeItemHorizontalSlideAmount(
                    item.isPinnedToSwipeLeft() ? SwipeableItemConstants.OUTSIDE_OF_THE_WINDOW_LEFT : 0);
        } else if (holder instanceof Footer) {
            // The footer's tag is its position, which equals the provider count.
            final Footer viewHolder = (Footer) holder;
            viewHolder.layoutDrawrFooter.setTag(position);
        }

    }


    /**
     * A touch that starts on the drag handle blocks swiping so that dragging wins; otherwise the
     * row's data gives the reaction, and the footer can never be swiped.
     */
    @Override
    public int onGetSwipeReactionType(AbstractDraggableSwipeableItemViewHolder holder, int position, int x, int y) {
        if (holder instanceof MyViewHolder) {
            if (onCheckCanStartDrag(holder, position, x, y)) {
                return SwipeableItemConstants.REACTION_CAN_NOT_SWIPE_ANY;
            } else {
                return mProvider.getItem(holder.getPosition()).getSwipeReactionType();
            }
        } else {
            return SwipeableItemConstants.REACTION_CAN_NOT_SWIPE_ANY;
        }

    }

    /**
     * Every swipe type gets the same background colour, read from resources on each call.
     */
    @Override
    public void onSetSwipeBackground(AbstractDraggableSwipeableItemViewHolder holder, int position, int type) {
        final MyViewHolder myViewHolder = ((MyViewHolder) holder);
        myViewHolder.mContainer.setBackgroundColor(mContext.getResources().getColor(R.color.background));
    }

    @Override
    public void onSwipeItemStarted(AbstractDraggableSwipeableItemViewHolder holder, int position) {
    }

    @Override
    public SwipeResultAction onSwipeItem(final AbstractDraggableSwipeableItemViewHolder holder, int position, final int result) {
        // Only a swipe to the right maps to reaction 1 (remove item); every other result maps to
        // 0 (back to the origin). The action then runs the after-swipe reaction below.
        switch (result) {
            case SwipeableItemConstants.RESULT_SWIPED_RIGHT:
                return new SwipeResultActionRemoveItem() {
                    @Override
                    protected void onPerformAction() {
                        onPerformAfterSwipeReaction(holder, result, SwipeableItemConstants.AFTER_SWIPE_REACTION_REMOVE_ITEM);
                    }
                };
            default:
                return new SwipeResultActionDefault() {
                    @Override
                    protected void onPerformAction() {
                        onPerformAfterSwipeReaction(holder, result, SwipeableItemConstants.AFTER_SWIPE_REACTION_MOVE_TO_ORIGIN);
                    }
                };
        }
    }

    /**
     * With the reactions onSwipeItem passes, removal leaves the item as it is and a move back to
     * origin clears the left pin. A move to the swiped direction would pin the row left, redraw it
     * and tell the listener.
     */
    private void onPerformAfterSwipeReaction(AbstractDraggableSwipeableItemViewHolder holder, int result, int reaction) {

        final int position = holder.getPosition();
        final AbstractDataProvider.Data item = mProvider.getItem(position);

        if (reaction == SwipeableItemConstants.AFTER_SWIPE_REACTION_REMOVE_ITEM) {
            // pass
        } else if (reaction == SwipeableItemConstants.AFTER_SWIPE_REACTION_MOVE_TO_SWIPED_DIRECTION) {
            item.setPinnedToSwipeLeft(true);
            notifyItemChanged(position);

            if (mEventListener != null) {
                mEventListener.onItemPinned(position);
            }
        } else {
            item.setPinnedToSwipeLeft(false);
        }
    }

    /**
     * The footer sits right after the last row; with 4 countdowns, position 4 is the footer.
     */
    private boolean isPositionFooter(int position) {
        return position == mProvider.getCount();
    }

    /**
     * An empty provider still yields one item, the footer.
     */
    @Override
    public int getItemCount() {
        // This is to add Footer
        return mProvider.getCount() + 1;
    }

    /**
     * Position must be a row; the footer position is past the provider's items.
     */
    private CountdownEntity getItem(int position) {
        return mProvider.getItem(position).getCountdownEntity();
    }

    /**
     * Dragging may start only when the touch lands on the image handle; the footer never starts a
     * drag.
     */
    @Override
    public boolean onCheckCanStartDrag(AbstractDraggableSwipeableItemViewHolder holder, int position, int x, int y) {
        if (holder instanceof MyViewHolder) {
            final MyViewHolder myViewHolder = (MyViewHolder) holder;
            final View containerView = myViewHolder.mContainer;
            final View dragHandleView = myViewHolder.mDragHandle;

            // Touch coordinates are relative to the item view, so the container's position plus
            // its rounded translation is taken off; left 16 with translation 10.4 gives an offset
            // of 16 + 10 = 26.
            final int offsetX = containerView.getLeft() + (int) (ViewCompat.getTranslationX(containerView) + 0.5f);
            final int offsetY = containerView.getTop() + (int) (ViewCompat.getTranslationY(containerView) + 0.5f);

            return ViewUtils.hitTest(dragHandleView, x - offsetX, y - offsetY);
        } else {
            return false;
        }
    }

    /**
     * Limits dragging to positions 0 through count-1, keeping rows off the footer; with 5 items (4
     * rows and the footer) the range is 0 to 3.
     */
    @Override
    public ItemDraggableRange onGetItemDraggableRange(AbstractDraggableSwipeableItemViewHolder holder, int position) {

        return new ItemDraggableRange(0, getItemCount() - 2);


    }

    /**
     * A drop onto the footer or onto the same place is ignored. Otherwise the provider is
     * reordered before the view is told, so a rebind during the move animation reads the new
     * order.
     */
    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        Log.d("adapter", "onMoveItem(fromPosition = " + fromPosition + ", toPosition = " + toPosition + ")");
        if (isPositionFooter(toPosition)) {
            return;
        }
        if (fromPosition == toPosition) {
            return;
        }

        mProvider.moveItem(fromPosition, toPosition);

        notifyItemMoved(fromPosition, toPosition);

    }

    /**
     * Any drop position is accepted here; the draggable range already keeps rows away from the
     * footer.
     */
    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    @Override
    public void onItemDragStarted(int position) {
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
    }

    public EventListener getEventListener() {
        return mEventListener;
    }

    public void setEventListener(EventListener eventListener) {
        mEventListener = eventListener;
    }

    /**
     * Removes from the front until the provider is empty, then redraws; the footer remains because
     * the count is the provider count plus one.
     */
    public void clearAll() {
        while (mProvider.getCount() > 0) {
            mProvider.removeItem(0);
        }
        notifyDataSetChanged();
    }

    /**
     * Swaps in a new provider and rebinds everything, so later counts, ids and items come from it.
     */
    public void addList(AbstractDataProvider abstractDataProvider) {
        mProvider = abstractDataProvider;
        notifyDataSetChanged();
    }

    /**
     * onItemViewClicked gets true for a tap on a row and false for a tap on its image handle.
     */
    public static interface EventListener {
        void onItemRemoved(int position);

        void onItemPinned(int position);

        void onItemViewClicked(View v, boolean pinned);

        void onItemReInserted(int position, AbstractDataProvider dataProvider, CountdownEntity countdownEntity);
    }

    /**
     * The container is the view that slides when swiped, and the circular image doubles as the
     * drag handle.
     */
    public class MyViewHolder extends AbstractDraggableSwipeableItemViewHolder {

        public CircleImageView mDragHandle;
        public LinearLayout mContainer;
        public CountdownViewHolder mCountdownViewHolder;

        public MyViewHolder(View itemView) {
            super(itemView);
            mapInterfaceControls(itemView);
        }

        @Override
        public View getSwipeableContainerView() {
            return mContainer;
        }

        void mapInterfaceControls(View rootView) {
            mContainer = rootView.findViewById(R.id.container);
            mDragHandle = rootView.findViewById(R.id.drag_handle);
            // Built from the same root view with the static context, so it uses whichever context
            // was set last.
            mCountdownViewHolder = new CountdownViewHolder(mContext, rootView);
        }
    }

    /**
     * Its swipeable container is null, and all four text views share layoutClick, which dispatches
     * by view id.
     */
    public class Footer extends AbstractDraggableSwipeableItemViewHolder {

        public LinearLayout layoutDrawrFooter;
        TextView txt_createcountdown, txt_sendusfeedback, txt_Ratethisapp, txt_Sharethisapp;

        public Footer(View layout) {
            super(layout);
            mapInterfaceControls(layout);
        }


        /**
         * maping interface component
         *
         * @param layout
         */
        private void mapInterfaceControls(View layout) {

            layoutDrawrFooter = layout.findViewById(R.id.layoutDrawrFooter);
            txt_createcountdown = layout.findViewById(R.id.txt_createcountdown);
            txt_sendusfeedback = layout.findViewById(R.id.txt_sendusfeedback);
            txt_Ratethisapp = layout.findViewById(R.id.txt_Ratethisapp);
            txt_Sharethisapp = layout.findViewById(R.id.txt_Sharethisapp);

            txt_createcountdown.setOnClickListener(layoutClick);
            txt_sendusfeedback.setOnClickListener(layoutClick);
            txt_Ratethisapp.setOnClickListener(layoutClick);
            txt_Sharethisapp.setOnClickListener(layoutClick);
        }

        @Override
        public View getSwipeableContainerView() {
            return null;
        }
    }

}
