/*
 * Shows the signed-in user's friends in an alphabetical list with section headers and a letter
 * side bar, and posts a feed story either to a tapped friend's wall or to the user's own wall.
 * onCreate builds the header and an empty list, then starts GetFBFriendList when online. That task
 * fills the static friend list, sorts it, attaches the adapter and hands the collected initials to
 * the side bar. Tapping a row or the share button sets friendlistpos and isfriend, then opens the
 * session. SessionStatusCallback reads both fields once the session is open to choose the dialog
 * it shows.
 */
package mnc.drawmenot.Scene;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.OnCompleteListener;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mnc.drawmenot.Entity.FBFriendEntity;
import mnc.drawmenot.ImageLoader.ImageLoader_Loader;
import mnc.drawmenot.R;
import mnc.drawmenot.Utilities.GlobalFunction;
import mnc.drawmenot.Utilities.SideBar;
import mnc.drawmenot.Utilities.SortBasedOnName;
import mnc.drawmenot.WebServices.WebServices;

public class FriendListScene extends Activity {
	private RelativeLayout rLayout;
	private DisplayMetrics screen;
	/**
	 * The friend list is static, so every instance of this screen shares it. The adapter and the
	 * background task both read the friend list through FBFriendlist.
	 */
	private ListView friendlistlv;
	private FriendListAdapter adapter;
	private GetFBFriendList	fbfriendlist;
	private Session session;
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	private static List<FBFriendEntity> FBFriendlist;
	private ImageLoader_Loader imageLoader;
	private SideBar sidebar;
	private List<String> listchar;
	/**
	 * Stays -1 until a row is tapped, so it is only read in the friend branch of the callback,
	 * which a row tap selects.
	 */
	private int friendlistpos = -1;
	/**
	 * Set just before the session is opened: true from a row tap and false from the share button,
	 * so the callback knows whose wall to post to.
	 */
	private boolean isfriend;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_list_scene);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		listchar = new ArrayList<String>();
		
		imageLoader = new ImageLoader_Loader(getApplicationContext());
		
		rLayout = (RelativeLayout) findViewById(R.id.friendlistbg);
		rLayout.setBackgroundColor(Color.WHITE);
		
		screen = GlobalFunction.getScreendimension(FriendListScene.this);
		
		header();
		
		content();
		
		// Reuses the process-wide active session when one exists; otherwise a new one is created
		// and registered, so later Session.getActiveSession() calls in the callback return it.
		session = Session.getActiveSession();
	    if (session == null) 
	    {
	        if (session == null) {
	        	session = new Session(this);
	        }
	        Session.setActiveSession(session);
	    }
	    
	    // When offline no fetch starts, so the list never gets an adapter and stays empty.
	    if(GlobalFunction.isOnline(FriendListScene.this))
        {
            rLayout.addView(GlobalFunction.AddLoadingScreen(FriendListScene.this,rLayout));
            
            fbfriendlist = new GetFBFriendList();
            fbfriendlist.execute();
        }
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Records this screen in the shared GlobalFunction.activity each time it becomes visible.
		GlobalFunction.activity = this;
    	GlobalFunction.startFlurry(this);
	}
	
	@Override
	public void onBackPressed()
	{
		GlobalFunction.playSound(FriendListScene.this, R.raw.sound_btn_clicked);
		
		finish();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Frees the images the loader cached for the list rows when the screen goes away.
		imageLoader.clearCache();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		GlobalFunction.endFlurry(this);
	}
	
	private void header()
	{
		RelativeLayout header = new RelativeLayout(this);
		// The list view and the side bar are both positioned with BELOW 111, so this id must match
		// theirs.
		header.setId(111);
		header.setBackgroundResource(R.drawable.fb_header);
		RelativeLayout.LayoutParams headerparam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		ImageButton backbtn = new ImageButton(FriendListScene.this);
		backbtn.setBackgroundResource(R.drawable.fb_back_btn);
		RelativeLayout.LayoutParams backbtnparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backbtnparam.addRule(RelativeLayout.CENTER_VERTICAL);
		backbtnparam.setMargins(10, 0, 0, 0);
		backbtn.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				GlobalFunction.playSound(FriendListScene.this, R.raw.sound_btn_clicked);
				
				finish();
			}
			
		});
		
		ImageButton sharebtn = new ImageButton(FriendListScene.this);
		sharebtn.setBackgroundResource(R.drawable.fb_share_btn);
		RelativeLayout.LayoutParams sharebtnparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		sharebtnparam.addRule(RelativeLayout.CENTER_VERTICAL);
		sharebtnparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		sharebtnparam.setMargins(0, 0, 10, 0);
		sharebtn.setOnClickListener(new Button.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				GlobalFunction.playSound(FriendListScene.this, R.raw.sound_btn_clicked);
				
				isfriend = false;
				
				// A cached token can be opened directly. Otherwise openActiveSession is called
				// with allowLoginUI true, so the login screen gets the session without a token.
				if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) 
				{
				    session.openForRead(new Session.OpenRequest(FriendListScene.this).setCallback(statusCallback));
				}
			    else 
			    {
			    	Session.openActiveSession(FriendListScene.this, true, statusCallback);
			    }
			}
			
		});
		header.addView(backbtn, backbtnparam);
		header.addView(sharebtn, sharebtnparam);
		rLayout.addView(header, headerparam);
	}
	
	private void content()
	{
		BitmapDrawable headerimage = (BitmapDrawable) getResources().getDrawable(R.drawable.fb_header);
		// Uses the raw pixel height of the header bitmap as the header's height, because the
		// header view has not been measured yet at this point.
		int headerheight = headerimage.getBitmap().getHeight();
		
		friendlistlv = new ListView(FriendListScene.this);
		friendlistlv.setFastScrollEnabled(true);
		friendlistlv.setSelector(R.color.transparent);
		friendlistlv.setCacheColorHint(Color.TRANSPARENT);
		RelativeLayout.LayoutParams friendlistlvparam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		friendlistlvparam.addRule(RelativeLayout.BELOW, 111);

		// Created now but attached only in onPostExecute, after the friend list exists, because
		// getCount reads the static list directly.
		adapter = new FriendListAdapter(this);
		
		friendlistlv.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// Takes the same session-opening path as the share button, but records the row
				// first so the callback posts to that friend.
				friendlistpos = position;
				
				isfriend = true;
				
				if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) 
				{
				    session.openForRead(new Session.OpenRequest(FriendListScene.this).setCallback(statusCallback));
				}
			    else 
			    {
			    	Session.openActiveSession(FriendListScene.this, true, statusCallback);
			    }
			}
			
		});
		
	    sidebar = new SideBar(FriendListScene.this);
	    // 30 px wide, filling the screen below the header; for an 800 px screen and a 100 px
	    // header bitmap it is 700 px tall.
	    RelativeLayout.LayoutParams sidebarparam = new RelativeLayout.LayoutParams(30, screen.heightPixels-headerheight);
	    sidebarparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    sidebarparam.addRule(RelativeLayout.BELOW, 111);
	    sidebar.setLayoutParams(sidebarparam);
	    // Only wired to the list here; it is added to the layout after the fetch succeeds and its
	    // letters are set.
	    sidebar.setListView(friendlistlv);
	    
	    rLayout.addView(friendlistlv, friendlistlvparam);
	}
	
	/**
	 * Binds each friend to a row and shows a letter header above the first row of each initial.
	 * Its getPositionForSection lets a letter jump to the first matching friend.
	 */
	private class FriendListAdapter extends BaseAdapter implements SectionIndexer
	{
		private Activity activity;
        private LayoutInflater inflater=null;
        private int height;
        
        public FriendListAdapter(Activity friendsList)
        {
		    this.activity = friendsList;
		    inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
       
        @Override
		public int getCount() 
        {
			return FBFriendlist.size();
		}

		@Override
		public Object getItem(int position) 
		{
			// Returns the position, not the friend; callers must index FBFriendlist themselves.
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View vi = convertView;
			
			if (convertView == null) 
	            vi = inflater.inflate(R.layout.listview_friendlist, parent, false);
			
			RelativeLayout bg = (RelativeLayout) vi.findViewById(R.id.fbfriendlistlvbg);
			BitmapDrawable bd = (BitmapDrawable) activity.getResources()
					.getDrawable(R.drawable.fb_list_bg_default);
			// Row sizes are scaled from this background bitmap's height, and setSection also reads
			// it, so it must be set before any header is built.
			height = bd.getBitmap().getHeight();
			
			LinearLayout header = (LinearLayout)vi.findViewById(R.id.section);
            
            String label = FBFriendlist.get(position).getFBFriendName();
            
            char firstChar = label.toUpperCase().charAt(0);
            
            // A header is shown on the first row and wherever the initial differs from the row
            // above. For Alice, Amy, Bob, headers appear on rows 0 and 2 only.
            if(position==0)
            {
            	header.removeAllViews();
            	setSection(header, label);
                header.setVisibility(View.VISIBLE);
                
                // the fetch has collected each initial already; a row bound again adds none
                if(!listchar.contains(String.valueOf(firstChar)))
                	listchar.add(String.valueOf(firstChar));
                
                bg.setBackgroundResource(R.drawable.fb_list_bgsection_default);
            }
            else
            {
            	String preLabel = FBFriendlist.get(position-1).getFBFriendName();
            	
            	char preFirstChar = preLabel.toUpperCase().charAt(0);
            	
            	if(firstChar!=preFirstChar)
            	{
            		header.removeAllViews();
                	setSection(header, label);
                    header.setVisibility(View.VISIBLE);
                    
                    if(!listchar.contains(String.valueOf(firstChar)))
                    	listchar.add(String.valueOf(firstChar));
                    
                    bg.setBackgroundResource(R.drawable.fb_list_bgsection_default);
            	}
            	else
            	{
            		// A recycled row may still hold an old header, so it is hidden and emptied
            		// here, not just left alone.
            		header.setVisibility(View.GONE);
            		header.removeAllViews();
            		
            		bg.setBackgroundResource(R.drawable.fb_list_bg_default);
            	}
            }
			
            final ImageView imageview = (ImageView) vi.findViewById(R.id.userimage);
            imageview.setBackgroundColor(Color.TRANSPARENT);
            // With an 80 px background bitmap, the picture is 60 by 60 px, its left margin is 13
            // px and the other margins are 10 px. The name then sits 20 px down with an 8 px right
            // margin.
            RelativeLayout.LayoutParams imageviewparam = new RelativeLayout.LayoutParams(3*height/4, 3*height/4);
            imageviewparam.addRule(RelativeLayout.BELOW, R.id.section);
            imageviewparam.setMargins(height/6, height/8, height/8, height/8);
            imageview.setPadding(2, 2, 2, 2);
            imageview.setBackgroundColor(Color.BLACK);
            imageview.setLayoutParams(imageviewparam);
            
            imageLoader.DisplayImage(FBFriendlist.get(position).getFBFriendImageurl(), imageview);
            
            final TextView usernametext = (TextView) vi.findViewById(R.id.username);
            usernametext.setText(FBFriendlist.get(position).getFBFriendName());
            usernametext.setTextColor(Color.BLACK);
            usernametext.setTextSize(20);
            RelativeLayout.LayoutParams usernametextparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            usernametextparam.addRule(RelativeLayout.RIGHT_OF, R.id.userimage);
            usernametextparam.addRule(RelativeLayout.BELOW, R.id.section);
            usernametextparam.topMargin = (height-height/2)/2;
            usernametextparam.rightMargin = height/10;
            usernametext.setLayoutParams(usernametextparam);
			
			return vi;
		}
		
		/**
		 * Adds one text view with the uppercased first letter of the label. The caller clears the
		 * header first, so there is one letter per header.
		 */
		private void setSection(LinearLayout header, String label) 
		{
			header.setBackgroundResource(R.drawable.fb_list_section);
			
			TextView text = new TextView(activity);
            text.setTextColor(Color.BLACK);
            text.setText("");
            text.setText(label.substring(0,1).toUpperCase());
            text.setTextSize(20);
            text.setPadding(height/6, 0, 0 , 0);
            text.setGravity(Gravity.CENTER_VERTICAL);
            
            header.addView(text);
	    }
		
		/**
		 * Scans the sorted list for the first name whose uppercased initial equals the section
		 * character. 'B' over Alice, Bob gives 1, and a letter with no friend gives -1.
		 */
		@Override
		public int getPositionForSection(int section) 
		{
			// '#' jumps to the top of the list
			if(section!='#')
			{
				for (int i=0; i < FBFriendlist.size(); i++)
				{
					String l  = FBFriendlist.get(i).getFBFriendName();

				    char firstChar = l.toUpperCase().charAt(0);
					
					if (firstChar == section)
				    	return i;
				}
				
				return -1;
			}
			else
			{
				return 0;
			}
		}

		@Override
		public int getSectionForPosition(int position) 
		{
			return 0;
		}

		@Override
		public Object[] getSections() 
		{
			return null;
		}
	}
	
	private class SessionStatusCallback implements Session.StatusCallback
	{
	    @Override
	    public void call(Session session, SessionState state, Exception exception) 
	    {
	        // Acts only once the session is open. Other state changes, including failed opens,
	        // show nothing.
	        if (session.isOpened()) 
	        {
	        	Bundle params = new Bundle();
	        	
	        	// A friend post adds a "to" id taken from the tapped row; otherwise the same story
	        	// goes to the user's own wall.
	        	if(isfriend)
				{
	        		params.putString("to", FBFriendlist.get(friendlistpos).getFBFriendid());
	        		
	        		params.putString("link", "https://social.example/game-page");
					params.putString("description", "Let's be the Culprits of Fun in DRAW ME NOT, where the WRONG answer is the RIGHT answer. Join me now!");
					params.putString("picture", "http://images.example/share");
					params.putString("name", "DrawMeNot");
					
					WebDialog feedDialog = (
						        new WebDialog.FeedDialogBuilder(FriendListScene.this,
						            Session.getActiveSession(),
						            params))
					        .build();
					
					feedDialog.setOnCompleteListener(new OnCompleteListener()
					{
						@Override
						public void onComplete(Bundle values,
								FacebookException error) 
						{
							// A post counts as done only when the result has a post_id; then the
							// Flurry event is logged. A null result shows no message at all.
							if(values != null)
							{
								String postId = values.getString("post_id");
								if(postId != null)
								{
									FlurryAgent.logEvent("sharedtofacebookfriendwall");
									
									GlobalFunction.ShowMessageLong("Successfully posted on " + FBFriendlist.get(friendlistpos).getFBFriendName() + "'s wall.", FriendListScene.this);
								}
								else
								{
									GlobalFunction.ShowMessageLong("Failed to posted on " + FBFriendlist.get(friendlistpos).getFBFriendName() + "'s wall.", FriendListScene.this);
								}
							}	
						}
						
					});
					feedDialog.show();
				}
				else
				{
					params.putString("link", "https://social.example/game-page");
					params.putString("description", "Let's be the Culprits of Fun in DRAW ME NOT, where the WRONG answer is the RIGHT answer. Join me now!");
					params.putString("picture", "http://images.example/share");
					params.putString("name", "DrawMeNot");
					
					WebDialog feedDialog = (
						        new WebDialog.FeedDialogBuilder(FriendListScene.this,
						            Session.getActiveSession(),
						            params)).build();
					
					feedDialog.setOnCompleteListener(new OnCompleteListener()
					{
						@Override
						public void onComplete(Bundle values,
								FacebookException error) 
						{
							if(values != null)
							{
								String postId = values.getString("post_id");
								if(postId != null)
								{
									FlurryAgent.logEvent("sharedtofacebookwall");
									
									GlobalFunction.ShowMessageLong("Successfully posted on your wall.", FriendListScene.this);
								}
								else
								{
									GlobalFunction.ShowMessageLong("Failed to posted on your wall.", FriendListScene.this);
								}
							}	
						}
						
					});
					feedDialog.show();
				}
	        }
	    }
	}
	
	/**
	 * Loads the friend list off the UI thread and then sets up the list and the side bar. A
	 * failure is routed through cancel so the screen shows an error and closes.
	 */
	private class GetFBFriendList extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			
		}
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			try
			{
				// Replaces the shared static list and sorts it by name before any row or initial
				// is computed, since both assume neighbouring names are in order.
				FBFriendlist = WebServices.FetchFBFriendList(FriendListScene.this.getApplicationContext());
				
				Collections.sort(FBFriendlist, new SortBasedOnName());
			}
			catch(Exception e)
			{
				// Marks the task cancelled so the UI-thread handler takes the failure branch.
				fbfriendlist.cancel(true);
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			// The loading screen is removed first, so it goes in both success and failure.
			GlobalFunction.RemoveLoadingScreen(rLayout);
			
			if(!fbfriendlist.isCancelled())
			{
				if(FBFriendlist.size() > 0)
				{
					friendlistlv.setAdapter(adapter);
						
					// Collects each distinct initial in list order, comparing each name with the
					// one before it. Alice, Amy, Bob gives A, B.
					for(int i=0; i<FBFriendlist.size(); i++)
				    {
						String label  = FBFriendlist.get(i).getFBFriendName();

	                    char firstChar = label.toUpperCase().charAt(0);
	                        
	                    if(i==0)
	                    {
	                    	listchar.add(String.valueOf(firstChar));
	                    }
	                    else
	                    {
	                    	String preLabel = FBFriendlist.get(i-1).getFBFriendName();
	                    	char preFirstChar = preLabel.toUpperCase().charAt(0);
	                    	
	                    	if(firstChar!=preFirstChar)
	                 		{
	                    		listchar.add(String.valueOf(firstChar));
	                 		}
	                    }
				    }
						
				    sidebar.setarraylist(listchar);
				    
				    // Added after the list view so it is drawn on top of the list's right edge.
				    rLayout.addView(sidebar);
				}
				else
				{
					// An empty result is handled like a failed fetch: a message is shown and the
					// screen closes.
					GlobalFunction.ShowMessageLong("failed to retrieve and data from server" , FriendListScene.this);
					FriendListScene.this.finish();
				}
			}
			else
			{
				GlobalFunction.ShowMessageLong("failed to retrieve and data from server" , FriendListScene.this);
				FriendListScene.this.finish();
			}
		}
		
		// A task cancelled in the background gets onCancelled instead of onPostExecute, so the
		// failure branch above is reached from here.
		@Override
		protected void onCancelled()
		{
			onPostExecute(null);
		}
	}
	
}
