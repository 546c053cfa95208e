/*
 * Builds the drawer list from the stored countdowns and wraps its adapter in the drag-drop and
 * swipe managers. Adapter events are relayed to the host activity, and a click also switches the
 * page and closes the drawer. The host must call setUp with the drawer's container id to supply
 * the DrawerLayout and toggle; until then a click relays its event but closes nothing. onResume
 * reloads the list, onPause cancels an open drag, and onDestroyView clears the shared Handler and
 * releases the managers and wrappers.
 */
package com.cg.android.countdown;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cg.android.countdown.database.CountdownEntity;
import com.cg.android.countdown.util.CgUtils;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

/**
 * Navigation drawer listing the countdowns (NavigationDrawerAdapter over DrawerItem) with drag
 * and swipe. A tap on a row opens its countdown (CountdownActivity.onItemClicked) and closes the
 * drawer; the adapter's events go on to the hosting activity, which must be a
 * NavigationDrawerAdapter.EventListener.
 */
public class FragmentDrawer extends Fragment {

    /**
     * Handed to the adapter; its queue is emptied in onDestroyView so nothing posted runs after
     * the view is torn down.
     */
    private final Handler mHandler = new Handler();
    private RecyclerView mRecyclerView;
    private NavigationDrawerAdapter mAdapter;
    /**
     * The outermost wrapper, the one set on the RecyclerView; kept so
     * WrapperAdapterUtils.releaseAll can unwind the whole chain.
     */
    private RecyclerView.Adapter mWrappedAdapter;
    private RecyclerViewDragDropManager mDragDropManager;
    private RecyclerViewSwipeManager mSwipeManager;
    private RecyclerViewTouchActionGuardManager mTouchActionGuardManager;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private View mContainerView;
    private FragmentDrawerListener mDrawerListener;

    public void setDrawerListener(FragmentDrawerListener listener) {
        mDrawerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_drawer, container, false);
        mRecyclerView = layout.findViewById(R.id.drawerList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mAdapter = new NavigationDrawerAdapter(getActivity(), new DrawerItem(getActivity(), CgUtils.getCountdownList(getActivity())), mHandler);
        // The cast throws ClassCastException if the host does not implement EventListener. It is
        // read once here, so every relay below goes to this activity.
        final NavigationDrawerAdapter.EventListener activityListener = (NavigationDrawerAdapter.EventListener) getActivity();
        mAdapter.setEventListener(new NavigationDrawerAdapter.EventListener() {
            @Override
            public void onItemRemoved(int position) {
                activityListener.onItemRemoved(position);
            }

            @Override
            public void onItemPinned(int position) {
                activityListener.onItemPinned(position);
            }

            @Override
            public void onItemViewClicked(View v, boolean pinned) {
                activityListener.onItemViewClicked(v, pinned);
                // The position is looked up after the relay. NO_POSITION means the view has no
                // bound adapter position; then the page switch is skipped, but the drawer still
                // closes.
                int position = mRecyclerView.getChildAdapterPosition(v);
                if (position != RecyclerView.NO_POSITION) {
                    // reloads the pages from the stored order, which a drag may have changed
                    ((CountdownActivity) getActivity()).onItemClicked(position);
                }
                // Null until setUp has run.
                if (mDrawerLayout != null) {
                    mDrawerLayout.closeDrawer(mContainerView);
                }
            }

            @Override
            public void onItemReInserted(int position, AbstractDataProvider dataProvider, CountdownEntity countdownEntity) {
                activityListener.onItemReInserted(position, dataProvider, countdownEntity);
            }
        });

        // Guard, swipe, then drag: the order the library wants them attached in.
        mTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        // Blocks vertical scrolling while a swipe or drop animation plays, so rows do not move
        // under the animation.
        mTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        mTouchActionGuardManager.setEnabled(true);
        mDragDropManager = new RecyclerViewDragDropManager();
        mSwipeManager = new RecyclerViewSwipeManager();
        // Drag-drop wraps the base adapter first and swipe wraps that; the RecyclerView only sees
        // the outer wrapper.
        mWrappedAdapter = mSwipeManager.createWrappedAdapter(mDragDropManager.createWrappedAdapter(mAdapter));
        mRecyclerView.setAdapter(mWrappedAdapter);
        mTouchActionGuardManager.attachRecyclerView(mRecyclerView);
        mSwipeManager.attachRecyclerView(mRecyclerView);
        mDragDropManager.attachRecyclerView(mRecyclerView);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Countdowns may have been added, removed or edited on another screen.
        mAdapter.addList(new DrawerItem(getActivity(), CgUtils.getCountdownList(getActivity())));
    }

    @Override
    public void onPause() {
        // Ends any drag in progress before the fragment leaves the foreground.
        mDragDropManager.cancelDrag();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Empties the handler queue before the managers are released. The fields are not cleared
        // afterwards, so they are usable again only after onCreateView builds new ones.
        mHandler.removeCallbacksAndMessages(null);
        mDragDropManager.release();
        mSwipeManager.release();
        mTouchActionGuardManager.release();
        WrapperAdapterUtils.releaseAll(mWrappedAdapter);
        super.onDestroyView();
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // Looked up in the activity's layout, so the activity's content must already be set. This
        // is the view closeDrawer is given.
        mContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // syncState is posted so it runs after the DrawerLayout has laid out and restored its open
        // or closed state, which lets the toggle icon match that state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }
}
