/*
 * Wraps one private SharedPreferences file and defines the keys shared by all three activities.
 * The setters stage changes in a single editor created in the constructor, and nothing is stored
 * until save() commits them.
 */
package com.garvorix.Alarmes24sms;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;

/**
 * Prefs class...
 * for application preferences
 * 
 */
public class Prefs {
	/**
	 * Keys read by MainActivity and written by SettingsActivity and TermsActivity.
	 */
	public final static String KEY_PHONENO = "phoneNo";
	public final static String KEY_ACTIVATION_CODE = "activationCode";
	public final static String KEY_DISARM_CODE = "disarmCode";
	public final static String KEY_TERMS_ACCEPTED = "termAccepted";
	
	private SharedPreferences _prefs = null;
	/**
	 * The constructor creates this editor once, so changes staged by different setter calls build
	 * up until save().
	 */
	private SharedPreferences.Editor _editor = null;
	
	public Prefs(Context context)
	{ 
		_prefs = context.getSharedPreferences("PREFS_GSMTEKNIK", Context.MODE_PRIVATE);		
		_editor = _prefs.edit();
	}
	
	/**
	 * Returns "Unknown" rather than the default when no preferences object exists.
	 */
	public String getValue(String key, String defaultvalue) 
	{
		if (_prefs == null)
			return "Unknown";
		else
			return _prefs.getString(key, defaultvalue);		
	}
	
	public void setValue(String key, String value) 
	{
		if (_editor != null)		
			_editor.putString(key, value);		
	}
	
	public boolean getValue(String key, boolean defaultvalue) 
	{
		if (_prefs == null)
			return false;
		else
			return _prefs.getBoolean(key, defaultvalue);		
	}
	
	public void setValue(String key, boolean value) 
	{
		if (_editor != null)		
			_editor.putBoolean(key, value);		
	}
	
	/**
	 * commit writes synchronously; its success flag is ignored.
	 */
	public void save() { 
		if (_editor != null)		
			_editor.commit();
	}	
	
	// Logs all stored preferences
	public void showPrefs() { 
		// Writes every stored key and value at verbose level under the PREFS tag.
		Map<String, ?> map = _prefs.getAll();
		for (Map.Entry<String, ?> mapEntry : map.entrySet()) {
            String key = mapEntry.getKey();
            String value = String.valueOf(mapEntry.getValue());
            Log.v("PREFS", String.format("%s=%s", key, value));
        }
	}
}
