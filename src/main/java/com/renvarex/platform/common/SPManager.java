/*
 * Stores and reads login-related string and boolean values in one private SharedPreferences file
 * named "swiLoginUsers", opened again from the given Context on every call. Writers use commit(),
 * so each value is written before the call returns, and clearLoginUser wipes every key in that
 * file.
 */
package com.renvarex.platform.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SPManager {
	// SP
	public static void setLoginUser(Context c,String Key, String value) {
	    
		SharedPreferences mSp = c.getSharedPreferences("swiLoginUsers", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = mSp.edit();
		ed.putString(Key, value);
		ed.commit();
		
	}
	
	public static void setLoginUserBoolean(Context c,String Key, Boolean value) {
	    
		SharedPreferences mSp = c.getSharedPreferences("swiLoginUsers",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = mSp.edit();
		ed.putBoolean(Key, value);
		ed.commit();
		
	}
	
	public static String getLoginUser(Context c,String Key) {
	    
		SharedPreferences mSp = c.getSharedPreferences("swiLoginUsers",
				Context.MODE_PRIVATE);
		// A missing key yields an empty string, so a caller cannot tell an absent value from one
		// stored as empty.
		String value = mSp.getString(Key, "");
		
		return value;
	}
	
	public static Boolean getLoginUserBoolean(Context c,String Key) {
	    
		SharedPreferences mSp = c.getSharedPreferences("swiLoginUsers",
				Context.MODE_PRIVATE);
		// A missing key yields false, the same as a stored false.
		Boolean value = mSp.getBoolean(Key, false);
		
		return value;
	}
	
	public static SharedPreferences getLoginUserPref(Context c) {
	    
		SharedPreferences mSp = c.getSharedPreferences("swiLoginUsers",
				Context.MODE_PRIVATE);
		return mSp;
	}
	
	public static void clearLoginUser(Context c) {
	    
		SharedPreferences mSp = c.getSharedPreferences("swiLoginUsers",Context.MODE_PRIVATE);
		// clear() and commit() on one editor remove every key at once, including those written by
		// both setters.
		mSp.edit().clear().commit();
	}
}
