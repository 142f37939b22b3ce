/*
 * Static helpers that read and write one private preferences file. Every setter saves with commit,
 * which writes synchronously, so a later read elsewhere sees the value. Several defaults stand for
 * a state: an empty domain, an empty user login, a null unique id, and true for Khmer.
 * setDomainName also keeps the domain in a public static field, and isOnline asks
 * ConnectivityManager rather than the file.
 */
package dorvato.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.UUID;

/**
 * The app's settings, all kept in one preferences file.
 */
public class SharedPreferencesHelper {

	private static final String PREFS_NAME = "dorvato_prefs";
	private static final String PREF_DOMAIN_NAME = "domain_name";
	private static final String PREF_STARTUP_DIALOG_ON_INSTALL = "startup_dialog_on_install";
	private static final String PREF_STARTUP_DIALOG_ON_UPDATE = "startup_dialog_on_update";
	private static final String PREF_VERSION_CODE = "version_code";
	private static final String PREF_CHANGE_LANGUAGE = "change_language";
	private static final String PREF_KEY_FILE_PATH = "key_file_path";
	private static final String PREF_UNIQUE_ID = "unique_id";
	private static final String PREF_SPLASH_DURATION = "splash_duration";
	private static final String PREF_USER_LOGIN = "user_login";
	private static final String PREF_LOADING_REPORT = "loading_report";
	private static final String PREF_VIEW_REPORT_ONLY_ACT = "view_report_only_act";
	/**
	 * One second, used when no duration is stored.
	 */
	private static final int DEFAULT_SPLASH_DURATION = 1000;

	/** The current domain, as last stored with setDomainName. */
	public static String domain_name = "";

	private static SharedPreferences prefs(Context ctx) {
		// MODE_PRIVATE restricts the file to this app.
		return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** True when the active network is connected. */
	public static boolean isOnline(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the result is null, which counts as offline.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The stored domain, or "" when none is stored. */
	public static String getDomainName(Context ctx) {
		return prefs(ctx).getString(PREF_DOMAIN_NAME, "");
	}

	public static void setDomainName(Context ctx, String domain) {
		domain_name = domain;
		prefs(ctx).edit().putString(PREF_DOMAIN_NAME, domain).commit();
	}

	public static boolean getPrefStartupDialogOnInstall(Context ctx, boolean defaultValue) {
		return prefs(ctx).getBoolean(PREF_STARTUP_DIALOG_ON_INSTALL, defaultValue);
	}

	public static void setPrefStartupDialogOnInstall(Context ctx, boolean value) {
		prefs(ctx).edit().putBoolean(PREF_STARTUP_DIALOG_ON_INSTALL, value).commit();
	}

	public static boolean showPrefStartupDialogOnUpdate(Context ctx) {
		return prefs(ctx).getBoolean(PREF_STARTUP_DIALOG_ON_UPDATE, true);
	}

	public static void setPrefStartupDialogOnUpdate(Context ctx, boolean value) {
		prefs(ctx).edit().putBoolean(PREF_STARTUP_DIALOG_ON_UPDATE, value).commit();
	}

	/** True when the installed version code differs from the stored one, which is then updated. */
	public static boolean isNewUpdate(Context ctx) {
		// If the package info is not found, the version stays 0.
		int version = 0;
		try {
			version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The -1 default makes the first run after install count as new. Example: nothing stored
		// and version 5 gives true, 5 is stored, and the next call gives false. Each call
		// therefore changes what the following call returns.
		boolean isNew = prefs(ctx).getInt(PREF_VERSION_CODE, -1) != version;
		prefs(ctx).edit().putInt(PREF_VERSION_CODE, version).commit();
		return isNew;
	}

	/** True for Khmer, false for English. */
	public static boolean getChangeLanguage(Context ctx) {
		// Defaults to true, so a fresh install starts in Khmer.
		return prefs(ctx).getBoolean(PREF_CHANGE_LANGUAGE, true);
	}

	/** Chooses Khmer. */
	public static void setChangeLanguage(Context ctx) {
		// Always stores true; setPrefchangeLanguage(ctx, false) selects English.
		setPrefchangeLanguage(ctx, true);
	}

	public static void setPrefchangeLanguage(Context ctx, boolean khmer) {
		prefs(ctx).edit().putBoolean(PREF_CHANGE_LANGUAGE, khmer).commit();
	}

	public static void setKeyFilePath(Context ctx, String path) {
		prefs(ctx).edit().putString(PREF_KEY_FILE_PATH, path).commit();
	}

	public static String getKeyFilePath(Context ctx) {
		// A fixed default value is returned when no key file path has been stored.
		return prefs(ctx).getString(PREF_KEY_FILE_PATH, "public_default");
	}

	/** Null until setUniqueId has run. */
	public static String getUniqueId(Context ctx) {
		return prefs(ctx).getString(PREF_UNIQUE_ID, null);
	}

	public static void setUniqueId(Context ctx) {
		// Each call stores a new random UUID that replaces the old one, so calling it again
		// changes the id.
		prefs(ctx).edit().putString(PREF_UNIQUE_ID, UUID.randomUUID().toString()).commit();
	}

	/** How long the splash screen shows, in milliseconds. */
	public static int getSplashDuration(Context ctx) {
		return prefs(ctx).getInt(PREF_SPLASH_DURATION, DEFAULT_SPLASH_DURATION);
	}

	/** The encoded user of the logged-in user, or "" when nobody is logged in. */
	public static String getUserlogin(Context ctx) {
		return prefs(ctx).getString(PREF_USER_LOGIN, "");
	}

	public static void setUserlogin(Context ctx, String encodedUser) {
		prefs(ctx).edit().putString(PREF_USER_LOGIN, encodedUser).commit();
	}

	/** True while a submitted report is being uploaded. */
	public static boolean getLoadingReport(Context ctx) {
		// Defaults to false when nothing has been stored.
		return prefs(ctx).getBoolean(PREF_LOADING_REPORT, false);
	}

	public static void setLoadingReport(Context ctx, boolean loading) {
		prefs(ctx).edit().putBoolean(PREF_LOADING_REPORT, loading).commit();
	}

	public static void setViewReportOnlyAct(Context ctx, boolean open) {
		// Only written in this class; no getter reads it here.
		prefs(ctx).edit().putBoolean(PREF_VIEW_REPORT_ONLY_ACT, open).commit();
	}
}
