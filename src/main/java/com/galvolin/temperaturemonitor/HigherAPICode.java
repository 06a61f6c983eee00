package com.galvolin.temperaturemonitor;

import android.annotation.SuppressLint;
import android.view.View;

/**
 * Platform calls that need a higher API level than the rest of the app (View ids: API 17).
 */
public class HigherAPICode {
	@SuppressLint("NewApi")
	public static int generateViewId() {
		return View.generateViewId();
	}
}
