/*
 * Wraps a single private SharedPreferences file: getters return the given default when a key is
 * absent, and each save or remove applies one edit in the background.
 */
package com.belroto.core.dblib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value store, kept in one SharedPreferences file, so every instance sees the same
 * values.
 */
public class LocalStorage {

	private static final String NAME = "belroto_local_storage";

	private SharedPreferences preferences;

	public LocalStorage(Context context) {
		// Application context, so the preferences do not hold the Activity that built this.
		preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A key saved with another type makes the matching getter throw ClassCastException.
	 */
	public String getString(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public int getInt(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	public void save(String key, String value) {
		// apply updates memory at once and writes to disk later, so a read right after sees the
		// new value.
		preferences.edit().putString(key, value).apply();
	}

	public void save(String key, int value) {
		preferences.edit().putInt(key, value).apply();
	}

	public void save(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}

	public void remove(String key) {
		preferences.edit().remove(key).apply();
	}
}
