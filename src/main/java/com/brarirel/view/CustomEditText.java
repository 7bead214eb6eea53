package com.brarirel.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.brarirel.view.DrawableClickListener.DrawablePosition;

/**
 * An EditText whose compound drawables can be tapped. A tap that ends in the strip a drawable
 * takes beside the text (its width plus the padding on that side) calls the listener with that
 * drawable's position; the touch then goes on to the EditText as usual.
 */
public class CustomEditText extends EditText {

	private DrawableClickListener clickListener;

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawableClickListener(DrawableClickListener listener) {
		this.clickListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (clickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
			// left, top, right, bottom
			Drawable[] drawables = getCompoundDrawables();
			int x = (int) event.getX();
			int y = (int) event.getY();

			if (drawables[2] != null && x >= getWidth() - getCompoundPaddingRight()) {
				clickListener.onClick(DrawablePosition.RIGHT);
			} else if (drawables[0] != null && x <= getCompoundPaddingLeft()) {
				clickListener.onClick(DrawablePosition.LEFT);
			} else if (drawables[1] != null && y <= getCompoundPaddingTop()) {
				clickListener.onClick(DrawablePosition.TOP);
			} else if (drawables[3] != null && y >= getHeight() - getCompoundPaddingBottom()) {
				clickListener.onClick(DrawablePosition.BOTTOM);
			}
		}
		return super.onTouchEvent(event);
	}

}
