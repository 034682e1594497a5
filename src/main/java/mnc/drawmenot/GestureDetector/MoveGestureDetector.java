package mnc.drawmenot.GestureDetector;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Follows the focus point (the mean of the fingers) and reports how far it moved since the last
 * event. A finger going down or up starts a new baseline, so the focus never jumps.
 */
public class MoveGestureDetector {

	public interface OnMoveGestureListener {
		boolean onMove(MoveGestureDetector detector);

		boolean onMoveBegin(MoveGestureDetector detector);

		void onMoveEnd(MoveGestureDetector detector);
	}

	public static class SimpleOnMoveGestureListener implements OnMoveGestureListener {
		public boolean onMove(MoveGestureDetector detector) {
			return false;
		}

		public boolean onMoveBegin(MoveGestureDetector detector) {
			return true;
		}

		public void onMoveEnd(MoveGestureDetector detector) {
		}
	}

	private final OnMoveGestureListener listener;
	private final PointF focusDelta = new PointF();
	private PointF lastFocus;

	public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
		this.listener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastFocus = focus(event, -1);
			focusDelta.set(0, 0);
			listener.onMoveBegin(this);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastFocus = focus(event, -1);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// the lifted finger no longer counts
			lastFocus = focus(event, event.getActionIndex());
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastFocus == null)
				lastFocus = focus(event, -1);
			PointF now = focus(event, -1);
			focusDelta.set(now.x - lastFocus.x, now.y - lastFocus.y);
			lastFocus = now;
			listener.onMove(this);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastFocus = null;
			listener.onMoveEnd(this);
			break;
		}
		return true;
	}

	/** How far the focus moved with the last move event. */
	public PointF getFocusDelta() {
		return focusDelta;
	}

	private static PointF focus(MotionEvent event, int skip) {
		float x = 0, y = 0;
		int count = 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i == skip)
				continue;
			x += event.getX(i);
			y += event.getY(i);
			count++;
		}
		return count == 0 ? new PointF() : new PointF(x / count, y / count);
	}
}
