// Stand-in for the ad SDK's holder: ads are not rebuilt here, so init does nothing and lets the
// app's code run.
package com.example.SailingEducation;

import android.content.Context;

public class TTAdManagerHolder {
	public static void init(Context context) {
	}
}
