/*
 * Lists items that overlap vertically: each item after the first gets a negative top offset of
 * R.dimen.offset, so it slides up under the previous one, and drawing is reversed so earlier items
 * are painted on top. The first item instead gets a positive top offset, either the full value or
 * half of it, depending on a styled attribute read at construction.
 */
package com.bravara.views;

import aa.ResourceHelper;

import ha.StyleableAttrs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bravara.R;

public class ReverseOverlapRecyclerView extends RecyclerView
{
    private boolean hasHalfOffset = false;

    private static final int overlapOffset = (int) ResourceHelper.getDimension(R.dimen.offset);
    
    public ReverseOverlapRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs)
    {
        if(attrs != null)
        {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.REVERSE_OVERLAP_RECYCLER_VIEW);
            try
            {
                // Attribute index 0 defaults to true, which gives the first item a half offset;
                // without attrs the field stays false, which gives it a full offset.
                setHasHalfOffset(typedArray.getBoolean(0, true));
            }
            finally
            {
                typedArray.recycle();
            }
        }
        addItemDecoration(new OffsetDecoration());
        setChildrenDrawingCacheEnabled(true);
        setChildrenDrawingOrderEnabled(true);
    }    

    // children are drawn in reverse order, so earlier items overlap later ones
    @Override
    protected int getChildDrawingOrder(int childCount, int i)
    {
        // With 3 children, draw pass 0 gets child 2 and pass 2 gets child 0, so child 0 is drawn
        // last, on top.
        return super.getChildDrawingOrder(childCount, childCount - 1 - i);
    }

    public void setHasHalfOffset(boolean hasHalfOffset)
    {
        this.hasHalfOffset = hasHalfOffset;
    }

    public class OffsetDecoration extends ItemDecoration
    {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state)
        {
            // Views without an adapter position, such as views being removed, get no offset.
            int position = parent.getChildAdapterPosition(view);
            if(position == NO_POSITION)
                return;

            // For example, with a 16 px offset the first item gets 8 px of top space (or 16 px),
            // and every later item is pulled up by 16 px.
            if(position == 0)
                outRect.set(0, hasHalfOffset ? overlapOffset / 2 : overlapOffset, 0 ,0);
            else
                outRect.set(0, -overlapOffset, 0 ,0);
        }
    }
}
