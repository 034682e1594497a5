package mnc.drawmenot.Utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

/**
 * An ImageView that keeps its own gesture state (scale, focus, rotation and unscaled size) so that a
 * gesture can carry on from where the last one left it, and draws its picture turned by the rotation.
 */
public class CustomView extends ImageView {

	private float mScaleFactor = 1f;
	private float mFocusX;
	private float mFocusY;
	private float mRotationDegrees;
	private int width;
	private int height;

	public CustomView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.rotate(mRotationDegrees, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}

	public float getmScaleFactor() {
		return mScaleFactor;
	}

	public void setmScaleFactor(float mScaleFactor) {
		this.mScaleFactor = mScaleFactor;
	}

	public float getmFocusX() {
		return mFocusX;
	}

	public void setmFocusX(float mFocusX) {
		this.mFocusX = mFocusX;
	}

	public float getmFocusY() {
		return mFocusY;
	}

	public void setmFocusY(float mFocusY) {
		this.mFocusY = mFocusY;
	}

	public float getmRotationDegrees() {
		return mRotationDegrees;
	}

	public void setmRotationDegrees(float mRotationDegrees) {
		this.mRotationDegrees = mRotationDegrees;
		invalidate();
	}

	public int getwidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getheight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
