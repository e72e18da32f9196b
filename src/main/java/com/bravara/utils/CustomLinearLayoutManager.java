/*
 * A LinearLayoutManager that sizes its RecyclerView to fit every adapter item, measuring each one
 * in turn instead of relying on the parent's bounds. onMeasure walks all positions and has
 * measureChild fetch, measure and recycle a view for each one into the shared measuredSize buffer.
 * It then adds up sizes along the orientation and takes the first item's size across it.
 */
package com.bravara.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CustomLinearLayoutManager extends LinearLayoutManager {
	
	/**
	 * Two-element buffer reused for every item: index 0 holds the last measured width and index 1
	 * the height, both including margins.
	 */
	private int[] measuredSize = new int[2];

	public CustomLinearLayoutManager(Context context) {
		super(context);
	}

	/**
	 * Fetches the view for a position from the recycler and measures it against the given specs
	 * minus the manager's padding. It writes the margin-inclusive size into measuredDimension and
	 * then hands the view back for reuse. An exception is printed and swallowed, so the caller
	 * reads whatever the buffer last held.
	 */
	private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {
		try {
			View view = recycler.getViewForPosition(position);
			if (view != null) {
				RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
				
				int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width);
				int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height);
	
				view.measure(childWidthSpec, childHeightSpec);
	
				measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
				measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
	
				recycler.recycleView(view);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
		
		int widthMode = View.MeasureSpec.getMode(widthSpec);
		int heightMode = View.MeasureSpec.getMode(heightSpec);
		int widthSize = View.MeasureSpec.getSize(widthSpec);
		int heightSize = View.MeasureSpec.getSize(heightSpec);

		int width = 0;
		int height = 0;

		for (int i = 0; i < getItemCount(); i++) {
			measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
					measuredSize);

			// Sizes add up along the scroll axis, while across it only item 0 sets the size.
			// Example: vertical items 40, 60 and 50 px tall give a height of 150, with the width
			// taken from the first item.
			if (getOrientation() == HORIZONTAL) {
				width = width + measuredSize[0];
				if (i == 0) {
					height = measuredSize[1];
				}
			}
			else {
				height = height + measuredSize[1];
				if (i == 0) {
					width = measuredSize[0];
				}
			}
		}

		// An EXACTLY spec replaces the summed size with the spec size. For AT_MOST and
		// UNSPECIFIED, the summed contents size is used as it stands.
		switch (widthMode) {
		case View.MeasureSpec.EXACTLY:
			width = widthSize;
		case View.MeasureSpec.AT_MOST:
		case View.MeasureSpec.UNSPECIFIED:
		}

		switch (heightMode) {
		case View.MeasureSpec.EXACTLY:
			height = heightSize;
		case View.MeasureSpec.AT_MOST:
		case View.MeasureSpec.UNSPECIFIED:
		}

		setMeasuredDimension(width, height);
	}

}
