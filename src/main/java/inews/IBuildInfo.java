/*
 * Declares what a build implementation supplies to MainActivity: which build it is, set-up and
 * adjustment of the activity's UI for the screen, date and locale settings, and lookups of
 * settings and resources by id.
 */
package inews;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import cz.galrirex.inewshd.MainActivity;

import inews.model.PDFTitle;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The build-specific settings and UI hooks MainActivity asks of its build (AbstractBuildInfo,
 * inews.build.BuildInfo).
 */
public interface IBuildInfo {

	MainActivity.ABuild getBuild();

	void initialize(DisplayMetrics dm, MainActivity activity, boolean isPhone, boolean isLargeScreen);

	void correctUI(MainActivity activity, boolean isLargeScreen);

	void updateUI(int ui_mode);

	void applyCorners(MainActivity activity, View layout);

	void hookInfoBanners();

	boolean demoHack();

	boolean isFreeEdition(PDFTitle.PublicationDate publicationDate);

	Locale getDefaultLocale();

	SimpleDateFormat getPdfDateFormatter();

	String getString(Context context, String configString);

	/**
	 * Each of these looks up a build setting by its string id, as an int, an untyped object or a
	 * color.
	 */
	int getInt(String id);

	Object getProp(String id);

	int getColor(String id);

	int getHeaderPanelHeight();

	float getNavbarTextSize();
}
