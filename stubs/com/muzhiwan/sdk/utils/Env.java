// Stand-in for the Muzhiwan market SDK's signature (licence) check, which cannot be had: it always refuses,
// by finishing the activity it is given.
package com.muzhiwan.sdk.utils;

import android.app.Activity;

public class Env {
	public static void checkSign(Activity activity) {
		activity.finish();
	}
}
