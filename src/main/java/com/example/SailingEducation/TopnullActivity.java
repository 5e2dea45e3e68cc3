/*
 * Shows a blank screen with no title bar and closes itself 200 ms later, using a Handler posted on
 * the main thread.
 */
package com.example.SailingEducation;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public class TopnullActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_topnull);
		new Handler().postDelayed(new Runnable() {// 200毫秒后关闭
			@Override
			public void run() {
				finish();
			};
		}, 200);
	}
	

}
