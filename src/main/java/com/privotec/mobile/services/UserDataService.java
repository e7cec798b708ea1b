/*
 * Loads every stored preference into a string map on construction, serves reads and writes from
 * that map, and writes the whole map back only when save is called. All three methods synchronize
 * on the instance, so a save never sees a half-done put.
 */
package com.privotec.mobile.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.Map;

/** The player's data: kept in memory, written to SharedPreferences on save. */
@Singleton
public class UserDataService {
	private final SharedPreferences mPreferences;
	private final Map<String, String> mValues = new HashMap<String, String>();

	@Inject
	public UserDataService(Context context) {
		mPreferences = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
		for (Map.Entry<String, ?> entry : mPreferences.getAll().entrySet()) {
			// Values that are not strings become text, so a stored int 3 or boolean true comes
			// back as "3" and "true", and save writes them back as strings.
			mValues.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
	}

	public synchronized String get(String key) {
		return mValues.get(key);
	}

	public synchronized void put(String key, String value) {
		mValues.put(key, value);
	}

	public synchronized void save() {
		SharedPreferences.Editor editor = mPreferences.edit();
		for (Map.Entry<String, String> entry : mValues.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.commit();
	}
}
