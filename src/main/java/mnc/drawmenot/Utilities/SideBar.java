/*
 * The letter list may hold repeats; initials() reduces it to distinct letters, and drawing and
 * touch both use that result, so a touched cell matches the drawn one. A touch turns its height
 * into a cell, looks the letter up in the adapter (unwrapping a header wrapper first) and selects
 * that row, shifted by the header count. Touches do nothing until setListView and setarraylist
 * have been called.
 */
package mnc.drawmenot.Utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * A column of the list's initials down the side; touching a letter scrolls the list to its first
 * row through the adapter's SectionIndexer (the letter's character code is the section).
 */
public class SideBar extends View {

	private List<String> letters = new ArrayList<String>();
	private ListView list;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		super(context);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setFakeBoldText(true);
	}

	public void setListView(ListView listview) {
		list = listview;
	}

	public void setarraylist(List<String> initials) {
		letters = initials;
		invalidate();
	}

	/** Each initial once, in list order. */
	private List<String> initials() {
		// LinkedHashSet drops repeats but keeps first-seen order, e.g. A, A, B, A gives A, B.
		return new ArrayList<String>(new LinkedHashSet<String>(letters));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		List<String> letters = initials();
		if (letters.isEmpty() || list == null)
			return true;
		// Each letter owns an equal slice of height: with 4 letters on a 200 px bar, a touch at y
		// 130 gives 130 / 50 = 2, the third letter.
		int index = (int) (event.getY() / (getHeight() / (float) letters.size()));
		// A drag past either end is clamped to the first or last letter.
		index = Math.max(0, Math.min(index, letters.size() - 1));
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter)
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		if (adapter instanceof SectionIndexer) {
			int position = ((SectionIndexer) adapter).getPositionForSection(letters.get(index).charAt(0));
			if (position != -1)
				list.setSelection(position + list.getHeaderViewsCount());
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		List<String> letters = initials();
		if (letters.isEmpty())
			return;
		float cell = getHeight() / (float) letters.size();
		paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < letters.size(); i++)
			canvas.drawText(letters.get(i), getWidth() / 2f, cell * i + cell * 0.8f, paint);
	}
}
