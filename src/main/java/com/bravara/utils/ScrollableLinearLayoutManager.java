/*
 * A vertical LinearLayoutManager whose vertical scrolling can be switched off at runtime and which
 * opts out of RecyclerView's focus handling. Each focus hook either reports the event as handled
 * or returns null. As a result, focusables are not gathered from the rows, failed searches do not
 * move focus, and a focused child is not scrolled into view.
 */
package com.bravara.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ScrollableLinearLayoutManager extends LinearLayoutManager {
	
	/**
	 * Read by canScrollVertically; it stays true until setScrollEnabled(false) is called.
	 */
	private boolean scrollEnabled = true;

	public ScrollableLinearLayoutManager(Context context) {
		super(context, VERTICAL, false);
	}

	// focus handling is disabled
	@Override
	public boolean onAddFocusables(RecyclerView recyclerView, ArrayList<View> views, int direction, int focusableMode) {
		// Returning true tells RecyclerView the manager has already filled the list, so no row is
		// offered as focusable.
		return true;
	}
	
    public void setScrollEnabled(boolean flag) {
        scrollEnabled = flag;
    }
    
    @Override
    public boolean canScrollVertically() {
        // Both conditions must hold, so disabling blocks scrolling even when the layout could
        // scroll.
        return scrollEnabled && super.canScrollVertically();
    }
    
    @Override
    public View onFocusSearchFailed(View focused, int direction, RecyclerView.Recycler recycler, RecyclerView.State state) {
    	return null;
    }
    
    @Override
    public boolean onRequestChildFocus(RecyclerView parent, RecyclerView.State state, View child, View focused) {
    	// True marks the request as handled, so RecyclerView does not scroll to bring the focused
    	// child into view.
    	return true;
    }

	public ScrollableLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	@Override
	public View getFocusedChild() {
		return null;
	}
	
	@Override
	public View onInterceptFocusSearch(View focused, int direction) {
        return null;
    }
}
