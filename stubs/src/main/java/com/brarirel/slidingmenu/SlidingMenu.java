/*
 * A small working replacement of the side-menu library (SlidingMenu) that the project carried
 * and that is missing here; not the real library. attachToActivity moves the activity's content
 * into this layout, setMenu puts the menu behind it; showMenu shows the menu and moves the
 * content aside so that only the behind offset of it stays in view, showContent puts it back.
 * The menu opens and closes only when asked to: there is no dragging and no sliding animation.
 */
package com.brarirel.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** Modes: the side of the screen the menu opens on. */
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	/** Touch mode: a drag anywhere on the content may open the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** Slide style: the content below the title bar slides. */
	public static final int SLIDING_CONTENT = 1;

	private int mode = LEFT;
	/** Where a drag may open the menu; kept only, as this menu is not dragged. */
	private int touchModeAbove;
	/** How much the menu darkens while it slides; kept only, as this menu does not slide. */
	private float fadeDegree;
	private int shadowWidth;
	private Drawable shadowDrawable;
	private int behindOffset;

	private View content;
	private View menu;
	private boolean menuShowing = false;

	public SlidingMenu(Context context) {
		super(context);
	}

	/**
	 * LEFT: the menu opens on the left, RIGHT: on the right.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	/**
	 * The width of the content that stays in view while the menu shows.
	 */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	/**
	 * Takes the activity's content view (the child of android.R.id.content, so it has to be set
	 * first) into this layout and puts this layout in its place. The app uses SLIDING_CONTENT, the
	 * one style this layout has.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		content = contentParent.getChildAt(0);
		contentParent.removeView(content);
		contentParent.addView(this, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(content, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Inflates the menu layout behind the content, hidden until showMenu.
	 */
	public void setMenu(int layoutResId) {
		if (menu != null) {
			removeView(menu);
		}
		menu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
		menu.setVisibility(View.GONE);
		addView(menu, 0, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		menuShowing = true;
		if (menu != null) {
			// The menu takes the width the content leaves.
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) menu.getLayoutParams();
			lp.leftMargin = mode == RIGHT ? behindOffset : 0;
			lp.rightMargin = mode == RIGHT ? 0 : behindOffset;
			menu.setLayoutParams(lp);
			menu.setVisibility(View.VISIBLE);
		}
		moveContentAside();
		invalidate();
	}

	public void showContent() {
		menuShowing = false;
		if (menu != null) {
			menu.setVisibility(View.GONE);
		}
		if (content != null) {
			content.setTranslationX(0);
		}
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The content's shift depends on the width, known only now.
		if (menuShowing) {
			moveContentAside();
		}
	}

	private void moveContentAside() {
		if (content != null) {
			int shift = Math.max(getWidth() - behindOffset, 0);
			content.setTranslationX(mode == RIGHT ? -shift : shift);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The shadow falls from the content's edge onto the menu.
		if (menuShowing && content != null && shadowDrawable != null && shadowWidth > 0) {
			int edge;
			if (mode == RIGHT) {
				edge = (int) (content.getRight() + content.getTranslationX());
				shadowDrawable.setBounds(edge, 0, edge + shadowWidth, getHeight());
			} else {
				edge = (int) (content.getLeft() + content.getTranslationX());
				shadowDrawable.setBounds(edge - shadowWidth, 0, edge, getHeight());
			}
			shadowDrawable.draw(canvas);
		}
	}

}
