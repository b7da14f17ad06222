/*
 * Wraps the SharedPreferences file TTCloudPrefs, which stores ids, a registration key, a JSON
 * array of messages and the last recorded app version. Each setter writes one key and commits
 * synchronously. The message methods read the whole array, change it and write it back, and the
 * version methods compare the stored versionCode with the installed one. getDeviceUniqueKey is
 * computed from the device each call and is not stored.
 */
package cz.seltevex.sluzby.core.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TTCloudPrefs {
	
	public static final String FILENAME = "TTCloudPrefs";

	public static final String PREF_TT_USERID = "ttUserId"; // Long
	public static final String PREF_TT_DEVICEID = "ttDeviceId"; // Long
	public static final String PREF_TT_PUSHID = "ttPushId"; // Long
	public static final String PREF_GCM_REGKEY = "gcmRegKey"; // String

	public static final String PREF_MSG_COUNTER = "msgCounter";
	public static final String PREF_MESSAGES = "messages"; // JSONArray
	public static final String PREF_APPVERSION = "appVersion"; // Int

	private Context _context;
	private SharedPreferences _prefs;

	public TTCloudPrefs(Context c) {
		_context = c;
		// MODE_MULTI_PROCESS asks for writes made by other processes to be picked up when the file
		// is reloaded.
		_prefs = c.getSharedPreferences(TTCloudPrefs.FILENAME,
				Context.MODE_MULTI_PROCESS);
	}

	public void setUserId(long userId) {
		SharedPreferences.Editor editor = _prefs.edit();
		editor.putLong(PREF_TT_USERID, userId);
		// commit writes synchronously, so a read that follows sees the new value.
		editor.commit();
	}

	public Long getUserId() {
		// Returns 0 when the id was never set, so the boxed Long is not null.
		return _prefs.getLong(PREF_TT_USERID, 0);
	}

	public void setDeviceId(long deviceId) {
		SharedPreferences.Editor editor = _prefs.edit();
		editor.putLong(PREF_TT_DEVICEID, deviceId);
		editor.commit();
	}

	public Long getDeviceId() {
		return _prefs.getLong(PREF_TT_DEVICEID, 0);
	}
	
	public void setPushId(long regId) {
		SharedPreferences.Editor editor = _prefs.edit();
		editor.putLong(PREF_TT_PUSHID, regId);
		editor.commit();
	}
	
	public Long getPushId() {
		return _prefs.getLong(PREF_TT_PUSHID, 0);
	}

	public void setGcmRegKey(String regKey) {
		SharedPreferences.Editor editor = _prefs.edit();
		editor.putString(PREF_GCM_REGKEY, regKey);
		editor.commit();
	}
	
	public String getGcmRegKey() {
		return _prefs.getString(PREF_GCM_REGKEY, "");
	}
	
	// kompletní update
	public void setMessages(JSONArray json) {
		SharedPreferences.Editor editor = _prefs.edit();
		editor.putString(PREF_MESSAGES, json.toString());
		editor.commit();
	}
	
	public JSONArray getMessages() {
		try {
			// An empty stored string, which is both the default and what clearMessages writes,
			// fails to parse; the catch then returns an empty array.
			String jsonString = _prefs.getString(PREF_MESSAGES, "");
			return new JSONArray(jsonString);
		} catch (JSONException e) {
			return new JSONArray();
		} 
	}
	
	// vymazat všechny zprávy (nezávisle na indexech)
	public void clearMessages() {
		SharedPreferences.Editor editor = _prefs.edit();
		// Stores an empty string rather than removing the key; getMessages turns it into an empty
		// array.
		editor.putString(PREF_MESSAGES, "");
		editor.commit();
	}

	// vrací id vložené položky
	public int addMessage(JSONObject message) {
		JSONArray messages = getMessages();
		messages.put(message);
		setMessages(messages);
		// The returned id is only an array index: after adding A (0) and B (1) and removing 0, B
		// becomes 0.
		return messages.length() - 1;
	}
	
	/**
	 * An id outside the array copies every message and rewrites the same array.
	 */
	public void removeMessage(int id /* array index, indexování od nuly */) {
		JSONArray messages = getMessages();
		JSONArray messages_removed = new JSONArray();
		for (int i = 0; i < messages.length() ; i++) {
			if(i == id) {
				continue;
			} 
			try {
				messages_removed.put(messages.get(i));
			} catch (JSONException e) { }
		}
		setMessages(messages_removed);
	}

	/**
	 * Reads the installed versionCode; a missing own package is turned into a RuntimeException.
	 */
	public Integer getAppVersion() {
		try {
			PackageInfo packageInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	public String getAppVersionName() {
		try {
			PackageInfo packageInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	public void setAppVersion() {
		SharedPreferences.Editor editor = _prefs.edit();
		editor.putInt(PREF_APPVERSION, getAppVersion());
		editor.commit();
	}

	public Boolean checkAppVersion() {
		int version = _prefs.getInt(PREF_APPVERSION, 0);
		int currentversion = getAppVersion();
		// With nothing stored the default 0 is compared, so this returns false until setAppVersion
		// has recorded the current versionCode, and false again after the versionCode changes.
		return version == currentversion;
	}
	
	/**
	 * Tries Build.SERIAL, then ANDROID_ID, then the telephony device id, moving on whenever one is
	 * null or empty; if all are empty, a random UUID is generated on that call.
	 */
	public String getDeviceUniqueKey() {
		String deviceKey = android.os.Build.SERIAL;
		if (deviceKey == null || deviceKey.isEmpty()) {
			deviceKey = android.provider.Settings.Secure.getString(_context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			if (deviceKey == null || deviceKey.isEmpty()) {
				TelephonyManager telephonyMngr = (TelephonyManager)_context.getSystemService(Context.TELEPHONY_SERVICE);
				deviceKey = telephonyMngr.getDeviceId();
				if (deviceKey == null || deviceKey.isEmpty()) {
					deviceKey = UUID.randomUUID().toString();
				}
			}
		}
		return deviceKey;
	}
	
}
