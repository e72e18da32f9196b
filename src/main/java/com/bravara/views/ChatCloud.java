/*
 * A text view that paints a chat bubble behind its text: a rounded rectangle plus a small
 * triangular tail. onMeasure sizes the bubble to the view minus a strip at the bottom. onDraw
 * fills the bubble and a tail that reaches into that strip, on the right with the ORIGINAL colors
 * or on the left with the incoming colors. The type comes from the layout attribute or from
 * setMessageType, which triggers a redraw. In the layout editor no resources are read and no
 * bubble is drawn.
 */
package com.bravara.views;

import aa.ResourceHelper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.bravara.R;

import styleable.StyleableAttrs;

public class ChatCloud extends AppCompatTextView {

	private MessageType messageType;
	private int originalColor;
	private int incomingColor;
	private int originalTextColor;
	private int incomingTextColor;
	private RectF viewBounds;
	private RectF bubbleRect;
	private int cornerRadius;
	/**
	 * Shared fill paint whose color is set on every draw from the message type.
	 */
	private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG) {{setStyle(Paint.Style.FILL);}};
	private final Path bubblePath = new Path();
	private int offsetSmall;
	private int offsetHalf;

	public ChatCloud(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewBounds = new RectF();
		bubbleRect = new RectF();

		// In edit mode the constructor stops before readAttributes, so offsets, colors and
		// messageType keep their defaults.
		if (isInEditMode())
			return;

		readAttributes(attrs);
	}
	
	protected void readAttributes(AttributeSet attrs) {
		offsetHalf = ResourceHelper.getDimension(R.dimen.offset_half);
		offsetSmall = ResourceHelper.getDimension(R.dimen.offset_small);
		cornerRadius = ResourceHelper.getDimension(R.dimen.offset_min);
		originalColor = ResourceHelper.getColor(R.color.main_blue);
		incomingColor = ResourceHelper.getColor(R.color.main_gray_light);
		originalTextColor = ResourceHelper.getColor(R.color.main_white);
		incomingTextColor = ResourceHelper.getColor(R.color.main_gray);

		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableAttrs.CHAT_CLOUD);
			// Attribute index 0 holds the type and defaults to 1, which is ORIGINAL. A value
			// matching no constant leaves messageType null, and onDraw then uses the incoming
			// look.
			int type = a.getInt(0, 1);
			MessageType[] typeArray = MessageType.values();

			for (MessageType mt : typeArray) {
				if (mt.getValue() == type) {
					messageType = mt;

					break;
				}
			}

			a.recycle();
		}
	}

	/**
	 * The values match the integers stored in the layout attribute that readAttributes reads.
	 */
	public enum MessageType {
		ORIGINAL(1), INCOMING(2);

		private int value;

		private MessageType(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}
	}

	@Override protected void onDraw(Canvas canvas) {
		if (!isInEditMode()) {
			bubblePath.reset();

			if (messageType == MessageType.ORIGINAL) {
				bubblePaint.setColor(originalColor);
				setTextColor(originalTextColor);
				// Right-hand tail: a triangle from the bubble's right edge just above the bottom
				// corner, down to the view's bottom, and back inward by offsetSmall.
				bubblePath.moveTo(bubbleRect.right, bubbleRect.bottom - cornerRadius);
				bubblePath.lineTo(bubbleRect.right, viewBounds.bottom);
				bubblePath.lineTo(bubbleRect.right - offsetSmall, bubbleRect.bottom - cornerRadius);
			}
			else {
				bubblePaint.setColor(incomingColor);
				setTextColor(incomingTextColor);
				// Mirror image of the ORIGINAL tail, drawn on the left edge at x = 0.
				bubblePath.moveTo(0f, bubbleRect.bottom - cornerRadius);
				bubblePath.lineTo(0f, viewBounds.bottom);
				bubblePath.lineTo(offsetSmall, bubbleRect.bottom - cornerRadius);
			}

			bubblePath.close();
			canvas.drawRoundRect(bubbleRect, cornerRadius, cornerRadius, bubblePaint);
			canvas.drawPath(bubblePath, bubblePaint);
		}

		super.onDraw(canvas);
	}

	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (!isInEditMode()) {
			viewBounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
			// The bubble stops offsetHalf above the view bottom to leave room for the tail.
			// Example: a 200 x 100 view with offsetHalf 8 gets a bubble bottom at 92 and a tail
			// tip at 100.
			bubbleRect.set(viewBounds.left, viewBounds.top, viewBounds.right, viewBounds.bottom - offsetHalf);
		}
	}
	
	public void setMessageType(MessageType messageType) {
		this.messageType = messageType;
		invalidate();
	}
}
