/*
 * Lists the tools fetched from a web service, lets the user buy one with coins, and opens a popup
 * grid of a tool's images when its row is tapped. onCreate builds the content, pattern and header
 * sections, then, when online, runs GetTools, which on success starts GetOwnedTools, which sets
 * the list adapter. ToolAdapter's trade button starts UpdateTools, which deducts the price from
 * the stored coins and reruns GetOwnedTools to refresh the list. The tasks and both adapters share
 * toolslist, ownedtoolslist, positionclicked, headerwidth and columnwidth. The coin count is read
 * from element 9 of GlobalFunction.RetrieveUserData.
 */
package mnc.drawmenot.Scene;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.List;

import mnc.drawmenot.Entity.ToolsEntity;
import mnc.drawmenot.R;
import mnc.drawmenot.Utilities.GlobalFunction;
import mnc.drawmenot.WebServices.WebServices;

public class ToolScene extends Activity {
	
	private RelativeLayout rLayout;
	/**
	 * Row backgrounds, indexed by row position in ToolAdapter.getView; nine entries cover rows 0
	 * to 8.
	 */
	private int[] bglist = new int[] {R.drawable.tools_list_01, R.drawable.tools_list_02, 
			R.drawable.tools_list_03, R.drawable.tools_list_04, R.drawable.tools_list_05, 
			R.drawable.tools_list_06, R.drawable.tools_list_07, R.drawable.tools_list_08, 
			R.drawable.tools_list_09};
	private ListView toollistlv;
	private GetTools gettools;
	private GetOwnedTools getownedtools;
	private List<ToolsEntity> toolslist;
	private List<ToolsEntity> ownedtoolslist;
	private ToolAdapter adapter;
	private TextView cointext;
	/**
	 * headerwidth is the tools_header bitmap width and sets the list margin and trade button
	 * offsets; columnwidth is set in popbg and read by ToolGridViewAdapter.
	 */
	private int headerwidth, columnwidth;
	/**
	 * Index into toolslist, set by a row tap or a trade button press and read by UpdateTools and
	 * ToolGridViewAdapter.
	 */
	private int positionclicked;
	private DisplayMetrics screen;
	private RelativeLayout popbg;
	private UpdateTools updatetools;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tool_scene);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		rLayout = (RelativeLayout) findViewById(R.id.toolbg);
		screen = GlobalFunction.getScreendimension(this);
		
		// The sections are added content first, but their BELOW rules refer to ids 1 and 2, and
		// RelativeLayout resolves those rules at layout time, so the add order does not decide
		// their vertical order.
		content();		
		pattern();		
		header();
		
		// When offline, no loading screen is shown, no task runs and the list never gets an
		// adapter.
		if (GlobalFunction.isOnline(ToolScene.this)) {
			// GetTools removes this loading screen if it fails; otherwise GetOwnedTools removes it
			// whether it succeeds or fails.
			rLayout.addView(GlobalFunction.AddLoadingScreen(this, rLayout));
			
			gettools = new GetTools();
			gettools.execute();
		}
	}
	
	public void onStart() {
		super.onStart();
		// Re-reads the stored coin count on every start, so the label shows the current stored
		// value when the user returns from another screen.
		cointext.setText(GlobalFunction.RetrieveUserData(this)[9]+" coin(s)");
		GlobalFunction.activity = this;
		GlobalFunction.startFlurry(this);
	}
	
	public void onBackPressed() {
		GlobalFunction.playSound(this, R.raw.sound_btn_clicked);
		
		finish();
	}
	
	public void onStop() {
		super.onStop();
		// Ends the Flurry session that onStart began.
		GlobalFunction.endFlurry(this);
	}
	
	private void header() {
		RelativeLayout bgheader = new RelativeLayout(this);
		// The pattern bar's BELOW rule refers to id 1.
		bgheader.setId(1);
		bgheader.setGravity(Gravity.CENTER_VERTICAL);
		bgheader.setBackgroundResource(R.drawable.profile_header);
		LayoutParams bgheaderparam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		ImageButton backbtn = new ImageButton(this);
		backbtn.setBackgroundResource(R.drawable.profile_back_btn);
		LayoutParams backbtnparam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backbtnparam.setMargins(10, -5, 0, 0);
		backbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				GlobalFunction.playSound(ToolScene.this, R.raw.sound_btn_clicked);
				finish();
			}
		});
		
		ImageButton settingbtn = new ImageButton(this);
		settingbtn.setBackgroundResource(R.drawable.profile_setting_btn);
		LayoutParams settingbtnparam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The left margin puts the settings button at 85% of screen width: 1080*17/20 = 918 px.
		settingbtnparam.setMargins(screen.widthPixels*17/20, -5, 0, 0);
		settingbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				GlobalFunction.playSound(ToolScene.this, R.raw.sound_btn_clicked);
				Intent intent = new Intent(ToolScene.this, SettingScene.class);
				startActivity(intent);
			}
		});
		
		bgheader.addView(backbtn, backbtnparam);
		bgheader.addView(settingbtn, settingbtnparam);
		rLayout.addView(bgheader, bgheaderparam);
	}
	
	private void pattern() {
		RelativeLayout bgpattern = new RelativeLayout(this);
		// The content area's BELOW rule refers to id 2; the -9 top margin pulls this bar up 9 px
		// over the header.
		bgpattern.setId(2);
		bgpattern.setGravity(Gravity.CENTER_VERTICAL);
		bgpattern.setBackgroundResource(R.drawable.profile_pattern_bg);
		LayoutParams bgpatternparam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bgpatternparam.addRule(RelativeLayout.BELOW, 1);
		bgpatternparam.setMargins(0, -9, 0, 0);
		
		ImageButton addcoinbtn = new ImageButton(this);
		// cointext uses id 3 in its RIGHT_OF rule.
		addcoinbtn.setId(3);
		addcoinbtn.setBackgroundResource(R.drawable.profile_coins_btn);
		LayoutParams addcoinbtnparam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addcoinbtnparam.setMargins(10, 0, 0, 0);
		addcoinbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				GlobalFunction.playSound(ToolScene.this, R.raw.sound_btn_clicked);
				Intent intent = new Intent(ToolScene.this, CoinScene.class);
				startActivity(intent);
			}
		});
		
		cointext = new TextView(this);
		cointext.setText(GlobalFunction.RetrieveUserData(this)[9]+" coin(s)");
		cointext.setTextColor(Color.BLACK);
		cointext.setTextSize(20f);
		cointext.setTypeface(null, Typeface.BOLD);
		cointext.setGravity(Gravity.CENTER|Gravity.CENTER_VERTICAL);
		LayoutParams cointextparam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		cointextparam.addRule(RelativeLayout.RIGHT_OF, 3);
		cointextparam.setMargins(5, 0, 0, 0);
		
		bgpattern.addView(addcoinbtn, addcoinbtnparam);
		bgpattern.addView(cointext, cointextparam);
		rLayout.addView(bgpattern, bgpatternparam);
	}
	
	private void content() {
		BitmapDrawable headerbd = (BitmapDrawable) getResources().getDrawable(R.drawable.profile_header);
		int headerheight = headerbd.getBitmap().getHeight();
		
		BitmapDrawable patternbd = (BitmapDrawable) getResources().getDrawable(R.drawable.profile_pattern_bg);
		int patternheight = patternbd.getBitmap().getHeight();
		
		RelativeLayout bgcontent = new RelativeLayout(this);
		bgcontent.setBackgroundColor(Color.parseColor("#FAEBA3"));
		bgcontent.setGravity(Gravity.CENTER);
		// Content height is what remains of the screen after the header and pattern bitmaps, plus
		// 9 px to make up for the pattern's -9 margin: 1920-200-150+9 = 1579.
		LayoutParams bgcontentparam = new LayoutParams(LayoutParams.MATCH_PARENT, 
				screen.heightPixels-headerheight-patternheight+9);
		bgcontentparam.addRule(RelativeLayout.BELOW, 2);
		
		BitmapDrawable listheaderbd = (BitmapDrawable) getResources().getDrawable(R.drawable.tools_header);
		headerwidth = listheaderbd.getBitmap().getWidth();
		
		toollistlv = new ListView(this);
		toollistlv.setDivider(null);
		toollistlv.setSelector(R.color.transparent);
		toollistlv.setCacheColorHint(Color.TRANSPARENT);
		LayoutParams toollistlvparam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		toollistlvparam.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The left margin centres a list as wide as the header bitmap: (1080-900)/2 = 90 px.
		toollistlvparam.setMargins((screen.widthPixels-headerwidth)/2, 10, 0, 10);
		
		adapter = new ToolAdapter(this);
		
		toollistlv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				//Header and footer rows are not tools
				if (arg2 < 1 || arg2 > toolslist.size()) {
					return;
				}
				// Row 0 is the header view, so tool index = arg2-1: tapping row 1 opens toolslist
				// entry 0.
				positionclicked = arg2-1;
				popbg();
			}
		});
		
		RelativeLayout header = new RelativeLayout(this);
		header.setBackgroundResource(R.drawable.tools_header);
		AbsListView.LayoutParams headerparam = new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		header.setLayoutParams(headerparam);
		toollistlv.addHeaderView(header);
		
		RelativeLayout footer = new RelativeLayout(this);
		footer.setBackgroundResource(R.drawable.tools_footer);
		AbsListView.LayoutParams footerparam = new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		footer.setLayoutParams(footerparam);
		toollistlv.addFooterView(footer);
		
		bgcontent.addView(toollistlv, toollistlvparam);
		rLayout.addView(bgcontent, bgcontentparam);
	}
	
	private void popbg() {
		// Disables everything underneath while the popup is open; the close button re-enables it
		// and removes popbg.
		GlobalFunction.disableEnableControls(false, rLayout);
		
		BitmapDrawable headerbd = (BitmapDrawable) getResources().getDrawable(R.drawable.tools_zoom_header);
		int headerwidth = headerbd.getBitmap().getWidth();
		int headerheight = headerbd.getBitmap().getHeight();
		
		popbg = new RelativeLayout(this);
		LayoutParams popbgparam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popbgparam.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		RelativeLayout popheader = new RelativeLayout(this);
		popheader.setId(101);
		popheader.setBackgroundResource(R.drawable.tools_zoom_header);
		LayoutParams popheaderparam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		ImageButton popclosebtn = new ImageButton(this);
		popclosebtn.setBackgroundResource(R.drawable.tools_zoom_close_btn);
		LayoutParams popclosebtnparam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Places the close button at 80% across and a third of the way down the zoom header
		// bitmap.
		popclosebtnparam.setMargins(headerwidth*4/5, headerheight/3, 0, 0);
		popclosebtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				GlobalFunction.playSound(ToolScene.this, R.raw.sound_btn_clicked);
				GlobalFunction.disableEnableControls(true, rLayout);
				rLayout.removeView(popbg);
			}
		});
		popheader.addView(popclosebtn, popclosebtnparam);
		
		BitmapDrawable contentbd = (BitmapDrawable) getResources().getDrawable(R.drawable.tools_zoom_bg);
		int contentwidth = contentbd.getBitmap().getWidth();
		int contentheight = contentbd.getBitmap().getHeight();
		
		RelativeLayout popcontent = new RelativeLayout(this);
		popcontent.setPadding(headerwidth/20, 0, headerwidth/10, contentheight/5);
		popcontent.setId(102);
		popcontent.setBackgroundResource(R.drawable.tools_zoom_bg);
		LayoutParams popcontentparam = new LayoutParams(contentwidth, contentheight);
		popcontentparam.addRule(RelativeLayout.BELOW, 101);
		
		// The grid takes 85% of the popup bitmap width, split into three columns: 600*85/100 =
		// 510, and 510/3 = 170 px per column, kept in columnwidth for the grid adapter.
		int gridviewwidth = contentwidth*85/100;
		int numcolumn = 3;
		columnwidth = gridviewwidth/numcolumn;
		
		GridView gridview = new GridView(this);
		gridview.setVerticalScrollBarEnabled(false);
		gridview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		gridview.setNumColumns(numcolumn);
		gridview.setColumnWidth(columnwidth);
		gridview.setSelector(R.color.transparent);
		gridview.setCacheColorHint(Color.TRANSPARENT);
		LayoutParams gridviewparam = new LayoutParams(gridviewwidth, LayoutParams.WRAP_CONTENT);
		
		// A new adapter is built for each popup; its cells read positionclicked and columnwidth as
		// set just before.
		ToolGridViewAdapter adapter = new ToolGridViewAdapter(this);
		gridview.setAdapter(adapter);
		
		popcontent.addView(gridview, gridviewparam);
		
		popbg.addView(popheader, popheaderparam);
		popbg.addView(popcontent, popcontentparam);
		
		rLayout.addView(popbg, popbgparam);
	}
	
	//For getting all the tools list in app
		private class GetTools extends AsyncTask<Void, Void, Void> {
			@Override
			protected Void doInBackground(Void... params) {
				// Fetches every tool on a background thread; a failure cancels the task so that
				// onCancelled reaches the failure branch of onPostExecute.
				try {
					toolslist = WebServices.GetTools();
				} catch (Exception e) {
					// Cancelling from inside doInBackground makes the framework call onCancelled
					// on the UI thread instead of onPostExecute.
					gettools.cancel(true);
				}
				
				return null;
			}
			
			protected void onPostExecute(Void result) {
				if (!gettools.isCancelled()) {					
					// On success the loading screen stays up and GetOwnedTools takes over,
					// removing it when it finishes.
					getownedtools = new GetOwnedTools();
					getownedtools.execute();					
				} else {
					GlobalFunction.RemoveLoadingScreen(rLayout);
					GlobalFunction.ShowMessageLong("failed to retrieve and data from server", ToolScene.this);
				}
			}
			
			// A task cancelled in the background gets onCancelled instead of onPostExecute, so the
			// failure branch above is reached from here.
			@Override
			protected void onCancelled() {
				onPostExecute(null);
			}
		}
		
		//For getting the tools owned by the user
		private class GetOwnedTools extends AsyncTask<Void, Void, Void> {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// Passes element 8 of the stored user data to the owned-tools request.
					ownedtoolslist = WebServices.GetOwnedTools(GlobalFunction.RetrieveUserData(ToolScene.this)[8]);
				} catch (Exception e) {
					getownedtools.cancel(true);
				}
				
				return null;
			}
			
			protected void onPostExecute(Void result) {
				// Removes the loading screen in both outcomes, whether it was added by onCreate or
				// by a trade button press.
				GlobalFunction.RemoveLoadingScreen(rLayout);
				if (!getownedtools.isCancelled()) {
					FlurryAgent.logEvent("viewtools");
					// The adapter is set only after both lists are loaded, because getView reads
					// toolslist and ownedtoolslist; when this follows a purchase, setting it again
					// rebuilds every row.
					toollistlv.setAdapter(adapter);
				} else {					
					GlobalFunction.ShowMessageLong("failed to retrieve and data from server", ToolScene.this);
				}
			}
			
			// A task cancelled in the background gets onCancelled instead of onPostExecute, so the
			// failure branch above is reached from here.
			@Override
			protected void onCancelled() {
				onPostExecute(null);
			}
		}
		
		//For updating tools (that is requesting for a tool)
		private class UpdateTools extends AsyncTask<Void, Void, Void> {
			/**
			 * Stays false unless the request returns true; if it throws, the task is cancelled
			 * anyway.
			 */
			private boolean status;
			
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// positionclicked is set on the UI thread before execute() and read here on
					// the background thread.
					status = WebServices.UpdateTools(GlobalFunction.RetrieveUserData(ToolScene.this)[8],
							toolslist.get(positionclicked).getId());
				} catch (Exception e) {
					updatetools.cancel(true);
				}
				
				return null;
			}
			
			protected void onPostExecute(Void result) {
				if (!updatetools.isCancelled()) {
					if (status) {
						// New balance = stored coins minus the tool price: 120 - 50 = 70. It is
						// saved through UpdateCoins and read back for the label.
						int newcoins = Integer.parseInt(GlobalFunction.RetrieveUserData(ToolScene.this)[9]) - 
								Integer.parseInt(toolslist.get(positionclicked).getCoins());
						GlobalFunction.UpdateCoins(ToolScene.this, String.valueOf(newcoins));
						cointext.setText(GlobalFunction.RetrieveUserData(ToolScene.this)[9]+" coin(s)");
						
						// Refetches owned tools so the bought row changes; that task removes the
						// loading screen.
						getownedtools = new GetOwnedTools();
						getownedtools.execute();
					} else {
						GlobalFunction.RemoveLoadingScreen(rLayout);
						GlobalFunction.ShowMessageLong("Failed to request!", ToolScene.this);
					}
				} else {
					GlobalFunction.RemoveLoadingScreen(rLayout);
					GlobalFunction.ShowMessageLong("failed to retrieve and data from server", ToolScene.this);
				}
			}
			
			// A task cancelled in the background gets onCancelled instead of onPostExecute, so the
			// failure branch above is reached from here.
			@Override
			protected void onCancelled() {
				onPostExecute(null);
			}
		}
	
	//Custom tool inflater
	
	private class ToolAdapter extends BaseAdapter {
		private Activity activity;
		private LayoutInflater inflater = null;
		
		public ToolAdapter(Activity a) {
			activity = a;
			inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			// Counts only tools; the ListView adds the header and footer rows on top of this.
			return toolslist.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			
			if (vi == null) {
				vi = inflater.inflate(R.layout.listview_toollist, parent, false);
			}
			
			final RelativeLayout bg = (RelativeLayout) vi.findViewById(R.id.toollistbg);
			// The background comes from bglist by row position.
			bg.setBackgroundResource(bglist[position]);
			
			final TextView tradebtn = (TextView) vi.findViewById(R.id.tradebtn);
			tradebtn.setGravity(Gravity.CENTER);
			tradebtn.setTextColor(Color.BLACK);
			tradebtn.setTextSize(13f);
			tradebtn.setTypeface(null, Typeface.BOLD);
			// New params on every bind replace any size or margins left on a recycled view.
			final LayoutParams tradebtnparam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tradebtnparam.addRule(RelativeLayout.CENTER_VERTICAL);
			tradebtn.setLayoutParams(tradebtnparam);
			tradebtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					GlobalFunction.playSound(ToolScene.this, R.raw.sound_btn_clicked);
					int currentcoins = Integer.parseInt(GlobalFunction.RetrieveUserData(ToolScene.this)[9]);
					int toolcoins = Integer.parseInt(toolslist.get(position).getCoins());
					
					// Strictly greater: with 50 coins, a 50-coin tool shows the insufficient-coins
					// message.
					if (currentcoins > toolcoins) {
						positionclicked = position;
						rLayout.addView(GlobalFunction.AddLoadingScreen(ToolScene.this, rLayout));
						updatetools = new UpdateTools();
						updatetools.execute();
					} else {
						GlobalFunction.ShowMessageLong("You have insufficient coins!", ToolScene.this);
					}
				}
			});
			
			// The free button bitmap's size fixes the button size for the first two rows.
			BitmapDrawable freebd = (BitmapDrawable) getResources().getDrawable(R.drawable.tools_free_btn);
			int freewidth = freebd.getBitmap().getWidth();
			int freeheight = freebd.getBitmap().getHeight();
			
			// Compares each owned tool id with position+1, so row n matches tool id n+1. A match
			// shows the free button on rows 0 and 1 or the tick on later rows. If no id matches,
			// the last pass shows the price. With owned ids [1,3]: row 1 (id 2) misses both and
			// shows its price, and row 2 (id 3) matches on the second pass and shows the tick.
			// With no owned tools the loop does not run, and the button keeps the state of the
			// inflated or recycled view.
			for (int i=0; i<ownedtoolslist.size(); i++) {
				// Cleared on every pass, so a matched row ends with no text.
				tradebtn.setText("");
					
					if (Integer.parseInt(ownedtoolslist.get(i).getId())!=position+1) {
						if (i==ownedtoolslist.size()-1) {
							tradebtn.setEnabled(true);
							tradebtn.setText(toolslist.get(position).getCoins()+" coins");
							tradebtnparam.setMargins(headerwidth*7/10, 0, 0, 0);
							tradebtn.setBackgroundResource(R.drawable.tools_price_btn_bg);
							break;
						}
					} else {
						if (position<2) {
							tradebtn.setBackgroundResource(R.drawable.tools_free_btn);
							tradebtn.setEnabled(false);
							tradebtnparam.width = freewidth;
							tradebtnparam.height = freeheight;
							tradebtnparam.setMargins(headerwidth*77/100, 0, 0, 0);
							break;
						} else {
							tradebtn.setBackgroundResource(R.drawable.tools_tick_btn);
							tradebtn.setEnabled(false);
							tradebtnparam.setMargins(headerwidth*39/50, 0, 0, 0);
							break;
						}
					}
				}
			return vi;
		}
	}
	
	//Grid view inflater/adapter
		private class ToolGridViewAdapter extends BaseAdapter {
			private Activity activity;
			private LayoutInflater inflater = null;
			
			public ToolGridViewAdapter(Activity a) {
				activity = a;
				inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			
			@Override
			public int getCount() {
				// The grid always shows 15 cells, whatever the tool.
				return 15;	
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Bitmap bm;
				int finalheight;
				View vi = convertView;
				
				if (vi == null) {
					vi = inflater.inflate(R.layout.gridview_toolslist, parent, false);
				}
				
				// Drawable names are built as "tools_<name lowercased, spaces removed>_<n>".
				String category = toolslist.get(positionclicked).getName().toLowerCase().replace(" ", "");				
				
				// The tool at index 3 is sized from its image 3; every other tool is sized from
				// its image 1.
				if (positionclicked==3) {
					bm = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(
							"tools_"+category+"_3", "drawable", getPackageName()));						
				} else {
					bm = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(
							"tools_"+category+"_1", "drawable", getPackageName()));
				}
				
				// Keeps the sizing image's aspect ratio at column width: with a 170 px column and
				// a 200x300 bitmap, 170*300/200 = 255 px.
				finalheight = columnwidth*bm.getHeight()/bm.getWidth();
				
				RelativeLayout bg = (RelativeLayout) vi.findViewById(R.id.toolsgvbg);
				bg.setPadding(5, 5, 5, 5);
				AbsListView.LayoutParams bgparam = new AbsListView.LayoutParams(columnwidth, finalheight);
				bg.setGravity(Gravity.CENTER);
				bg.setLayoutParams(bgparam);
				
				ImageView image = (ImageView) vi.findViewById(R.id.toolsimage);
				LayoutParams imageparam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				image.setLayoutParams(imageparam);
				// Cell position 0..14 shows image 1..15 of the tool.
				image.setImageResource(getResources().getIdentifier(
						"tools_"+category+"_"+(position+1), "drawable", getPackageName()));
				
				return vi;
			}
		}
}
