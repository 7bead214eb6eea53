/*
 * Offers two PIN code links: one opens NewPinCodeActivity to set a PIN, the other
 * ResetPinWithSQ1Activity for a forgotten PIN. onCreate records the screen size and loads the
 * font. init then finds the views and attaches one shared click listener, and setLayoutParams
 * sizes them as fractions of the screen width. There is no menu and no data loading here.
 */
package com.brarirel.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarirel.service.WS;

public class PinCodeActivity extends Activity {

	Activity activity;
	
	RelativeLayout rlHeader, rlFlipper;
	
	/**
	 * Screen height and width in pixels set in onCreate; static, so they hold the values of the
	 * most recently created instance.
	 */
	public static int h, w;
	
	TextView txtWantPinCode, txtForgotPinCode;
	Typeface font;
	
	WS ws;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.pin_code);
	    
		activity = this;
		
		Display display = getWindowManager().getDefaultDisplay(); 
		h = display.getHeight();
		w = display.getWidth();
		  
		// The font has to be loaded before init applies it to the two links.
		font = Typeface.createFromAsset(getAssets(), "Aller.ttf");
		  
		// init fills the view fields that setLayoutParams then sizes, so this order is required.
		init();
		setLayoutParams();
	}
	
	public void init(){
		
		rlHeader = (RelativeLayout)findViewById(R.id.rlHeader);
		
		rlFlipper = (RelativeLayout)findViewById(R.id.rlFlipper);
		
		txtWantPinCode = (TextView)findViewById(R.id.txtWantPinCode);
		txtWantPinCode.setTypeface(font);
		txtWantPinCode.setOnClickListener(listener);
		
		txtForgotPinCode = (TextView)findViewById(R.id.txtForgotPinCode);
		txtForgotPinCode.setTypeface(font);
		txtForgotPinCode.setOnClickListener(listener);
	}
	
	public void setLayoutParams(){
		LayoutParams lpRlHeader = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lpRlHeader.height = h*82/960;
		rlHeader.setLayoutParams(lpRlHeader);
		
		RelativeLayout.LayoutParams lpFlipper = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpFlipper.height = w*260/640;
		rlFlipper.setLayoutParams(lpFlipper);
		LayoutParams lpFlipper2 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lpFlipper2.height = w*260/640;
		// This second call replaces the RelativeLayout params just set, so these LinearLayout
		// params of the same height are the ones kept.
		rlFlipper.setLayoutParams(lpFlipper2);
		
		LayoutParams lpTxtWantPinCode = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lpTxtWantPinCode.width = w*534/640;
		// For w = 720 the first link sits 720*70/640 = 78 px down and gets 90 px of right padding.
		lpTxtWantPinCode.topMargin = w*70/640;
		lpTxtWantPinCode.leftMargin = w*52/640;
		txtWantPinCode.setLayoutParams(lpTxtWantPinCode);
		txtWantPinCode.setPadding(0,0,w*80/640,0);
		
		LayoutParams lpTxtForgotPinCode = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lpTxtForgotPinCode.width = w*534/640;
		// A fixed 10 px gap below the first link, not scaled with the screen.
		lpTxtForgotPinCode.topMargin = 10;
		lpTxtForgotPinCode.leftMargin = w*52/640;
		txtForgotPinCode.setLayoutParams(lpTxtForgotPinCode);
		txtForgotPinCode.setPadding(0,0,w*80/640,0);
	}
	
	OnClickListener listener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// Both links share this listener and are told apart by view id; each starts its screen
			// with a slide from the right.
			switch(v.getId()){
				case R.id.txtWantPinCode:
					startActivity(new Intent(getApplicationContext(), NewPinCodeActivity.class));
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				break;

				case R.id.txtForgotPinCode:
					startActivity(new Intent(getApplicationContext(), ResetPinWithSQ1Activity.class));
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				break;
			}
		}
	};
}
