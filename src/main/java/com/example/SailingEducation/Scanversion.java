/*
 * Asks the server whether a newer app version exists and reports the result through one static
 * callback with an integer code: 1 means newer (with the version string), 2 up to date, 3 an
 * update is already running, 4 a check is already running, -1 no network or an unusable answer.
 * The StaticValue scanversioning flag keeps checks from overlapping: it is set before the request
 * and cleared by the success and failure handlers or by cancelscan. setback must be called before
 * scanappversion, otherwise the check silently does nothing. When a newer version is found, the
 * download path, text, message and version code are stored in StaticValue for the update screens
 * to read.
 */
package com.example.SailingEducation;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class Scanversion {
	public interface MyInterface {
		void scanversionback(int type, String version);
	}

	/**
	 * Static, so every Scanversion instance shares the last callback passed to setback.
	 */
	private static MyInterface myInterface;
	/**
	 * Kept so cancelscan can stop the request that is in flight.
	 */
	private httpjson jsontask = null;

	public void setback(MyInterface callback) {
		myInterface = callback;
	}

	public void scanappversion(Activity thisapp) {
		if (myInterface == null)
			return;
		if (StaticValue.getupdating()) {
			myInterface.scanversionback(3,null);// 更新中
			return;
		}
		if (StaticValue.getscanversioning()) {
			myInterface.scanversionback(4,null);// 取得中
			return;
		}
		int networktype = globalClass.Scannetword(thisapp);
		if (networktype < 0) {
			myInterface.scanversionback(-1,null);// err
			return;
		}
		// Set before the request starts, so a second call answers 4 until a handler below or
		// cancelscan clears it.
		StaticValue.setupscanversioning(true);
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("0-action", "scanversion");
		params.put("0-DeviceSystem", "android");
		params.put("0-Tag", "SailingEducation");
		jsontask = new httpjson(thisapp.getString(R.string.app_url));
		jsontask.setTaskHandler(new httpjson.HttpTaskHandler() {

			@Override
			public void taskSuccessful(ArrayList<String[]> jsonlist, String Msg) {
				boolean answered = false;
				try {
					if (jsonlist.size() > 0) {
						if (jsonlist.get(0)[0].equals("Y")) {
							String newappversion = jsonlist.get(0)[1];
							StaticValue.setnewversion(newappversion);
							String yourversion = StaticValue.getversion();
							// Both strings are compared as floats, e.g. "1.9" against "1.10"
							// becomes 1.9 > 1.1, which reports newer; a string that does not parse
							// throws, and the catch below leads to -1.
							if (Float.valueOf(newappversion) > Float
									.valueOf(yourversion)) {
								// 提示更新
								StaticValue.setupdatefilepath(jsonlist.get(0)[2]);
								StaticValue.setupdatetxt(jsonlist.get(0)[3]);
								StaticValue.setupautoupdatemessage(jsonlist.get(0)[9]);
								StaticValue.setversioncode(jsonlist.get(0)[10]);
								myInterface.scanversionback(1,newappversion);
							} else {
								myInterface.scanversionback(2,null);
							}
							answered = true;// 1 or 2 is sent, so an error below sends no -1 after it
							// The four settings are saved only when the MD5 of the salted fields
							// 4-6 equals field 7; on a mismatch nothing is saved and the caller
							// keeps the 1 or 2 it already got.
							String pass = "SALT_PREFIX_PLACEHOLDER";
							pass += jsonlist.get(0)[4] + jsonlist.get(0)[5]
									+ jsonlist.get(0)[6];
							pass += "SALT_SUFFIX_PLACEHOLDER";
							String md5pass = globalClass.stringtoMD5(pass);
							if (md5pass.equals(jsonlist.get(0)[7])) {
								// 校验通过后保存设置信息
								setup.savesetupinfo(jsonlist.get(0)[4], 6);
								setup.savesetupinfo(jsonlist.get(0)[5], 7);
								setup.savesetupinfo(jsonlist.get(0)[6], 8);
								setup.savesetupinfo(jsonlist.get(0)[8], 9);
							}
							// The finally block still runs on this return, so the flag is cleared
							// and the -1 line below is skipped.
							return;
						}
					}
				} catch (Exception e) {
				} finally {
					StaticValue.setupscanversioning(false);
				}
				// Reached for an empty list, a first field other than "Y", or an exception thrown
				// before 1 or 2 was sent.
				if (!answered)
					myInterface.scanversionback(-1,null);
			}

			@Override
			public void taskFailed(String Msg) {
				myInterface.scanversionback(-1,null);
				StaticValue.setupscanversioning(false);
			}

		});
		jsontask.setparam(params);
		jsontask.execute("updateprogram.php");
	}

	/**
	 * Clears the flag here so that a new check can start after cancelling; if no request was ever
	 * made, nothing changes.
	 */
	public void cancelscan() {
		try {
			if (jsontask != null) {
				jsontask.cancel(true);
				StaticValue.setupscanversioning(false);
			}
		} catch (Exception e) {
		}
	}

}
