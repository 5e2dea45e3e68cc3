package com.example.SailingEducation;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * 锁屏服务: while it runs, each time the screen goes off it checks setup slot 3
 * (lock-screen mode); when it is "1" it starts TopnullActivity, which brings the app back to
 * the front and closes itself.
 */
public class Lockscreen extends Service {

	private final BroadcastReceiver screenoff = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (setup.getsetupinfo(setup.lockscreen).equals("1")) {
				Intent it = new Intent(context, TopnullActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(it);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(screenoff, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(screenoff);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
