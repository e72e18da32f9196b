/*
 * A ViewPager whose paging can be turned off and which can page vertically. When paging is
 * disabled, both touch hooks return false. In vertical mode each touch is copied with its x and y
 * swapped and scaled, so the horizontal paging logic follows vertical drags, and
 * ParallaxPageTransformer moves the pages vertically instead.
 */
package com.bravara.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
	
	private boolean pagingEnabled;
   	private boolean verticalPaging;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		pagingEnabled = true;
	}

	@Override public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Short-circuit evaluation means the superclass never sees the event while paging is
		// disabled.
		return pagingEnabled && super.onInterceptTouchEvent(verticalPaging ? transformVerticalEvent(ev) : ev);
	}

	@Override public boolean onTouchEvent(MotionEvent ev) {
		return pagingEnabled && super.onTouchEvent(verticalPaging ? transformVerticalEvent(ev) : ev);
	}

	public void setPagingEnabled(boolean enabled) {
		pagingEnabled = enabled;
	}

	public void setVerticalPagingEnabled(boolean verticalPaging) {
		this.verticalPaging = verticalPaging;
		if (this.verticalPaging) {
			// Passing true draws the pages in reverse order.
			setPageTransformer(true, new ParallaxPageTransformer());
		}
		else {
			setPageTransformer(false, null);
		}
		requestLayout();
	}

	private MotionEvent transformVerticalEvent(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();
		// Switch y and x coordinates on a copy so we can reuse the horizontal ViewPager
		// functions/hierarchy while children still get the touch where it was
		MotionEvent swapped = MotionEvent.obtain(ev);
		// Each coordinate is scaled to the length of the other axis. Example: on a 400 x 800 view,
		// a touch at (100, 400) becomes (200, 200).
		swapped.setLocation((ev.getY() / height) * width, (ev.getX() / width) * height);

		return swapped;
	}
	
	private class ParallaxPageTransformer implements PageTransformer {
		
		/**
		 * Within one page of the center, the horizontal slide is cancelled by -position * width
		 * and replaced by a vertical shift of position * height. Pages farther away are hidden
		 * with alpha 0.
		 */
		@Override public void transformPage(View view, float position) {
			if (position < -1) {
				view.setAlpha(0);
			}
			else if (position <= 1) {
				view.setAlpha(1);
				view.setTranslationX(view.getWidth() * -position);
				float yPosition = position * view.getHeight();
				view.setTranslationY(yPosition);
			}
			else {
				view.setAlpha(0);
			}
		}
		
	}
	
}
