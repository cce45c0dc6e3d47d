/*
 * Slides an activity's main view sideways to reveal a drawer layout placed underneath it. The
 * garment inserts itself into the activity's decor view, taking either the window's first child or
 * the android.R.id.content view and stacking it over the inflated drawer inside this FrameLayout.
 * onInterceptTouchEvent decides whether a drag belongs to the drawer, onTouchEvent moves the
 * content, and on release the work passes to openDrawer or closeDrawer, which animate with a
 * Scroller stepped by runnables posted to a Handler. The touch, layout and animation code all
 * share mDecorOffsetX, mDrawerOpened and mDrawerMoving.
 */
package com.ixvofen.spectranet.shared;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.ixvofen.spectranet.R;

public class DrawerGarment extends FrameLayout {

	public interface IDrawerCallbacks {
		void onDrawerOpened();

		void onDrawerClosed();
	}

	/**
	 * The animation steps currently posted to mScrollerHandler, kept so that a new open or close
	 * can remove the pending step before it starts its own.
	 */
	private Runnable mDrawCloseRunnable;
	private Runnable mDrawOpenRunnable;

	public static final int SLIDE_TARGET_CONTENT = 0;
	public static final int SLIDE_TARGET_WINDOW = 1;

	/**
	 * Width of the strip left uncovered beside a very wide drawer; 48 dip becomes 96 px at density
	 * 2.0.
	 */
	private static final float TOUCH_TARGET_WIDTH_DIP = 48.0F;
	/**
	 * Scroller duration in milliseconds for an animated open or close.
	 */
	private static final int SCROLL_DURATION = 400;

	private final ViewGroup mDecorView;
	private final ViewGroup mWindowTarget;
	private final ViewGroup mWindowTargetParent;
	private final ViewGroup mContentTarget;
	private final ViewGroup mContentTargetParent;
	private final ViewGroup mDrawerContent;
	private final Scroller mScroller;
	private final Handler mScrollerHandler;
	private IDrawerCallbacks mDrawerCallbacks;
	/**
	 * True once this view has been added to mDecorContentParent, so a later reconfiguration
	 * removes it from there first.
	 */
	private boolean mAdded = false;
	private boolean mDrawerEnabled = true;
	private boolean mDrawerOpened = false;
	private boolean mDrawerMoving = false;
	private boolean mGestureStarted = false;
	/**
	 * Open position of the content in pixels, set in onLayout from the drawer's measured width;
	 * the touch code clamps mDecorOffsetX to the range 0..mDrawerWidth.
	 */
	private int mDrawerWidth;
	private int mTouchTargetWidth;
	private int mSlideTarget;
	private int mDecorContentBackgroundColor = 0;
	/**
	 * Current horizontal shift of mDecorContent in pixels; each offsetLeftAndRight call on the
	 * content is paired with an update here.
	 */
	private int mDecorOffsetX = 0;
	/**
	 * -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so by default the drawer takes its own width when
	 * reconfigureViewHierarchy adds it.
	 */
	private int mDrawerMaxWidth = -2;
	private ViewGroup mDecorContentParent;
	private ViewGroup mDecorContent;
	private VelocityTracker mVelocityTracker;
	private int mGestureCurrentX;
	private int mGestureCurrentY;
	/**
	 * Gesture coordinates rounded to the nearest pixel: the start is set on ACTION_DOWN, the
	 * current value moves with each event, and both reset to -1 on ACTION_UP.
	 */
	private int mGestureStartX;
	private int mGestureStartY;

	Context m_context;
	TextView m_tv_options;

	public DrawerGarment(Activity activity, int drawerLayout) {
		super(activity);
		m_context = activity.getApplicationContext();
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		mTouchTargetWidth = Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, TOUCH_TARGET_WIDTH_DIP, dm));
		mScrollerHandler = new Handler();
		mScroller = new Scroller(activity, new SmoothInterpolator());

		mSlideTarget = SLIDE_TARGET_WINDOW;

		/* Necessary References */
		mDecorView = (ViewGroup) activity.getWindow().getDecorView();
		// The window target is the decor view's first child and the content target is
		// android.R.id.content; both parents are kept so the hierarchy can be rebuilt for either
		// slide target.
		mWindowTarget = (ViewGroup) mDecorView.getChildAt(0);
		mWindowTargetParent = (ViewGroup) mWindowTarget.getParent();
		mContentTarget = (ViewGroup) mDecorView
				.findViewById(android.R.id.content);
		mContentTargetParent = (ViewGroup) mContentTarget.getParent();

		/* Inflate Drawer */
		mDrawerContent = (ViewGroup) LayoutInflater.from(activity).inflate(
				drawerLayout, null);
		
		m_tv_options = (TextView) mDrawerContent.findViewById(R.id.options);
		// Kept INVISIBLE while closed; a drag or openDrawer makes it visible, and closeDrawer
		// hides it again at the end of its animation.
		mDrawerContent.setVisibility(INVISIBLE);

		reconfigureViewHierarchy();
	}

	/**
	 * Rebuilds the hierarchy for the current mSlideTarget. It first undoes any earlier setup by
	 * returning the old content to its parent and detaching this view, then moves the new target
	 * in here and puts this view where the target was.
	 */
	public void reconfigureViewHierarchy() {
		if (mDecorView == null)
			return;
		if (mDrawerContent != null)
			removeView(mDrawerContent);
		if (mDecorContent != null) {
			// Returns the previous target to its old parent and drops the click listener and
			// background set further down.
			removeView(mDecorContent);
			mDecorContentParent.addView(mDecorContent);
			mDecorContent.setOnClickListener(null);
			mDecorContent.setBackgroundColor(Color.TRANSPARENT);
		}
		if (mAdded)
			mDecorContentParent.removeView(this);

		if (mSlideTarget == SLIDE_TARGET_CONTENT) {
			mDecorContent = mContentTarget;
			mDecorContentParent = mContentTargetParent;
		} else if (mSlideTarget == SLIDE_TARGET_WINDOW) {
			mDecorContent = mWindowTarget;
			mDecorContentParent = mWindowTargetParent;
		} else {
			throw new IllegalArgumentException(
					"Slide target must be one of SLIDE_TARGET_CONTENT or SLIDE_TARGET_WINDOW.");
		}

		// The target must leave its parent before addView, because a view can have only one
		// parent.
		ViewGroup vg = (ViewGroup) mDecorContent.getParent();
		vg.removeView(mDecorContent);

		// Added first so it draws beneath the content, since FrameLayout draws its children in the
		// order they were added.
		addView(mDrawerContent, new ViewGroup.LayoutParams(mDrawerMaxWidth,
				ViewGroup.LayoutParams.MATCH_PARENT));
		addView(mDecorContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// This view takes the target's place in its former parent.
		mDecorContentParent.addView(this);
		mAdded = true;
		mDecorContent.setBackgroundColor(mDecorContentBackgroundColor);
		mDecorContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* Consumes clicks so they do not reach the views below. */
			}
		});
	}

	/**
	 * Lays both children out at full size and keeps the content's current left edge, so a drag or
	 * animation offset survives a relayout. It then derives mDrawerWidth.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		Rect r = new Rect();
		mDecorView.getWindowVisibleDisplayFrame(r);

		if (mSlideTarget == SLIDE_TARGET_WINDOW) {
			// In window mode the drawer starts below the top inset reported by
			// getWindowVisibleDisplayFrame.
			mDrawerContent.layout(left, top + r.top, right, bottom);
			mDecorContent.layout(mDecorContent.getLeft(), mDecorContent.getTop(), mDecorContent.getLeft() + right, bottom); 
		} else {
			mDrawerContent.layout(left, 0, right, bottom);
			// From HONEYCOMB_MR1 on, the content is placed at 0 within this view; earlier versions
			// use the top value passed in.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				mDecorContent.layout(mDecorContent.getLeft(), 0, mDecorContent.getLeft() + right, bottom);
			} else {
				mDecorContent.layout(mDecorContent.getLeft(), top, mDecorContent.getLeft() + right, bottom);
			}
		}

		mDrawerWidth = mDrawerContent.getMeasuredWidth();
		// If the drawer would leave less than one touch target of screen uncovered, its right side
		// is padded and the open position shrinks. With right 720, a target of 96 and a measured
		// width of 700, 700 > 624, so mDrawerWidth becomes 604.
		if (mDrawerWidth > right - mTouchTargetWidth) {
			mDrawerContent.setPadding(0, 0, mTouchTargetWidth, 0);
			mDrawerWidth -= mTouchTargetWidth;
		}
	}

	/**
	 * Claims a drag for the drawer only when it starts in the right place and then moves past the
	 * touch slop; a tap on the content while the drawer is open becomes a close here.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		ViewConfiguration vc = ViewConfiguration.get(getContext());
		// Edge zone for opening is 30 dip, which is 60 px at density 2.0.
		float touchThreshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30F, getResources().getDisplayMetrics());
		int screenWidth = getResources().getDisplayMetrics().widthPixels;

		// do not intercept touch-event if drawer is disabled.
		if (!mDrawerEnabled) return false;

		boolean intercepted = false;

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Adding 0.5 before the int cast rounds non-negative coordinates to the nearest pixel.
			mGestureCurrentX = mGestureStartX = (int) (ev.getX() + 0.5F);
			mGestureCurrentY = mGestureStartY = (int) (ev.getY() + 0.5F);
			
			// interested only if gesture started from left-edge
			if (mGestureStartX < touchThreshold && !mDrawerOpened)
				mGestureStarted = true;

			// While the drawer is open, a touch right of the drawer edge, on the shifted content,
			// can start a closing drag.
			if (mGestureStartX > mDrawerWidth && mDrawerOpened)
				mGestureStarted = true;

			// During an animation, a touch on the content is intercepted at once so the user can
			// grab the moving content.
			if (mDrawerMoving && mGestureStartX > mDecorOffsetX)
				intercepted = true;
			
			break;

		case MotionEvent.ACTION_MOVE:
			if (mGestureStarted) {
				// While the drawer is closed, any leftward step from the last or the starting x
				// abandons the gesture.
				if (mDrawerOpened == false
						&& (ev.getX() < mGestureCurrentX || ev.getX() < mGestureStartX)) {
					mGestureStarted = false;
					break;
				}
				mGestureCurrentX = (int) (ev.getX() + 0.5F);
				mGestureCurrentY = (int) (ev.getY() + 0.5F);
				
				double dist = Math.hypot((mGestureCurrentX - mGestureStartX),
						(mGestureCurrentY - mGestureStartY));
				// Intercepting only past the system touch slop leaves small taps to the child
				// views.
				if (dist > vc.getScaledTouchSlop()) {
					intercepted = true;
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			mGestureStarted = false;
			// A tap on the content while the drawer is open closes it, and the tap is consumed.
			if (mGestureStartX > mDrawerWidth && mDrawerOpened) {
				closeDrawer();
				
				mGestureCurrentX = mGestureStartX = -1;
				mGestureCurrentY = mGestureStartY = -1;
				
				intercepted = true;
				break;
			}
			
			mGestureCurrentX = mGestureStartX = -1;
			mGestureCurrentY = mGestureStartY = -1;
			
			break;
		}
		return intercepted;
	}

	/**
	 * Handles a gesture once it has been intercepted: moves the content by each step's x delta,
	 * clamped to 0..mDrawerWidth, and on release settles it open or closed.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		boolean stopPropagation = true;
		int tmpCurX = (int) (event.getX() + 0.5F);
		int tmpCurY = (int) (event.getY() + 0.5F);
		ViewConfiguration vc = ViewConfiguration.get(getContext());
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int delta;

		// delta is the x change since the previous event; mGestureCurrentX still holds that
		// event's position here and is updated just below.
		delta = tmpCurX - mGestureCurrentX;
		tmpCurX = tmpCurY - mGestureCurrentY;

		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		mGestureCurrentX = (int) (event.getX() + 0.5F);
		mGestureCurrentY = (int) (event.getY() + 0.5F);

		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mDrawerContent.setVisibility(View.VISIBLE);
			mDrawerMoving = true;
			// Clamping example: with an offset of 500, a drawer width of 604 and a delta of 150,
			// the sum 650 overshoots, so the content moves by 104 and stops exactly at 604.
			if (mDecorOffsetX + delta > mDrawerWidth) {
				if (mDecorOffsetX != mDrawerWidth) {
					mDrawerOpened = true;
					// Clip it off after touching the edge
					mDecorContent.offsetLeftAndRight(mDrawerWidth
							- mDecorOffsetX);
					mDecorOffsetX = mDrawerWidth;
					invalidate();
				}
			} else if (mDecorOffsetX + delta < 0) {
				if (mDecorOffsetX != 0) {
					mDrawerOpened = false;
					// Clip it off after touching the edge
					mDecorContent.offsetLeftAndRight(0 - mDecorContent.getLeft());
					mDecorOffsetX = 0;
					invalidate();
				}
			} else {
				mDecorContent.offsetLeftAndRight(delta);
				mDecorOffsetX += delta;
				invalidate();
			}

			break;
		case MotionEvent.ACTION_UP:
			mGestureStarted = false;
			mDrawerMoving = false;
			// Passing 1000 gives the velocity in pixels per second, which can be compared with
			// getScaledMinimumFlingVelocity.
			mVelocityTracker.computeCurrentVelocity(1000);
			if (Math.abs(mVelocityTracker.getXVelocity()) > vc
					.getScaledMinimumFlingVelocity()) {
				if (mVelocityTracker.getXVelocity() > 0) {
					// mDrawerOpened is set to the opposite state first. openDrawer acts only when
					// it is false, and closeDrawer, with mDrawerMoving now false, returns early
					// unless it is true.
					mDrawerOpened = false;
					openDrawer();
				} else {
					mDrawerOpened = true;
					closeDrawer();
				}
			} else {
				// Without a fling the drawer settles by position: past half of mDrawerWidth, for
				// example 303 of 604, it opens; otherwise it closes.
				if (mDecorOffsetX > mDrawerWidth / 2.) {
					mDrawerOpened = false;
					openDrawer();
				} else {
					mDrawerOpened = true;
					closeDrawer();
				}
			}
			break;
		default:
			// Other actions, ACTION_DOWN included, are not consumed.
			stopPropagation = false;
			break;

		}
		return stopPropagation;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDrawerOpened || mDrawerMoving) {
			canvas.save();
			canvas.translate(mDecorOffsetX, 0);
			canvas.restore();
		}
	}

	/**
	 * Set up the background color of the decor content (the view that slides
	 * over the drawer).
	 *
	 * @param color
	 *            The color in ARGB format
	 */
	public void setDecorContentBackgroundColor(int color) {
		// Only stored here; the color reaches the content the next time reconfigureViewHierarchy
		// runs.
		mDecorContentBackgroundColor = color;
	}

	/**
	 * Get the current background color of the decor content
	 *
	 * @return The current color
	 */
	public int getDecorContentBackgroundColor() {
		return mDecorContentBackgroundColor;
	}

	/**
	 * Set width of the touch target area kept free beside the drawer
	 *
	 * @param widthPx
	 *            The width of the touch target area, in pixels.
	 */
	public void setTouchTargetWidth(int widthPx) {
		// Read by the next onLayout and openDrawer rather than applied at once.
		mTouchTargetWidth = widthPx;
	}

	/**
	 * @return The width of the touch target area, in pixels.
	 */
	public int getTouchTargetWidth() {
		return mTouchTargetWidth;
	}

	/**
	 * Set the maximum width of Drawer
	 *
	 * @param maxWidthPx
	 *            The maximum width of Drawer, in pixels.
	 */
	public void setDrawerMaxWidth(int maxWidthPx) {
		// Used as the drawer's layout width only when reconfigureViewHierarchy next adds the
		// drawer.
		mDrawerMaxWidth = maxWidthPx;
	}

	/**
	 * @return The maximum width of Drawer, in pixels.
	 */
	public int getDrawerMaxWidth() {
		return mDrawerMaxWidth;
	}

	/**
	 * @param enabled
	 *            false to avoid dragging content
	 */
	public void setDrawerEnabled(boolean enabled) {
		// When false, onInterceptTouchEvent returns false at once, but openDrawer, closeDrawer and
		// toggleDrawer still work.
		mDrawerEnabled = enabled;
	}

	public boolean isDrawerEnabled() {
		return mDrawerEnabled;
	}

	public void toggleDrawer(boolean animate) {
		// mDrawerOpened becomes true only when an open animation finishes, so a toggle made during
		// an opening starts another open from the current offset.
		if (!mDrawerOpened)
			openDrawer(animate);
		else
			closeDrawer(animate);
	}

	/**
	 * Switch the state of the drawer between open and closed
	 */
	public void toggleDrawer() {
		toggleDrawer(true);
	}

	/**
	 * Open the drawer
	 *
	 * @param animate
	 *            smoothly animate opening the drawer
	 */
	public void openDrawer(boolean animate) {
		// Removes any pending open or close step so that two runnables never move the content at
		// the same time.
		if (mDrawerMoving) {
			mScrollerHandler.removeCallbacks(mDrawCloseRunnable);
			mScrollerHandler.removeCallbacks(mDrawOpenRunnable);
		}
		if (!mDrawerOpened) {
			mDrawerContent.setVisibility(View.VISIBLE);
			mDrawerMoving = true;
			int screenWidth = getResources().getDisplayMetrics().widthPixels;
			m_tv_options.setGravity(Gravity.CENTER_HORIZONTAL);
			// The target is mDrawerWidth, limited so that at least mTouchTargetWidth of the screen
			// stays uncovered; a zero duration when not animating makes the Scroller jump straight
			// to the end.
			if (mDrawerWidth > screenWidth - mTouchTargetWidth) {
				mScroller.startScroll(mDecorOffsetX, 0, screenWidth
						- mTouchTargetWidth - mDecorOffsetX, 0,
						(animate ? SCROLL_DURATION : 0));
			} else {
				mScroller.startScroll(mDecorOffsetX, 0, mDrawerWidth
						- mDecorOffsetX, 0, (animate ? SCROLL_DURATION : 0));
			}
			// Each run advances the Scroller, shifts the content by the change from mDecorOffsetX
			// and reposts itself until the scroll ends. It then marks the drawer open and posts
			// onDrawerOpened as a separate message.
			mDrawOpenRunnable = new Runnable() {
				@Override
				public void run() {
					boolean more = mScroller.computeScrollOffset();
					mDecorContent.offsetLeftAndRight(mScroller.getCurrX()
							- mDecorOffsetX);
					mDecorOffsetX = mScroller.getCurrX();
					postInvalidate();

					if (!more) {
						mDrawerMoving = false;
						mDrawerOpened = true;
						if (mDrawerCallbacks != null) {
							mScrollerHandler.post(new Runnable() {
								@Override
								public void run() {
									mDrawerCallbacks.onDrawerOpened();
								}
							});
						}
					} else {
						mScrollerHandler.post(this);
					}
				}
			};
			mScrollerHandler.post(mDrawOpenRunnable);
		}
	}

	/**
	 * Open the drawer
	 */
	public void openDrawer() {
		openDrawer(true);
	}

	/**
	 * Close the drawer
	 *
	 * @param animate
	 *            smoothly animate closing the drawer
	 */
	public void closeDrawer(boolean animate) {
		// A close while moving cancels the pending step; when the drawer is idle and already
		// closed, there is nothing to do.
		if (mDrawerMoving) {
			mScrollerHandler.removeCallbacks(mDrawCloseRunnable);
			mScrollerHandler.removeCallbacks(mDrawOpenRunnable);
		} else if (!mDrawerOpened) {
			return;
		}

		mDrawerMoving = true;
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// Scrolls from the current offset back to 0, whether the drawer was fully open or only
		// partway.
		mScroller.startScroll(mDecorOffsetX, 0, 0 - mDecorOffsetX, 0,
				(animate ? SCROLL_DURATION : 0));
		mDrawCloseRunnable = new Runnable() {
			@Override
			public void run() {
				boolean more = mScroller.computeScrollOffset();
				mDecorContent.offsetLeftAndRight(mScroller.getCurrX()
						- mDecorOffsetX);
				mDecorOffsetX = mScroller.getCurrX();
				postInvalidate();

				if (!more) {
					mDrawerMoving = false;
					mDrawerOpened = false;
					// The drawer is hidden only after the content is back at 0.
					mDrawerContent.setVisibility(View.INVISIBLE);
					if (mDrawerCallbacks != null) {
						mScrollerHandler.post(new Runnable() {
							@Override
							public void run() {
								mDrawerCallbacks.onDrawerClosed();
							}
						});
					}
				} else {
					mScrollerHandler.post(this);
				}
			}
		};
		mScrollerHandler.post(mDrawCloseRunnable);
	}

	/**
	 * Close the drawer
	 */
	public void closeDrawer() {
		closeDrawer(true);
	}

	/**
	 * Check whether the drawer is opened or not
	 *
	 * @return true if the drawer is opened; false otherwise
	 */
	public boolean isDrawerOpened() {
		return mDrawerOpened;
	}

	/**
	 * Check whether the drawer is moving or not
	 *
	 * @return true if the drawer is moving; false otherwise
	 */
	public boolean isDrawerMoving() {
		return mDrawerMoving;
	}

	public void setDrawerCallbacks(IDrawerCallbacks callbacks) {
		mDrawerCallbacks = callbacks;
	}

	public IDrawerCallbacks getDrawerCallbacks() {
		return mDrawerCallbacks;
	}

	public int getSlideTarget() {
		return mSlideTarget;
	}

	/**
	 * The target view that the drawer content should slide over. The options
	 * are a reference to the WINDOW (the first child of the decor view) or to
	 * the CONTENT (the android.R.id.content view).
	 *
	 * @param target
	 *            The target view that the drawer content should slide over. The
	 *            options are SLIDE_TARGET_CONTENT or SLIDE_TARGET_WINDOW.
	 */
	public void setSlideTarget(int target) {
		// Reconfigures only when the value changes; any value other than the two SLIDE_TARGET
		// constants makes reconfigureViewHierarchy throw IllegalArgumentException.
		if (mSlideTarget != target) {
			mSlideTarget = target;
			reconfigureViewHierarchy();
		}
	}

	public static class SmoothInterpolator implements Interpolator {
		@Override
		public float getInterpolation(float t) {
			// Ease-out curve (t-1)^5+1: it gives 0 at t=0, 0.96875 at t=0.5 and 1 at t=1, so most
			// of the travel happens early.
			return (float) (Math.pow(t - 1, 5) + 1);
		}
	}
}
