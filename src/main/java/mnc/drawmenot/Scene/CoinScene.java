/*
 * Runs the coin shop screen, where the user buys coin packs through PayPal. onCreate stacks a
 * header bar, a bar showing the current coin balance, and a list of packs built from the parallel
 * arrays bglist, coinprices and coinnumbers. Tapping a pack's price stores its index in
 * positionclicked and opens a confirm dialog. Buy starts a PayPal checkout in PayPalIntegrated,
 * and the result comes back to onActivityResult. On success, UpdateCoins reports the purchase to
 * the web service, stores the returned balance and refreshes the label. positionclicked must be
 * set before the dialog, the checkout and the update read it.
 */
package mnc.drawmenot.Scene;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalPayment;

import java.math.BigDecimal;

import mnc.drawmenot.R;
import mnc.drawmenot.Utilities.GlobalFunction;
import mnc.drawmenot.WebServices.WebServices;

public class CoinScene extends Activity {
	private RelativeLayout rLayout,confirmbg;
	private DisplayMetrics screen;
	/**
	 * Parallel arrays indexed by list position: row i shows background bglist[i], is priced
	 * coinprices[i] and grants coinnumbers[i] coins. getCount uses only bglist, so all three
	 * arrays must keep the same length.
	 */
	private int[] bglist ={ R.drawable.coins_list_01, R.drawable.coins_list_02 };
	private String[] coinprices = new String[] { "0.99","1.99" };
	private String[] coinnumbers = new String[] { "500","1500" };
	/**
	 * Always points at the update task currently running, because UpdateCoins checks cancellation
	 * through this field rather than through itself.
	 */
	private UpdateCoins updatecoins;
	private CoinsAdapter adapter;
	private ListView coinslistlv;
	/**
	 * headerwidth is the width of the coins_header bitmap, set in content() and reused to centre
	 * the list and place each price button. positionclicked is the index of the pack tapped last.
	 */
	private int headerwidth,positionclicked;
	private PayPalIntegrated paypalintegrated;
	private TextView cointext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coin_scene);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		rLayout = (RelativeLayout) findViewById(R.id.coinsbg);
		// screen must be set before the builders run, because header() and content() size views
		// from it. pattern() lays out BELOW id 1, which header() assigns, and content() lays out
		// BELOW id 2, which pattern() assigns.
		screen = GlobalFunction.getScreendimension(this);
		pattern();
		header();
		content();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, not only on creation, so returning from SettingScene or ToolScene
		// points the global activity back at this screen.
		GlobalFunction.activity = this;
		GlobalFunction.startFlurry(this);
	}

	@Override
	public void onBackPressed() {
		GlobalFunction.playSound(this, R.raw.sound_btn_clicked);
		finish();
	}

	@Override
	public void onStop() {
		super.onStop();
		GlobalFunction.endFlurry(this);
	}

	private void header() {
		RelativeLayout bgheader = new RelativeLayout(this);
		bgheader.setId(1);
		bgheader.setGravity(Gravity.CENTER_VERTICAL);
		bgheader.setBackgroundResource(R.drawable.profile_header);
		LayoutParams bgheaderparam = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ImageButton backbtn = new ImageButton(this);
		backbtn.setBackgroundResource(R.drawable.profile_back_btn);
		LayoutParams backbtnparam = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		backbtnparam.setMargins(10, -5, 0, 0);
		backbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				GlobalFunction
						.playSound(CoinScene.this, R.raw.sound_btn_clicked);
				finish();
			}
		});
		ImageButton settingbtn = new ImageButton(this);
		settingbtn.setBackgroundResource(R.drawable.profile_setting_btn);
		LayoutParams settingbtnparam = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Places the settings button at 17/20 of the screen width; for example, a 480 px screen
		// gives a left margin of 408 px.
		settingbtnparam.setMargins((screen.widthPixels * 17) / 20, -5, 0, 0);
		settingbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				GlobalFunction
						.playSound(CoinScene.this, R.raw.sound_btn_clicked);
				Intent intent = new Intent(CoinScene.this, SettingScene.class);
				startActivity(intent);
			}
		});

		bgheader.addView(backbtn, backbtnparam);
		bgheader.addView(settingbtn, settingbtnparam);

		rLayout.addView(bgheader, bgheaderparam);
	}

	private void pattern() {
		RelativeLayout bgpattern = new RelativeLayout(this);
		bgpattern.setId(2);
		bgpattern.setGravity(Gravity.CENTER_VERTICAL);
		bgpattern.setBackgroundResource(R.drawable.profile_pattern_bg);
		LayoutParams bgpatternparam = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		bgpatternparam.addRule(RelativeLayout.BELOW, 1);
		// The negative top margin pulls this bar 9 px up over the header, and content() adds the
		// same 9 px back to its own height.
		bgpatternparam.setMargins(0, -9, 0, 0);
		
		cointext = new TextView(this);
		// Shows element 9 of the stored user data as the balance; UpdateCoins.onPostExecute
		// rebuilds the same text after a purchase.
		cointext.setText(GlobalFunction.RetrieveUserData(this)[9]+" coin(s)");
		cointext.setTextColor(Color.BLACK);
		cointext.setTextSize(20);
		cointext.setTypeface(null, Typeface.BOLD);
		cointext.setGravity(Gravity.CENTER);
		LayoutParams cointextparam = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		cointextparam.setMargins(10, 0, 0, 0);
		
		ImageButton toolbtn = new ImageButton(this);
		toolbtn.setBackgroundResource(R.drawable.profile_tools_btn);
		LayoutParams toolbtnparam = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		toolbtnparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		toolbtnparam.setMargins(0, 0, 10, 0);
		toolbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				GlobalFunction
						.playSound(CoinScene.this, R.raw.sound_btn_clicked);
				Intent intent = new Intent(CoinScene.this, ToolScene.class);
				startActivity(intent);
			}
		});

		bgpattern.addView(toolbtn, toolbtnparam);
		bgpattern.addView(cointext, cointextparam);
		rLayout.addView(bgpattern, bgpatternparam);
	}

	private void content() {
		BitmapDrawable headerbd = (BitmapDrawable) getResources().getDrawable(
				R.drawable.profile_header);
		int headerheight = headerbd.getBitmap().getHeight();
		BitmapDrawable patternbd = (BitmapDrawable) getResources().getDrawable(
				R.drawable.profile_pattern_bg);
		int patternheight = patternbd.getBitmap().getHeight();

		RelativeLayout bgcontent = new RelativeLayout(this);
		bgcontent.setBackgroundColor(0xfffAEbA3);
		// Takes the space left under the two bars, measured from their bitmap heights plus 9 for
		// the overlap. For example, 800 - 100 - 60 + 9 gives 649 px.
		LayoutParams bgcontentparam = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				screen.heightPixels - headerheight - patternheight + 9);
		bgcontentparam.addRule(RelativeLayout.BELOW, 2);
		
		BitmapDrawable listheaderbd = (BitmapDrawable) getResources().getDrawable(
				R.drawable.coins_header);
		headerwidth = listheaderbd.getBitmap().getWidth();

		coinslistlv = new ListView(this);
		coinslistlv.setDivider(null);
		coinslistlv.setSelector(R.color.transparent);
		coinslistlv.setCacheColorHint(Color.TRANSPARENT);
		LayoutParams coinslistlvparam = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The left margin centres the list on the header bitmap width, and the top gap is 1/30 of
		// the screen width. For example, a 480 px screen with a 400 px header gives 40 px and 16
		// px.
		coinslistlvparam.setMargins((screen.widthPixels-headerwidth)/2, screen.widthPixels/30, 0, 0);

		adapter = new CoinsAdapter(this);
		
		RelativeLayout header = new RelativeLayout(this);
		header.setBackgroundResource(R.drawable.coins_header);
		AbsListView.LayoutParams headerparam = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		header.setLayoutParams(headerparam);
		// Header and footer are added before setAdapter, which ListView on older Android releases
		// requires. They are extra list rows, but the adapter's own positions still start at 0 for
		// the first pack.
		coinslistlv.addHeaderView(header);
		
		RelativeLayout footer = new RelativeLayout(this);
		footer.setBackgroundResource(R.drawable.coins_footer);
		AbsListView.LayoutParams footerparam = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		footer.setLayoutParams(footerparam);
		coinslistlv.addFooterView(footer);
		
		coinslistlv.setAdapter(adapter);
		
		bgcontent.addView(coinslistlv, coinslistlvparam);

		rLayout.addView(bgcontent, bgcontentparam);
	}
private void popupdialog()
{ 
	// Disables every control under rLayout so that only the dialog can be used; the Cancel handler
	// turns them back on.
	GlobalFunction.disableEnableControls(false, rLayout);
	BitmapDrawable bgbd = (BitmapDrawable) getResources().getDrawable(R.drawable.dialog_coins_purchase_header);
	
	int bgwidth = bgbd.getBitmap().getWidth();
	int bgheight= bgbd.getBitmap().getHeight();
	
	confirmbg = new RelativeLayout(this);
	LayoutParams confirmbgparam = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	confirmbgparam.addRule(RelativeLayout.CENTER_IN_PARENT);

	ImageView dialogheader = new ImageView(this);
	dialogheader.setId(51);
	dialogheader.setBackgroundResource(R.drawable.dialog_coins_purchase_header);
	LayoutParams dialogheaderparam = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	
	TextView detailtext = new TextView(this);
	// The message box has the header bitmap's exact size, overlaps the header and is pushed down
	// by a tenth of its width. Its side padding is uneven, a tenth of the width on the left and an
	// eighth on the right.
	detailtext.setPadding(bgwidth/10, 0, bgwidth/8, 0);
	detailtext.setText("Would you like to purchase "+coinnumbers[positionclicked]+" Coins for $"+coinprices[positionclicked]+" using PayPal?");
	detailtext.setTextColor(Color.BLACK);
	detailtext.setTextSize(16);
	detailtext.setGravity(Gravity.CENTER);
	LayoutParams detailtextparam = new LayoutParams(bgwidth,bgheight);
	detailtextparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
	detailtextparam.setMargins(0, bgwidth/10, 0, 0);
	
	ImageButton buybtn = new ImageButton(this);
	buybtn.setId(52);
	buybtn.setBackgroundResource(R.drawable.dialog_coins_purchase_buy_btn);
	LayoutParams buybtnparam = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	// The ids 51 to 53 place Buy below the header and Cancel below the header and to the right of
	// Buy.
	buybtnparam.addRule(RelativeLayout.BELOW,51);
	buybtn.setOnClickListener(new OnClickListener() {
		
		public void onClick(View view) {
			GlobalFunction.playSound(CoinScene.this, R.raw.sound_btn_clicked);
			// The loading overlay stays until onActivityResult removes it on cancel or failure, or
			// until UpdateCoins gets a non-empty reply.
			rLayout.addView(GlobalFunction.AddLoadingScreen(CoinScene.this, rLayout));
			paypalintegrated = new PayPalIntegrated();
			// The checkout is started from an AsyncTask, and its outcome returns through
			// onActivityResult rather than through this task.
			paypalintegrated.execute();
		}
	});
	
	ImageButton cancelbtn = new ImageButton(this);
	cancelbtn.setId(53);
	cancelbtn.setBackgroundResource(R.drawable.dialog_coins_purchase_cancel_btn);
	LayoutParams cancelbtnparam = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	cancelbtnparam.addRule(RelativeLayout.BELOW,51);
	cancelbtnparam.addRule(RelativeLayout.RIGHT_OF,52);
	cancelbtn.setOnClickListener(new OnClickListener() {
		
		public void onClick(View view) {
			GlobalFunction.playSound(CoinScene.this, R.raw.sound_btn_clicked);
			GlobalFunction.disableEnableControls(true, rLayout);
			rLayout.removeView(confirmbg);
		}
	});

	
	
	confirmbg.addView(dialogheader, dialogheaderparam);
	confirmbg.addView(buybtn,buybtnparam);
	confirmbg.addView(cancelbtn, cancelbtnparam);
	confirmbg.addView(detailtext, detailtextparam);
	rLayout.addView(confirmbg, confirmbgparam);
}

public void onActivityResult ( int requestCode, int resultCode, Intent data ) 
{ 
   // The dialog is removed for every result code, including codes that the switch does not handle.
   rLayout.removeView(confirmbg);
   
   switch ( resultCode )
   { 
	case Activity.RESULT_OK:
		
		// The event name embeds the price; for example, index 1 logs "purchase1.99coins".
		FlurryAgent.logEvent("purchase"+coinprices[positionclicked]+"coins");
		GlobalFunction.ShowMessageLong("You have successfully made the payment",this);
		// The loading overlay is left up here, because UpdateCoins removes it only once the server
		// returns a non-empty balance.
		updatecoins = new UpdateCoins();
		updatecoins.execute();
		break;
		
	case Activity.RESULT_CANCELED:
		
		GlobalFunction.RemoveLoadingScreen(rLayout);
		GlobalFunction.ShowMessageLong("You have canceled the payment",this);

		break;
		
	// PayPal payment failure
	case 2:
		
		GlobalFunction.RemoveLoadingScreen(rLayout);
		String errorID = data.getStringExtra("com.paypal.android.ERROR_ID");
		String errorMessage = data.getStringExtra("com.paypal.android.ERROR_MESSAGE");
		Log.e("error id",errorID);
		Log.e("error message", errorMessage);
		GlobalFunction.ShowMessageLong("You have failed to made the payment",this);

	   break;
   } 
}

	private class CoinsAdapter extends BaseAdapter {
		private Activity activity;
		private LayoutInflater inflater;
		public CoinsAdapter(Activity activity) {
			inflater = null;
			this.activity = activity;
			inflater = (LayoutInflater) this.activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			// The row count comes from bglist alone, so a longer coinprices or coinnumbers array
			// adds no rows.
			return bglist.length;
		}

		public Object getItem(int position) {
			// Both the item and its id are simply the position, because rows are identified only
			// by index into the arrays.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			// Recycled rows are reused as given, and every field below is reset on each call, so a
			// reused row shows the right pack.
			if (convertView == null)
				vi = inflater.inflate(R.layout.listview_coinslist, parent,
						false);
			
			RelativeLayout bg = (RelativeLayout) vi.findViewById(R.id.coinslistbg);
			bg.setBackgroundResource(bglist[position]);
			
			TextView tradebtn = (TextView) vi.findViewById(R.id.tradebtn);
			tradebtn.setText("$"+coinprices[position]);
			tradebtn.setGravity(Gravity.CENTER);
			tradebtn.setTextColor(Color.BLACK);
			tradebtn.setTextSize(14);
			tradebtn.setTypeface(null, Typeface.BOLD);
			tradebtn.setBackgroundResource(R.drawable.coins_purchase_btn_bg);
			LayoutParams tradebtnparam = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			tradebtnparam.addRule(RelativeLayout.CENTER_VERTICAL);
			// Places the price button at 70% of the header width; for example, a 400 px header
			// gives a 280 px left margin.
			tradebtnparam.setMargins(headerwidth*7/10, 0, 0, 0);
			tradebtn.setLayoutParams(tradebtnparam);
			
			
			tradebtn.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					GlobalFunction.playSound(CoinScene.this,
							R.raw.sound_btn_clicked);
					// position is the adapter index, not counting the list header, so it indexes
					// the price and coin arrays directly.
					positionclicked=position;
					popupdialog();
				}
			});
			
			return vi;
		}

	}
	
	private class PayPalIntegrated extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... voids) { 
			try {
			    // Reuses the PayPal library's instance and initialises it only when getInstance
			    // returns null.
			    PayPal pp = PayPal.getInstance();
			    if (pp == null) {
			        pp = PayPal.initWithAppID(getApplicationContext(), "YOUR_PAYPAL_APP_ID", 1);
			    }
			    PayPalPayment newPayment = new PayPalPayment();
			    // The amount is parsed from the price string, so "1.99" becomes exactly 1.99 with
			    // no floating-point rounding.
			    newPayment.setSubtotal(new BigDecimal(coinprices[positionclicked]));
			    newPayment.setCurrencyType("USD");
			    newPayment.setRecipient("payments@shop.example");
			    newPayment.setPaymentType(0);
			    newPayment.setMerchantName("Draw Me Not");
			    Intent paypalIntent = pp.checkout(newPayment, getApplicationContext());
			    // Request code 1 is never checked, because onActivityResult branches only on
			    // resultCode.
			    startActivityForResult(paypalIntent, 1);
			    }
			catch(Exception ex)
			{
				
			} 
			return (null);
		}
	}
	
	private class UpdateCoins extends AsyncTask<Void, Void, Void> {
		private String coins;
		@Override
		protected Void doInBackground(Void... voids) { 
		
			try
			{
				// Sends element 8 of the user data, the pack's coin count and the fixed arguments
				// "add" and "buy-coins". The reply string is treated as the new balance.
				coins=WebServices.UpdateCoins(GlobalFunction.RetrieveUserData(CoinScene.this)[8], coinnumbers[positionclicked], "add", "buy-coins");
			}
			catch(Exception ex)
			{
				// Cancels through the shared field, which at this point refers to this same task.
				updatecoins.cancel(true);
			}
			
			return (null);
		}
		
		@Override
		protected void onPostExecute(Void v) {
			// The balance is applied only when the task was not cancelled and the reply is
			// non-empty; both other outcomes start a fresh task.
			if (updatecoins.isCancelled()==false)
			{
				if(coins.equals("")==false)
				{
					GlobalFunction.RemoveLoadingScreen(rLayout);
					// The label is rebuilt from the stored user data after
					// GlobalFunction.UpdateCoins saves the reply, rather than from coins directly.
					GlobalFunction.UpdateCoins(CoinScene.this, String.valueOf(coins));
					cointext.setText(GlobalFunction.RetrieveUserData(CoinScene.this)[9]+" coin(s)");
				}
				else
				{
					// empty reply: retry the update
					updatecoins = new UpdateCoins();
					updatecoins.execute();
				}
			}
			else
			{
				// A cancelled task is also replaced by a fresh one, which posts the same
				// positionclicked pack again.
				updatecoins = new UpdateCoins();
				updatecoins.execute();
			}
		}
	}
}
