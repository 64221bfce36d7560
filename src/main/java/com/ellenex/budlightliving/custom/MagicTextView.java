/*
 * Outlines text by running TextView's drawing twice per frame. The first pass uses the shared
 * paint set to STROKE style, the stroke width and the stroke colour. The second pass uses FILL
 * style with the saved text colours on top. A width of zero or less draws normally.
 */
package com.ellenex.budlightliving.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that draws its text outlined: first a stroke in the stroke colour, then the normal fill.
 */
public class MagicTextView extends TextView {

	private float strokeWidth;
	private int strokeColor;
	/** Set while onDraw swaps the text colour, so the swap does not schedule another draw. */
	private boolean drawing;

	public MagicTextView(Context context) {
		super(context);
	}

	public MagicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Outlines the text with a stroke of the given width (px) and colour.
	 */
	public void setStroke(float width, int color) {
		strokeWidth = width;
		strokeColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (strokeWidth <= 0) {
			super.onDraw(canvas);
			return;
		}
		drawing = true;
		// Saved as the whole ColorStateList rather than one colour, so state colours such as
		// pressed or disabled survive the swap.
		ColorStateList fill = getTextColors();
		TextPaint paint = getPaint();
		setTextColor(strokeColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		super.onDraw(canvas);
		setTextColor(fill);
		// Reset because the paint is shared with every later draw.
		paint.setStyle(Paint.Style.FILL);
		super.onDraw(canvas);
		drawing = false;
	}

	@Override
	public void invalidate() {
		if (!drawing) {
			super.invalidate();
		}
	}
}
