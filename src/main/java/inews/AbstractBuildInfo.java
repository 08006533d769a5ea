/*
 * Base IBuildInfo that is also a BroadcastReceiver. initialize keeps the display metrics and pixel
 * density on the instance, but stores the activity and the phone and large-screen flags in static
 * fields that every subclass instance shares. getString reads manifest metadata and the package
 * version on demand, caches them, and returns them by short key codes. It also sets the static
 * DEMO_HACK flag, so demoHack reports false until getString has loaded the metadata. The receiver
 * and UI hooks do nothing beyond logging.
 */
package inews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.Log;

import cz.galrirex.inewshd.MainActivity;

import de.zalrevex.inews.util.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class AbstractBuildInfo extends BroadcastReceiver implements IBuildInfo {
	static final String Tag = "AbstractBuildInfo";
	
	protected static boolean isPhone;
	/**
	 * Static, so one value is shared by every instance; it is set only by the metadata load in
	 * getString.
	 */
	protected static boolean DEMO_HACK = false;
	
	protected static boolean isLargeScreen;
	protected static MainActivity activity;
	protected DisplayMetrics displayMetrics;
	protected float pixelDensity;
	protected SimpleDateFormat pdfDateFormatter;
	
	/**
	 * Cache filled by getString; it stays empty, or -1 for the code, until a load succeeds.
	 */
	protected String _APPCONFIG_VERS_NAME = "";
	protected int    _APPCONFIG_VERS_CODE = -1;
	protected String _APPCONFIG_URL = "";
	protected String _APPCONFIG_URL_ver = "";
	
	@Override
	public boolean demoHack() {
		return DEMO_HACK;
	}

	@Override
	public Locale getDefaultLocale() {
		return Locale.getDefault();
	}

	@Override
	public SimpleDateFormat getPdfDateFormatter() {
		// Created once, on first call, with the default locale of that moment. The pattern gives
		// the full weekday name followed by day.month.four-digit-year.
		if(pdfDateFormatter == null)
			return pdfDateFormatter = new SimpleDateFormat("EEEE, dd.MM.yyyy", Locale.getDefault());
		else
			return pdfDateFormatter;
	}

	/**
	 * Keys: "1" config URL, "2" config URL version, "7" version name, "8" version code.
	 */
	@Override
	public String getString(Context context, String configString) {
		// The package lookup runs only while the cached URL is empty, so once a load yields a URL,
		// later calls reuse the cached fields for all four keys.
		if(CommonUtils.isEmpty(_APPCONFIG_URL)) {
			try {
				PackageManager packageManager = context.getPackageManager();
				ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                _APPCONFIG_URL = (String) appInfo.metaData.get("APPCONFIG_URL");
                _APPCONFIG_URL_ver = (String) appInfo.metaData.get("APPCONFIG_URL_ver");
                DEMO_HACK = appInfo.metaData.getBoolean("DEMO_HACK", false);
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                _APPCONFIG_VERS_NAME = packageInfo.versionName;
                _APPCONFIG_VERS_CODE = packageInfo.versionCode;
                
			} catch(PackageManager.NameNotFoundException e) {
				Log.e(Tag, e.getMessage(), e);
				e.printStackTrace();
				// A failed lookup returns null whatever key was asked for and leaves the cached
				// fields unchanged.
				return null;
			}
		}
		
		// An unrecognised key returns null. Key "8" turns the int into decimal text, so a version
		// code of 42 comes back as "42".
		if(configString.equals("1"))
			return _APPCONFIG_URL;
		else if(configString.equals("2"))
			return _APPCONFIG_URL_ver;
		else if(configString.equals("7"))
			return _APPCONFIG_VERS_NAME;
		else if(configString.equals("8"))
			return "" + _APPCONFIG_VERS_CODE;
		
		return null;
	}

	@Override
	public void correctUI(MainActivity activity, boolean isLargeScreen) {
	}

	@Override
	public void initialize(DisplayMetrics dm, MainActivity activity, boolean isPhone, boolean isLargeScreen) {
		this.displayMetrics = dm;
		AbstractBuildInfo.activity = activity;
		pixelDensity = dm.density;
		AbstractBuildInfo.isPhone = isPhone;
		AbstractBuildInfo.isLargeScreen = isLargeScreen;
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		// Only logs, and only once an activity has been set by initialize; otherwise it does
		// nothing.
		if(activity != null) {
			Log.i(Tag, "onReceive - not function");
			return;
		}
	}


	@Override
	public void updateUI(int ui_mode) {
		if(activity != null) {
			Log.i(Tag, "updateUI - not function");
			return;
		}

	}

}
