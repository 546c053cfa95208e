/*
 * A FrameLayout that lets one registered child be dragged inside its bounds through a
 * ViewDragHelper and reports each capture, release and new position to an optional controller.
 * Touches pass through onInterceptTouchEvent and onTouchEvent into the helper, whose callback
 * clamps the view to the layout and records its last left and top. onLayout reapplies that stored
 * position, so the dragged view stays where it was dropped after a relayout. addDragView has to be
 * called before the first layout, because onLayout reads the drag view.
 */
package com.cg.android.countdown.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DragFrameLayout extends FrameLayout {
	
	/**
	 * Last left and top of the drag view, set by addDragView and by every drag move, and reapplied
	 * in onLayout.
	 */
	private int mOrigLeft;
	private int mOrigTop;
	private View mDragView;
	private DragFrameLayoutController mDragFrameLayoutController;
	private ViewDragHelper mDragHelper;
	/**
	 * onDragDrop gets true when the drag view is captured and false when it is released;
	 * onPositionChanged gets each clamped position.
	 */
	public interface DragFrameLayoutController {
		public void onDragDrop(boolean capture);
		public void onPositionChanged(int left, int top);
	}
	
	public DragFrameLayout(Context context) {
		super(context);
		initFrameLayout();
	}

	public DragFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFrameLayout();
	}

	public DragFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initFrameLayout();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public DragFrameLayout(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initFrameLayout();
	}

	private void initFrameLayout() {

		mDragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
			@Override
			public void onViewDragStateChanged(int state) {
				super.onViewDragStateChanged(state);
			}

			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				// Only the view given to addDragView can be picked up; touches on other children
				// are never captured.
				return mDragView == child;
			}

			@Override
			public void onViewPositionChanged(View changedView, int left, int top,
					int dx, int dy) {
				CgUtils.showLog("VPC", "L:" + left+ " T:" + top + " dx:" + dx + " dy:" + dy);
				mOrigLeft = left;
				mOrigTop = top;
				invalidate();
				if(mDragFrameLayoutController != null) {
					mDragFrameLayoutController.onPositionChanged(left, top);
				}
			}
			
			@Override
			public int clampViewPositionVertical(View child, int top, int dy) {

                // The bottom bound uses the full height, not the bottom padding: with height 500
                // and a 100-high child, a drag to 450 returns 400, and with zero top padding a
                // drag to -20 returns 0.
                final int topBound = getPaddingTop();
                final int bottomBound = getHeight() - child.getHeight();

                return Math.min(Math.max(top, topBound), bottomBound);
            }
			
			@Override
			public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Same clamp across: width 300 and an 80-wide child keep left between the left
                // padding and 220.
                final int rightBound = getWidth() - child.getWidth();
                final int leftBound = getPaddingLeft();

                return Math.min(Math.max(left, leftBound), rightBound);
            }
			
			@Override
			public void onViewCaptured(View capturedChild, int activePointerId) {
				super.onViewCaptured(capturedChild, activePointerId);
				if(mDragFrameLayoutController != null) {
					mDragFrameLayoutController.onDragDrop(true);
				}
			}
			
			@Override
			public void onViewReleased(View releasedChild, float xvel, float yvel) {
				if(mDragFrameLayoutController != null) {
					mDragFrameLayoutController.onDragDrop(false);
				}
			}
		});
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean interceptEvent;
		final int action = ev.getActionMasked();
		// On up or cancel the helper is reset so the next gesture starts fresh; otherwise the
		// helper decides whether the move has become a drag, after which the children stop getting
		// events.
		if (action == MotionEvent.ACTION_CANCEL ||
	            action == MotionEvent.ACTION_UP) {
	        mDragHelper.cancel();
	        interceptEvent = false;
	    } else {
	    	interceptEvent = mDragHelper.shouldInterceptTouchEvent(ev);
	    }
		return interceptEvent;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mDragHelper.processTouchEvent(ev);
		// A gesture that took the drag view keeps coming here; a touch beside it goes on to the
		// views below.
		return mDragHelper.getCapturedView() != null;
	}

	@Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
	
	public void addDragView(View dragView, int left, int top) {
        mDragView = dragView;
        mOrigLeft = left;
        mOrigTop = top;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A hidden drag view is left where the normal layout put it; a visible one is moved back
		// to the stored position.
		if(mDragView.getVisibility() == View.VISIBLE) {
			mDragView.offsetLeftAndRight(mOrigLeft);
			mDragView.offsetTopAndBottom(mOrigTop);
			mDragView.setX(mOrigLeft);
			mDragView.setY(mOrigTop);
			requestLayout();
		}
	}
	
	/**
	 * Optional; while it is null every callback is skipped.
	 */
	public void setDragFrameController(DragFrameLayoutController dragFrameLayoutController) {
		mDragFrameLayoutController = dragFrameLayoutController;
	}
}
