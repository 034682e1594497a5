package mnc.drawmenot.Utilities;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that is as tall as all its rows, so that it can sit inside the profile's scroll view,
 * with one footer that each load replaces.
 */
public class MyListView extends ListView {

	private View footer;

	public MyListView(Context context) {
		super(context);
	}

	/** Puts this footer in place of the last one; call it before setAdapter. */
	public void initFooterView(View footerview) {
		if (footer != null)
			removeFooterView(footer);
		footer = footerview;
		addFooterView(footer, null, false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
