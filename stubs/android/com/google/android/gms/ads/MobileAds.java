// Stand-in for Google's ads SDK entry point, which no registry here serves. Initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
	public static void initialize(Context context, String applicationCode) {
	}
}
