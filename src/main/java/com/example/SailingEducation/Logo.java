package com.example.SailingEducation;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

/**
 * 启动画面: shows the app's logo and name for a moment, then closes by itself.
 * Started by MainActivity (request 3, extras adname/appid/postid, which may be empty) and by
 * Agree (request 1). It sets no result code, so the caller gets RESULT_CANCELED.
 */
public class Logo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_logo);
		new Handler().postDelayed(new Runnable() {// 2秒后关闭
			@Override
			public void run() {
				finish();
			};
		}, 2000);
	}
}
