/*
 * Draws a divider drawable beneath each visible child of a RecyclerView, spanning the list's width
 * inside its left and right padding.
 */
package app.grades;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import recycler.ItemDecorationBase;
import recycler.ItemLayoutParams;

public final class DividerItemDecoration extends ItemDecorationBase {
		public static final int[] ATTRS = new int[] {
			android.R.attr.listDivider 
		};

		/**
		 * This field must be set before drawDividers runs, because it is used there without a null
		 * check.
		 */
		public Drawable divider;

		
		@Override
		public final void drawDividers(Canvas canvas, RecyclerView parent) {
			final int left = parent.getPaddingLeft();
			final int right = parent.getWidth() - parent.getPaddingRight();

			final int childCount = parent.getChildCount();
			for (int i = 0; i < childCount; i++) {
				final View child = parent.getChildAt(i);
	
				// The cast requires every child to carry ItemLayoutParams.
				final ItemLayoutParams params =
						(ItemLayoutParams)child.getLayoutParams();
				// Each divider starts just below the child's bottom margin and is as tall as the
				// drawable's intrinsic height. For example, a child ending at 100 px with a 4 px
				// bottom margin and an 8 px divider gets bounds from 104 to 112.
				final int top = child.getBottom() + params.bottomMargin;
				final int bottom = top + divider.getIntrinsicHeight();
	
				divider.setBounds(left, top, right, bottom);
				divider.draw(canvas);
			}
		}
	}
