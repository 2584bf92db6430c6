/*
 * Lays out a menu child at four fifths of the width and a full-size content view over it, both at
 * the origin, and shows the menu by shifting the content's translationX between 0 and the menu
 * width. Every open and close goes through slideTo: it cancels any running animation, fires the
 * start listener, then either jumps or animates for 250 ms. It always ends in onSlideEnd, which
 * stores the opened flag, hides the menu after a close and fires the end listener.
 * onInterceptTouchEvent and onTouchEvent share downX, downY, downOffset and dragging: the
 * intercept claims a gesture once it passes the slop in the direction that changes the state, and
 * onTouchEvent moves the content, clamped, and settles it on release.
 */
package com.melnolin.framework.ui.slidingmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A menu behind the content: the content slides right to show the menu and keeps a fifth of the
 * width on screen. The menu is the first child in the layout, the content is set with a(View).
 * Dragging the content opens and closes the menu as the touch modes allow; the four listeners
 * hear the start and the end of each opening and closing.
 */
public class SlidingMenu extends ViewGroup {

	public interface OnOpenListener {
		public void onOpen();
	}

	public interface OnOpenedListener {
		public void onOpened();
	}

	public interface OnCloseListener {
		public void onClose();
	}

	public interface OnClosedListener {
		public void onClosed();
	}

	/** Touch modes: a drag opens or closes only from the edge strip, from anywhere, or never. */
	static final int TOUCHMODE_MARGIN = 0;
	static final int TOUCHMODE_FULLSCREEN = 1;

	/**
	 * Taken from the first inflated child; it is invisible whenever the menu is fully closed, so
	 * nothing is drawn behind the content.
	 */
	private View menuView = null;
	private View contentView = null;
	private boolean opened = false;
	/**
	 * Read by canDrag while closed; any value other than the two constants makes it refuse every
	 * drag.
	 */
	private int touchModeAbove = TOUCHMODE_FULLSCREEN;
	/**
	 * Read by canDrag while open; with margin, only touches at or right of the content's current
	 * left edge may drag.
	 */
	private int touchModeBehind = TOUCHMODE_MARGIN;
	/**
	 * Non-null only while a slide animates; while it is set, touch downs are not claimed and
	 * intercepted drags do not begin.
	 */
	private ValueAnimator animator = null;

	private float downX;
	private float downY;
	/**
	 * A drag sets the offset to this plus the finger's travel, so grabbing an open menu at 864 px
	 * and moving 100 px left gives 764.
	 */
	private float downOffset;
	private boolean dragging = false;
	/**
	 * Pixels a finger must travel before a move counts as a drag, scaled to the screen by
	 * ViewConfiguration.
	 */
	private final int touchSlop;

	private OnOpenListener openListener;
	private OnOpenedListener openedListener;
	private OnCloseListener closeListener;
	private OnClosedListener closedListener;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The first child from the layout is the menu; it starts hidden because the menu starts
		// closed.
		if (getChildCount() > 0) {
			menuView = getChildAt(0);
			menuView.setVisibility(INVISIBLE);
		}
	}

	public View getMenuView() {
		return menuView;
	}

	/**
	 * Sets the content view, above the menu.
	 */
	public void a(View content) {
		// Drops any earlier content, so only one view is ever slid.
		if (contentView != null) {
			removeView(contentView);
		}
		// A view can have only one parent, and addView throws if it still has one, so it is
		// detached first.
		if (content.getParent() instanceof ViewGroup) {
			((ViewGroup) content.getParent()).removeView(content);
		}
		contentView = content;
		addView(content);
	}

	/**
	 * Shows the content at once, without animation (the close listeners still hear it).
	 */
	public void c() {
		// With animate false, slideTo sets the offset to 0 and runs onSlideEnd at once, which also
		// hides the menu.
		slideTo(false, false);
	}

	/**
	 * Touch mode over the content while the menu is closed: 0 margin, 1 fullscreen, other none.
	 */
	public void f(int mode) {
		touchModeAbove = mode;
	}

	/**
	 * Touch mode while the menu is open: 0 only the visible content strip, 1 the whole view.
	 */
	public void g(int mode) {
		touchModeBehind = mode;
	}

	public boolean isMenuOpened() {
		return opened;
	}

	public void openMenu() {
		slideTo(true, true);
	}

	public void closeMenu() {
		slideTo(false, true);
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		openedListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		closeListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		closedListener = listener;
	}

	private int getMenuWidth() {
		// Rounds so the content strip keeps exactly width / 5: a 1080 px view gives 1080 - 216 =
		// 864. onMeasure sizes the menu child with the same formula.
		return getWidth() - getWidth() / 5;
	}

	private float getOffset() {
		// The slide lives in translationX, so the children's layout positions never change while
		// sliding.
		return contentView == null ? 0 : contentView.getTranslationX();
	}

	private void setOffset(float offset) {
		if (contentView != null) {
			contentView.setTranslationX(offset);
		}
	}

	private void slideTo(final boolean open, boolean animate) {
		// Cancelling first keeps an old animation from finishing later and running onSlideEnd for
		// a stale direction; its end listener sees the cancel flag and does nothing.
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		if (open) {
			if (menuView != null) {
				// The menu is shown before the content moves, so the uncovered area is never
				// blank.
				menuView.setVisibility(VISIBLE);
			}
			if (openListener != null) {
				openListener.onOpen();
			}
		} else if (closeListener != null) {
			closeListener.onClose();
		}
		float target = open ? getMenuWidth() : 0;
		// A jump also covers the case where nothing would move, so the end listeners still fire
		// without a zero-length animation; with no content there is no offset to animate.
		if (!animate || contentView == null || getOffset() == target) {
			setOffset(target);
			onSlideEnd(open);
			return;
		}
		// Starts from the current offset, so a release mid-drag continues from where the finger
		// left the content.
		animator = ValueAnimator.ofFloat(getOffset(), target);
		animator.setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Float) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			// Per animation: ValueAnimator calls onAnimationEnd after onAnimationCancel, and this
			// flag keeps a cancelled slide from reporting an end.
			private boolean cancelled = false;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!cancelled) {
					// Cleared before onSlideEnd, so a listener that starts a new slide sees no
					// running animation.
					animator = null;
					onSlideEnd(open);
				}
			}
		});
		animator.start();
	}

	private void onSlideEnd(boolean open) {
		// The flag changes only at the end of a slide, so during an animation isMenuOpened still
		// reports the old state.
		opened = open;
		if (open) {
			if (openedListener != null) {
				openedListener.onOpened();
			}
		} else {
			if (menuView != null) {
				// Hidden only once fully closed, after the content covers it again.
				menuView.setVisibility(INVISIBLE);
			}
			if (closedListener != null) {
				closedListener.onClosed();
			}
		}
	}

	/**
	 * Whether a drag starting at x may move the content.
	 */
	private boolean canDrag(float x) {
		if (opened) {
			return touchModeBehind == TOUCHMODE_FULLSCREEN || x >= getOffset();
		}
		// While closed, margin allows only a start in the left tenth: on a 1080 px view, x below
		// 108.
		return touchModeAbove == TOUCHMODE_FULLSCREEN
				|| (touchModeAbove == TOUCHMODE_MARGIN && x < getWidth() / 10);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downOffset = getOffset();
			// Each gesture starts undragged; these fields are shared with onTouchEvent, which gets
			// the events once this returns true or when no child takes the touch.
			dragging = false;
			// a touch on the strip of content beside the open menu belongs to the menu
			return opened && animator == null && downX >= getOffset();
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			// Claimed only when no slide runs, the start point is allowed, horizontal travel
			// passes the slop and exceeds the vertical travel, and the direction changes the
			// state: left when open, right when closed. Vertical scrolls and taps stay with the
			// children.
			if (animator == null && canDrag(downX) && Math.abs(dx) > touchSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - downY) && (opened ? dx < 0 : dx > 0)) {
				dragging = true;
			}
			// Once set, dragging stays true for the rest of the gesture, so later moves keep being
			// claimed.
			return dragging;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downOffset = getOffset();
			// Returning false here would stop the rest of this gesture from reaching this view.
			return opened || canDrag(downX);
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			// Only the slop is checked here, in either direction; a drag that starts while closed
			// shows the menu under the content.
			if (!dragging && canDrag(downX) && Math.abs(dx) > touchSlop) {
				dragging = true;
				if (!opened && menuView != null) {
					menuView.setVisibility(VISIBLE);
				}
			}
			if (dragging) {
				// Clamped to 0..menu width: with downOffset 0 on a 1080 px view, dx -50 gives 0
				// and dx 1000 gives 864.
				setOffset(Math.max(0, Math.min(getMenuWidth(), downOffset + dx)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				// Settles by the halfway point: on a 1080 px view, an offset above 432 opens and
				// anything else closes. A cancelled gesture settles the same way.
				slideTo(getOffset() > getMenuWidth() / 2, true);
			} else if (opened && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				// a tap on the visible content closes the menu
				closeMenu();
			}
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		// Same four-fifths width as getMenuWidth, taken from the spec because getWidth is still 0
		// before the first layout.
		int menuWidth = width - width / 5;
		if (menuView != null) {
			menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		if (contentView != null) {
			contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (menuView != null) {
			menuView.layout(0, 0, menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
		}
		if (contentView != null) {
			contentView.layout(0, 0, contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
		}
		// Skipped during an animation or drag, since those own the offset at that time.
		if (opened && animator == null && !dragging) {
			// keeps an open menu open when the size changes
			setOffset(getMenuWidth());
		}
	}
}
