/*
 * Both touch entry points are overridden, so while paging is off the pager neither takes a swipe
 * nor takes one from its children.
 */
package mnc.drawmenot.Utilities;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/** A ViewPager whose swiping can be turned off; setCurrentItem still pages. */
public class CustomViewPager extends ViewPager {

	private boolean enabled = true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public void setPagingEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When paging is off, super never sees the event.
		return enabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return enabled && super.onInterceptTouchEvent(event);
	}
}
