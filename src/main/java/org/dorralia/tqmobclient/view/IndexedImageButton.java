/*
 * Image button that carries an index and a QuestionAction type, and passes itself to a replaceable
 * IndexedButtonTouchListener so that listener can read both fields.
 */
package org.dorralia.tqmobclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import app.dialog.IndexedButtonTouchListener;
import app.dialog.QuestionAction;

/**
 * An image button that carries an integer index and a button type,
 * and forwards its touch events to an indexed listener.
 */

public class IndexedImageButton extends AppCompatImageButton implements View.OnTouchListener {
	public int              index = 0;
	public QuestionAction buttonType = QuestionAction.UNKNOWN_TYPE;
	public IndexedButtonTouchListener clickListener = IndexedButtonTouchListener.DEFAULT;
	
	public IndexedImageButton(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		// Because the button registers itself here, every touch goes through onTouch to
		// clickListener; calling setOnTouchListener later would bypass that.
		setOnTouchListener(this);
	}
	
	public int getIndex() {
		return index;
	}
	
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		// The listener's return value decides whether the event is consumed; until
		// setOnIndexedClickListener is called, DEFAULT handles it.
		return clickListener.onTouch(this, event);
	}
	
	public void setButtonType(QuestionAction buttonType) {
		this.buttonType = buttonType;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public void setOnIndexedClickListener(
			IndexedButtonTouchListener listener) {
		clickListener = listener;
	}
	
}
