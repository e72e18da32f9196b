/*
 * A RecyclerView whose height is capped at the chat_height dimension. Outside the layout editor it
 * replaces the parent's height spec with an AT_MOST spec of that size, so the list grows with its
 * rows up to the cap.
 */
package com.bravara.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.bravara.R;

import aa.ResourceHelper;

public class ChatRecyclerView extends RecyclerView {
	
	public ChatRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override protected void onMeasure(int widthSpec, int heightSpec) {
		int updatedHeightSpec = isInEditMode() ? heightSpec : MeasureSpec.makeMeasureSpec(ResourceHelper.getDimension(R.dimen.chat_height), MeasureSpec.AT_MOST);
		super.onMeasure(widthSpec, updatedHeightSpec);
	}
	
}
