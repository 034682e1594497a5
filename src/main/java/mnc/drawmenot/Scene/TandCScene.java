/*
 * Shows a portrait screen with a background image, a done button and a scrolling block of text
 * read by GlobalFunction.readTxt from "termcondition.txt". onCreate reads the screen size before
 * building the views because the text's top margin depends on it. The done button and the back key
 * both play the click sound and then finish the activity.
 */
package mnc.drawmenot.Scene;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import mnc.drawmenot.R;
import mnc.drawmenot.Utilities.GlobalFunction;

public class TandCScene extends Activity {
	
	private RelativeLayout rLayout;
	private DisplayMetrics screen;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tand_cscene);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Must run before content(), which uses screen.heightPixels for the scroll view's top
		// margin.
		screen = GlobalFunction.getScreendimension(this);
		rLayout = (RelativeLayout) findViewById(R.id.tandcbg);
		
		rLayout.setBackgroundResource(R.drawable.view_term_bg);
		content();
	}

	public void onStart() {
		super.onStart();
		// Runs on every start, so the shared static GlobalFunction.activity points at this screen
		// again when it comes back to the front.
		GlobalFunction.activity = this;
	}
	
	public void onBackPressed() {
		GlobalFunction.playSound(this, R.raw.sound_btn_clicked);
		finish();
	}
	
	private void content() {
		ImageButton donebtn = new ImageButton(this);
		donebtn.setBackgroundResource(R.drawable.view_term_done_btn);
		LayoutParams donebtnparam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		donebtnparam.setMargins(8, 20, 0, 0);
		donebtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				GlobalFunction.playSound(TandCScene.this, R.raw.sound_btn_clicked);
				finish();
			}
		});
		
		ScrollView textscroll = new ScrollView(this);
		textscroll.setVerticalScrollBarEnabled(true);
		LayoutParams textscrollparam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Top margin is 30% of screen height: on a 1920 px tall screen, 1920*3/10 = 576 px.
		textscrollparam.setMargins(25, screen.heightPixels*3/10, 25, 25);
		
		TextView tnctext = new TextView(this);
		tnctext.setText(GlobalFunction.readTxt(this, "termcondition.txt"));
		tnctext.setTextColor(Color.BLACK);
		tnctext.setTextSize(15f);
		LayoutParams tnctextparam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tnctextparam.addRule(RelativeLayout.CENTER_IN_PARENT);
		textscroll.addView(tnctext, tnctextparam);
		
		// Neither view has a positioning rule, so each sits at the parent's top-left, offset only
		// by its own margins.
		rLayout.addView(donebtn, donebtnparam);
		rLayout.addView(textscroll, textscrollparam);
	}

}
