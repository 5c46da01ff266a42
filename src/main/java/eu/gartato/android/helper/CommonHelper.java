/*
 * Keeps app-wide settings as mutable statics and wraps one private SharedPreferences file, so
 * every typed getter and setter below reads and writes the same key space and only the key tells
 * values apart. The paths and URLs are concatenated once, when the class loads, so code that
 * changes the storage root or serverUrl has to rebuild the derived values itself. It also lists
 * leftover mp3 files, releases a screen's drawables and shows the network problem dialog.
 */
package eu.gartato.android.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import eu.gartato.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings, paths and the preference store shared by all screens. Every preference lives in one
 * store, so a key written by one method can be read by another.
 */
public class CommonHelper {
	public static String sharedPreferencePrefix = "fearless_";
	public static String nameSpace = "Gartato";
	public static String app_Name = "Fearless";
	public static String mediaFolder = "media";
	public static String folderName = "fearless_";
	public static String lang_code = "en";
	/**
	 * DownloadAudioFile writes tracks into this folder and DatabaseHelper checks files in it; the
	 * value ends in "/" so that a file name is simply appended.
	 */
	public static String basePath = Environment.getExternalStorageDirectory() + "/" + mediaFolder + "/" + folderName
			+ lang_code + "/audioFile/";
	public static String oldAppDataPath = Environment.getExternalStorageDirectory() + "/media/gartatoFiles/";

	// The backend: every address the program calls starts here.
	public static String serverUrl = "http://localhost:8089/";
	/**
	 * These are built from serverUrl at class load, so assigning serverUrl later leaves them
	 * pointing at the old address.
	 */
	public static String voiceJsonUrl = serverUrl + "catalogue.json";
	public static String sendReviewUrl = serverUrl + "review.html";
	public static String moreAppsUrl = serverUrl + "moreapps.html";
	public static String facebookBookUrl = serverUrl + "book.html";
	public static String FB_APP_ID = "100000000000000";
	public static String mc_api_key = "local-us1";
	public static String mc_list_id = "fearless";

	public static boolean airPlaneMode = false;
	public static Context contex;
	public static int volumeScreenRequestCode = 1000;
	public static int homePageRequestCode = 3000;
	/** The catalogue JSON, null until HynosisApplication.downloadJson has fetched it. */
	public static String voiceJson = null;
	public static boolean checkDownloadStatusFearless = false;

	/**
	 * Every accessor goes through this one file, named from the prefix plus "preferences". The
	 * preference files that other screens open by their own names are separate stores.
	 */
	private SharedPreferences store(Context context) {
		return context.getSharedPreferences(sharedPreferencePrefix + "preferences", Context.MODE_PRIVATE);
	}

	/**
	 * An unset key answers "NA", not null.
	 */
	public String getFromSharedPreference(Context context, String key) {
		return store(context).getString(key, "NA");
	}

	public void storeIntoSharedPreference(Context context, String key, String value) {
		// commit writes synchronously, so the value is stored before the call returns; its boolean
		// result is ignored.
		store(context).edit().putString(key, value).commit();
	}

	public void storeIntoSharedPreference(Context context, String key, boolean value) {
		store(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * Reading a key that was stored with another type throws ClassCastException, so each key must
	 * keep one type across all these methods.
	 */
	public boolean getPreferenceVal(Context context, String key) {
		return store(context).getBoolean(key, false);
	}

	/**
	 * The current, mood and backup wrappers all reach the same string keys, so only the key
	 * decides what is read or written, not which wrapper is called.
	 */
	public String getCurrentAudioFromSharedPreference(Context context, String key) {
		return getFromSharedPreference(context, key);
	}

	public void storeCurrentAudioOnSharedPreference(Context context, String key, String value) {
		storeIntoSharedPreference(context, key, value);
	}

	public String getMoodAudioFromSharedPreference(Context context, String key) {
		return getFromSharedPreference(context, key);
	}

	public void storeMoodAudioOnSharedPreference(Context context, String key, String value) {
		storeIntoSharedPreference(context, key, value);
	}

	public String getOldAppBackUpPreferenceVal(Context context, String key) {
		return getFromSharedPreference(context, key);
	}

	public void storeOldAppBackUpIntoSharedPreference(Context context, String key, String value) {
		storeIntoSharedPreference(context, key, value);
	}

	/**
	 * An unset volume reads as 0; the mood variants delegate here and share the same float keys.
	 */
	public float getMainVolumeStatusFromSharedPreference(Context context, String key) {
		return store(context).getFloat(key, 0);
	}

	public void storeMainVolumeStatusOnSharedPreference(Context context, String key, float value) {
		store(context).edit().putFloat(key, value).commit();
	}

	public float getMoodVolumeStatusFromSharedPreference(Context context, String key) {
		return getMainVolumeStatusFromSharedPreference(context, key);
	}

	public void storeMoodVolumeStatusOnSharedPreference(Context context, String key, float value) {
		storeMainVolumeStatusOnSharedPreference(context, key, value);
	}

	/**
	 * A count that was never stored reads as 0.
	 */
	public int getReviewCountFromSharedPreference(Context context, String key) {
		return store(context).getInt(key, 0);
	}

	public void storeReviewCountOnSharedPreference(Context context, String key, int value) {
		store(context).edit().putInt(key, value).commit();
	}

	public boolean isExternalStorageWritable() {
		// Only a read-write mount counts; a read-only mount gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The mp3 file names that an older install left in oldAppDataPath. */
	public List<String> getMp3FileFromSdcard() {
		List<String> mp3List = new ArrayList<String>();
		// list answers null when the folder is missing or unreadable, and that yields an empty
		// list. Only bare names are returned, so callers prepend oldAppDataPath; the suffix test
		// ignores case, so "A.MP3" is included.
		String[] names = new File(oldAppDataPath).list();
		if (names != null) {
			for (String name : names) {
				if (name.toLowerCase().endsWith(".mp3"))
					mp3List.add(name);
			}
		}
		return mp3List;
	}

	/** Lets go of the drawables of a screen's views so they can be collected. */
	public void unbindDrawables(View view) {
		if (view == null)
			return;
		// Clearing the callback detaches the background drawable from this view.
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);
		// AdapterView refuses removeAllViews with UnsupportedOperationException, so its children
		// are left in place; other groups have their children unbound before the group is emptied.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				unbindDrawables(group.getChildAt(i));
			group.removeAllViews();
		}
	}

	/**
	 * context is not used; the tooltip view is only hidden.
	 */
	public void hideToolTipOverlayView(Context context, View toolTip) {
		toolTip.setVisibility(View.GONE);
	}

	/** The network problem dialog. */
	public void showDialog(Context context) {
		// OK has no listener, so pressing it only dismisses the dialog.
		new AlertDialog.Builder(context).setMessage(context.getString(R.string.network_problem))
				.setPositiveButton(context.getString(R.string.ok), null).show();
	}

	public boolean isValidEmail(String email) {
		// null is rejected before the pattern is tried.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
