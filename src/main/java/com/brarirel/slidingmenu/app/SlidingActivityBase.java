/*
 * Declares what a host of a SlidingMenu must provide: three ways to set the view behind the
 * content, access to the menu, and calls to toggle, show content, or show either menu.
 */
package com.brarirel.slidingmenu.app;

import android.view.View;
import android.view.ViewGroup;

import com.brarirel.slidingmenu.SlidingMenu;

public interface SlidingActivityBase {

	void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

	void setBehindContentView(View view);

	void setBehindContentView(int id);

	SlidingMenu getSlidingMenu();

	void toggle();

	void showContent();

	void showMenu();

	void showSecondaryMenu();

	void setSlidingActionBarEnabled(boolean b);

}
