/*
 * The text is refitted whenever the text, the width or the chosen size changes. Each fit starts
 * again from maxSize, the size the caller last set, so a shorter text can grow back. The fitted
 * size goes through super.setTextSize, which keeps it from overwriting maxSize.
 */
package mnc.drawmenot.Utilities;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

/** A one-line TextView whose text size shrinks until the text fits its width. */
public class FontFitTextView extends TextView {

	private static final float MIN_SIZE = 8f;
	private float maxSize;

	public FontFitTextView(Context context) {
		super(context);
		setSingleLine(true);
		maxSize = getTextSize();
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		maxSize = getTextSize();
		refit(getWidth());
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		refit(getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw)
			refit(w);
	}

	private void refit(int viewwidth) {
		int available = viewwidth - getPaddingLeft() - getPaddingRight();
		if (available <= 0 || maxSize == 0)
			return;
		Paint paint = new Paint(getPaint());
		String text = getText().toString();
		float size = maxSize;
		paint.setTextSize(size);
		// The size drops one pixel at a time and stops at MIN_SIZE, even if the text still
		// overflows.
		while (size > MIN_SIZE && paint.measureText(text) > available)
			paint.setTextSize(--size);
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
