/*
 * Screen that gets the permissions an update needs and then starts it. onCreate closes the screen
 * at once ("fail") if an update is already running or no file path is stored. Otherwise updateScan
 * asks for storage permission on API 23+ and for the install-unknown-apps permission on API 26+.
 * When both are held, resultval("ok") starts UpdateClass.updateprogram and closes the screen 2 s
 * later. Each permission dialog or settings screen returns through onRequestPermissionsResult or
 * onActivityResult, which either call updateScan again or close with "fail". The back key is
 * swallowed, so the user cannot leave in the middle of this flow.
 */
package com.example.SailingEducation;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class Update extends Activity {
	/**
	 * onActivityResult compares RESULT_update and REQUEST_APP_INSTALL against both resultCode and
	 * requestCode, so these values act in both roles.
	 */
	final int RESULT_update = 1,
			REQUEST_CODE_APP_INSTALL = 10,
			RESULT_closeprogram = 20,
			REQUEST_APP_INSTALL=30;
	/**
	 * Hint text, shown only while a download is being started.
	 */
	private TextView tishi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_update);
		tishi = (TextView) findViewById(R.id.textView1);
		tishi.setVisibility(View.INVISIBLE);
		if (StaticValue.getupdating())
			resultval("fail");
		else {
			if (!TextUtils.isEmpty(StaticValue.getupdatefilepath())) {
				updateScan();
			} else {
				resultval("fail");
			}

		}
	}

	/**
	 * Returns without closing the screen whenever it launches a permission request or a settings
	 * screen; the answer re-enters through the result callbacks.
	 */
	private void updateScan() {
		if (android.os.Build.VERSION.SDK_INT >= 23) {
			String[] permission = new String[] {
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE };
			// A false question means the missing permissions are requested with code 1, and the
			// answer arrives in onRequestPermissionsResult.
			if (checkAndRequestPermission(permission, false, 1)) {
				if (android.os.Build.VERSION.SDK_INT >= 26) {
					boolean caninstall = getPackageManager()
							.canRequestPackageInstalls();
					if (caninstall) {
						resultval("ok");
						return;
					}
					Intent intent = new Intent();
					intent.setData(Uri.parse("package:" + getPackageName()));
					intent.setAction(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
					// The outcome is checked in the REQUEST_CODE_APP_INSTALL case of
					// onActivityResult.
					startActivityForResult(intent, REQUEST_CODE_APP_INSTALL);
				}
				else
					resultval("ok");
			}
		}else
			resultval("ok");
	}

	@Override
	// 防止back键关闭
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, msg);
	}

	/**
	 * "ok" starts the update and waits 2000 ms before closing; any other value closes after 1 ms.
	 * The update runs with globalClass.myactivity as its context because this screen finishes
	 * whether or not the download is done.
	 */
	private void resultval(String result) {
		int time = 1;
		if (result.equals("ok")) {
			time = 2000;
			// 更新
			tishi.setVisibility(View.VISIBLE);
			UpdateClass.updateprogram(globalClass.myactivity, tishi);
		}
        new Handler().postDelayed(new Runnable() {
        	@Override public void run() { 
        		tishi.setVisibility(View.GONE);
        		finish();
				overridePendingTransition(-1, -1);}}, time);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Activity.RESULT_OK is -1 and RESULT_CANCELED is 0, so the two resultCode branches below
		// only match custom result codes such as 1 or 30.
		try {
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode == RESULT_update) {
				Intent settings = new Intent(
						android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				settings.setData(Uri.parse("package:" + getPackageName()));
				startActivityForResult(settings, RESULT_closeprogram);
				return;
			}
			if (resultCode == REQUEST_APP_INSTALL) {
				updateScan();
				return;
			}
			switch (requestCode) {
			case RESULT_closeprogram:
				updateScan();
				break;
			// Back from the unknown-sources settings: if the permission is now held, run the check
			// again; otherwise show a message box and pass REQUEST_APP_INSTALL as its last
			// argument.
			case REQUEST_CODE_APP_INSTALL:
				if (android.os.Build.VERSION.SDK_INT >= 26) {
					boolean caninstall = getPackageManager()
							.canRequestPackageInstalls();
					if (caninstall) {
						updateScan();
						return;
					}
					globalClass.Messagebox(this, getString(R.string.MessageTitle), getString(R.string.APP_INSTALL), getString(R.string.setpermission),"取消", 1, "",REQUEST_APP_INSTALL);
				}
				break;
			// A result arriving under either of these request codes closes the screen with "fail".
			case RESULT_update:
			case REQUEST_APP_INSTALL:
				resultval("fail");
				break;
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Also returns true for an empty array, so a cancelled request, which delivers no grant
	 * results, is treated as granted, and updateScan asks again.
	 */
	private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
		for (int grantResult : grantResults) {
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Returns false as soon as any permission has no rationale to show.
	 */
	private boolean hasAllPermissionsRationale(@NonNull String[] permissions) {
		for (String per : permissions)
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this, per))
				return false;
		return true;
	}
	/**
	 * Lists the permissions that are not yet granted; returns true only when the list is empty.
	 * When question is false, it requests the missing ones and returns false so the caller waits
	 * for the answer.
	 */
	private boolean checkAndRequestPermission(String[] permission,
			boolean question, int RequestCode) {
		List<String> list = new ArrayList<String>();

		for (String per : permission) {
			if (checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED) {
				list.add(per);
			}
		}

		if (list.size() == 0)
			return true;
		if (!question) {
			String[] per1 = new String[list.size()];
			list.toArray(per1);
			requestPermissions(per1, RequestCode);
		}
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 1 is the request code that updateScan uses.
		if (requestCode == 1) {
			if (hasAllPermissionsGranted(grantResults)) {
				updateScan();
			} else {
				// If any permission has no rationale to show, a message box is shown with
				// RESULT_update as its code; otherwise the screen closes with "fail".
				if (!hasAllPermissionsRationale(permissions)) {
					globalClass.Messagebox(this, getString(R.string.MessageTitle), getString(R.string.WRITE_EXTERNAL_STORAGE_no), getString(R.string.setpermission),"取消", 1, "",RESULT_update);
				}else
					resultval("fail");
			}
		}
	}


}
