// Stand-in for the statistics SDK's StatService: that service is not rebuilt here, so start
// does nothing and lets the app's code run.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
	public static void start(Context context) {
	}
}
