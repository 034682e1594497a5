package mnc.drawmenot.GestureDetector;

import android.view.MotionEvent;

/**
 * Follows the line between the first two fingers and reports, with each move, the angle in degrees
 * it turned since the last event (counter-clockwise on screen is positive).
 */
public class RotationGestureDetector {

	public interface OnRotationGestureListener {
		boolean OnRotation(RotationGestureDetector rotationDetector);
	}

	private final OnRotationGestureListener listener;
	private float angle;
	private float lastLine;
	private boolean rotating;

	public RotationGestureDetector(OnRotationGestureListener listener) {
		this.listener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				lastLine = line(event);
				rotating = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (rotating && event.getPointerCount() >= 2) {
				float now = line(event);
				angle = lastLine - now;
				// keep the turn within -180..180 when the line crosses the axis
				if (angle > 180)
					angle -= 360;
				else if (angle < -180)
					angle += 360;
				lastLine = now;
				listener.OnRotation(this);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			rotating = false;
			angle = 0;
			break;
		}
		return true;
	}

	public float getAngle() {
		return angle;
	}

	/** The line's direction on screen (y grows downwards), in degrees. */
	private static float line(MotionEvent event) {
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
	}
}
