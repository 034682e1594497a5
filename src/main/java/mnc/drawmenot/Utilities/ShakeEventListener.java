package mnc.drawmenot.Utilities;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Hears a shake from the accelerometer: several strong changes of direction within a short time.
 */
public class ShakeEventListener implements SensorEventListener {

	public interface OnShakeListener {
		void onShake();
	}

	/** How hard a movement must be, in m/s^2 beyond gravity. */
	private static final float MIN_FORCE = 10f;
	/** How many such movements make a shake. */
	private static final int MIN_MOVES = 3;
	/** The time they must fall within, and the most between two of them, in ms. */
	private static final long MAX_TOTAL = 1000, MAX_PAUSE = 300;

	private OnShakeListener listener;
	private long first, last;
	private int moves;

	public void setOnShakeListener(OnShakeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		float force = (float) Math.sqrt(x * x + y * y + z * z) - 9.81f;
		if (Math.abs(force) < MIN_FORCE)
			return;
		long now = System.currentTimeMillis();
		if (moves == 0 || now - last > MAX_PAUSE) {
			first = now;
			moves = 0;
		}
		moves++;
		last = now;
		if (moves >= MIN_MOVES && now - first <= MAX_TOTAL) {
			moves = 0;
			if (listener != null)
				listener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
