/*
 * Holds the content provider URIs and typed reads of user preferences from the default
 * SharedPreferences. Numeric settings are stored as strings and parsed with Integer.parseInt, so a
 * non-numeric stored value throws NumberFormatException. Absent keys fall back to the string
 * default given in each call. Some getters take a Context, while others use the application
 * context from App.
 */
package com.obvivik.newsrucoil;

import android.content.Context;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import il.co.newsru.classic.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class Settings {
	/**
	 * All these URIs share one authority and differ only in the path segment. NewsStore appends an
	 * id to several of them with ContentUris.withAppendedId.
	 */
	static final Uri catListUri = Uri
			.parse("content://com.obvivik.providers.Newsru/catlist");
	static final Uri artListUri = Uri
			.parse("content://com.obvivik.providers.Newsru/artlist");
	static final Uri artListUrlUri = Uri
			.parse("content://com.obvivik.providers.Newsru/artlisturl");
	static final Uri myQueryUri = Uri
			.parse("content://com.obvivik.providers.Newsru/myquery");
	static final Uri lastIdUri = Uri
			.parse("content://com.obvivik.providers.Newsru/lastid");
	static final Uri allItemUri = Uri
			.parse("content://com.obvivik.providers.Newsru/allitem");
	static final Uri fullArtUri = Uri
			.parse("content://com.obvivik.providers.Newsru/fullart");
	static final Uri configUri = Uri
			.parse("content://com.obvivik.providers.Newsru/config");

	/**
	 * Get preference value of auto rotate.
	 */
	public static int getAutoRotate(Context context) {
		//noinspection deprecation
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
				context).getString("autopovorot", "2"));
	}

	/**
	 * The stored text is returned without parsing, or the fixed default string when the key is
	 * unset.
	 */
	public static String getDefaultCity() {
		//noinspection deprecation
		return PreferenceManager
				.getDefaultSharedPreferences(App.getAppContext()).getString(
						"default_city", "281184");
	}

	/**
	 * Defaults to 18 when unset.
	 */
	public static int getFontSize(Context context) {
		//noinspection deprecation
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
				context).getString("fontSize", "18"));
	}

	/**
	 * Defaults to 2 when unset.
	 */
	public static int getKeepDays(Context context) {
		//noinspection deprecation
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
				context).getString("keepDays", "2"));
	}

	/**
	 * Defaults to 0 when unset, and the number is returned as is rather than as a boolean.
	 */
	public static int getMarkAsRead(Context context) {
		//noinspection deprecation
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
				context).getString("markAsRead", "0"));
	}

	/**
	 * Any non-zero stored number means true. The default is "1", so the result is true when unset.
	 */
	public static boolean isReadMoveDown() {
		//noinspection deprecation
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
				App.getAppContext()).getString("readMoveDown", "1")) != 0;
	}

	/** get theme mode from settings. */
	public static String getDayNight(Context context) {
		//noinspection deprecation
		return PreferenceManager
				.getDefaultSharedPreferences(context)
				.getString("dayNight", PrefActivity.isQOrLater() ? "0" : "1");
	}

	/**
	 * @return selected categories
	 */
	public static Set<String> getCategories() {
		//noinspection deprecation
		return PreferenceManager.getDefaultSharedPreferences(
				App.getAppContext()).getStringSet(
				"categories",
				new HashSet<String>(Arrays.asList(App.getAppContext()
						.getResources()
						.getStringArray(R.array.default_cats))));
	}

	/**
	 * Get sort order flag.
	 */
	public static boolean isAscendingOrder() {
		//noinspection deprecation
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
				App.getAppContext()).getString("ascendingOrder", "0")) != 0;
		// 0 is for DESC
	}

}
