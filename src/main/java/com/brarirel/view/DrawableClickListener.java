package com.brarirel.view;

/**
 * Told which compound drawable of a CustomEditText was tapped.
 */
public interface DrawableClickListener {

	public static enum DrawablePosition {
		TOP, BOTTOM, LEFT, RIGHT
	}

	public void onClick(DrawablePosition target);

}
