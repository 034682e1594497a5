/*
 * Each stroke is kept as a Path together with the Paint it had at finger-down. After each touch or
 * undo, an offscreen bitmap is rebuilt from the whole list, and onDraw only copies that bitmap.
 * Because a stroke's paint is fixed when the stroke starts, setSize, setColor and setState affect
 * only later strokes. Rubbing out is itself a stroke, so undo can bring back what it erased.
 */
package mnc.drawmenot.Utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A transparent surface the finger draws on: state 1 draws strokes in the chosen size and colour,
 * state 0 rubs strokes out; each stroke can be undone, newest first.
 */
public class Drawing extends View {

	private final Bitmap canvasbitmap;
	private final Canvas drawcanvas;
	/**
	 * paths and paints are parallel lists: entry i of each makes one stroke, so both must be added
	 * and removed together.
	 */
	private final List<Path> paths = new ArrayList<Path>();
	private final List<Paint> paints = new ArrayList<Paint>();
	private Path current;
	private int size;
	private int color;
	private int state;

	public Drawing(Context context, int width, int height, int size, int color, int state) {
		super(context);
		// createBitmap fails on a zero size, so a view measured as 0x0 gets a 1x1 bitmap instead.
		canvasbitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
		drawcanvas = new Canvas(canvasbitmap);
		this.size = size;
		this.color = color;
		this.state = state;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setColor(int color) {
		this.color = color;
	}

	/** 1 draws, 0 rubs out. */
	public void setState(int state) {
		this.state = state;
	}

	public void onClickUndo() {
		if (paths.isEmpty())
			return;
		paths.remove(paths.size() - 1);
		paints.remove(paints.size() - 1);
		redraw();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			current = new Path();
			current.moveTo(x, y);
			// a dot for a tap
			current.lineTo(x + 0.1f, y);
			paths.add(current);
			paints.add(brush());
			break;
		case MotionEvent.ACTION_MOVE:
			// current is null before any finger-down and after the finger lifts, so such moves add
			// nothing.
			if (current != null)
				current.lineTo(x, y);
			break;
		case MotionEvent.ACTION_UP:
			current = null;
			break;
		}
		// Every stroke is replayed onto a cleared bitmap in order, which is what lets a CLEAR
		// stroke erase only the strokes drawn before it.
		redraw();
		return true;
	}

	private Paint brush() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(size);
		paint.setColor(color);
		// CLEAR turns the pixels under the stroke transparent, whatever the colour is.
		if (state == 0)
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		return paint;
	}

	private void redraw() {
		canvasbitmap.eraseColor(Color.TRANSPARENT);
		for (int i = 0; i < paths.size(); i++)
			drawcanvas.drawPath(paths.get(i), paints.get(i));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(canvasbitmap, 0, 0, null);
	}
}
