/*
 * Wraps the private mc_share preferences file to store an int platType; each getInstance builds a
 * new wrapper over the same file, and reads give 0 until a value is set.
 */
package com.mobcent.share.db;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareSharedPreferencesDB {
	private final SharedPreferences preferences;

	private ShareSharedPreferencesDB(Context context) {
		preferences = context.getSharedPreferences("mc_share", Context.MODE_PRIVATE);
	}

	public static ShareSharedPreferencesDB getInstance(Context context) {
		return new ShareSharedPreferencesDB(context);
	}

	public int getPlatType() {
		return preferences.getInt("platType", 0);
	}

	public void setPlatType(int platType) {
		preferences.edit().putInt("platType", platType).apply();
	}
}
