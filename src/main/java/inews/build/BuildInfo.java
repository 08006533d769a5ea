/*
 * Supplies the settings of one app build to the shared base class: a fixed build constant, a
 * free-edition rule, lookups of properties, strings, ints and colors by short id keys, resource
 * dimensions, and visibility of the banner day-name and date views. Methods that use `activity`
 * and `isPhone` rely on those inherited fields being set before they are called. The empty hook
 * overrides leave those steps doing nothing for this build.
 */
package inews.build;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import cz.galrirex.inewshd.MainActivity;
import cz.galrirex.inewshd.Tools;

import de.lorvivio.rnzlive.R;

import inews.AbstractBuildInfo;
import inews.model.PDFTitle;

import java.util.Date;
import java.util.Locale;

public class BuildInfo extends AbstractBuildInfo {

	/**
	 * Public, static and not final, so other code can replace these values; getString reads them
	 * on every call for ids "3", "4" and "5".
	 */
	public static String _FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	
	public static String _TWITTER_OAUTH_KEY = "YOUR_TWITTER_OAUTH_KEY";
	public static String _TWITTER_SECRET_KEY = "YOUR_TWITTER_SECRET_KEY";
	
	@Override
	public MainActivity.ABuild getBuild() {
		return MainActivity.ABuild.RNZLIVE;
	}
	
	@Override
	public boolean isFreeEdition(PDFTitle.PublicationDate publicationDate) 
	{
		try {
			// The edition is free when the first edition's name parses to 300 or more, so "305"
			// gives true and "299" gives false. Any failure, such as an empty list, a null field
			// or a name like "A1", is swallowed and gives false.
			return Integer.parseInt(publicationDate.editions.get(0).name)>=300;
		} catch (Exception e) {
		}
		return false;
	}
	
	@Override
	public Object getProp(String id)
	{		
		// Only "enc" yields Boolean true; every other id, null included, yields the same fixed
		// string.
		if ("enc".equals(id)){
			return true;
		} else {
			return "rq+clZo7pqSNFLbrfyetbFOG9kyn4rGMTwwu8Z64j3yWMP5cODdVNIk9YMftdDn0dBhiafPBQY+LZV02bL68yrQUlg4l1yw9okxZiN+WG0en82fifDur7fVcSXttlLEGPCMoHmiTDUtbqCztFZKSzRNwSWV8TH5zBncYDawwDcg3oVocEUHKvi1R4y5tkmPZhjlpRKqOQJfeN49JiqGSwDjPgzYqNoekCOd2RmdmQNkCJwGE8Dzgj6+lrZRKVTvZN39fZCjCAHoIj3WMSrm0s3+/boFy3cPZJwD7mF7fYDMVdER5BkYVUdd1b6tHOovWtvKeJaJRtWsDZq7u+nZFSgrLKkEkr84FytS5WaeEdtQc8WWTmTAjIMq0pGK2BqVW3npvJgql5IRG9OdjWxAxVN2uh5i2AvPrkY6Kcp1TXUp0ZTvyfSId687RAGmv3UjelGAgqjg78tjgADW/thdO0Xs/w8g8nukK6/ARhMBM6FizpQHZ8cEKNpmHC5Mr52vE3owIeBm1py2+fde7LIB73sMG/dHLP1KiuJ45CUVFdkIay0slpdKaWhnwLfM8c74zK0g/M87deD4KE/7BV2vnsw==";
		} 
	}
	
	@Override
	public String getString(Context ctx, String id)
	{		
		// A switch on a String throws NullPointerException when id is null. Unmatched ids fall
		// through to the base class.
		switch (id) {
		case "3":
			return _FACEBOOK_APP_ID;
		case "4":
			return _TWITTER_OAUTH_KEY;
		case "5":
			return _TWITTER_SECRET_KEY;
		default:
			return super.getString(ctx, id);
		}
	}

	@Override
	public int getInt(String id)
	{		
		// Only "9" produces a nonzero value; "6" and every unknown id give 0.
		if ("6".equals(id)){
			return 0;
		}
		if ("9".equals(id)){
			return 1;
		} 
		return 0;
	}
	
	@Override
	public int getHeaderPanelHeight() {
		return activity.getResources().getDimensionPixelSize(R.dimen.mbz_head_hnav);
	}
	
	@Override
	public float getNavbarTextSize() {
		// The pixel size is rounded to an int by getDimensionPixelSize before it is widened to
		// float.
		return activity.getResources().getDimensionPixelSize(R.dimen.mbz_navbar_text);
	}
		
	@Override
	public void hookInfoBanners() {
	}
	
	@Override
	public void applyCorners(MainActivity actvty, View layout) {
	}
	
	@Override
	public void correctUI(MainActivity actvty, boolean flag) {
	}
	
	@Override
	public void updateUI(int fragmentId) {
		// Without an activity there are no views to look up, so the call does nothing.
		if (activity==null) return;
		
		if (fragmentId==0 || fragmentId==1 || fragmentId==2) {
			// For fragments 0 to 2 the only effect is clearing the shared firstCall flag on the
			// first such call.
			if (firstCall) {
				
				firstCall = false;
			}
		} else {
			activity.findViewById(R.id.hst_banner_dayname).setVisibility(View.GONE);
			activity.findViewById(R.id.hst_banner_date).setVisibility(View.GONE);
			hideDate();
		}
		
		// On phones the day-name and date views are hidden whatever the fragment id, even after
		// the branch above.
		if (isPhone) {
			activity.findViewById(R.id.hst_banner_dayname).setVisibility(View.GONE);
			activity.findViewById(R.id.hst_banner_date).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Static, so one flag is shared by every instance. It starts true and is set false by the
	 * first updateUI call with fragment 0, 1 or 2, and nothing shown resets it.
	 */
	public static boolean firstCall = true;
	
	private void hideDate() {
		((TextView) activity.findViewById(R.id.hst_banner_dayname)).setVisibility(View.GONE);
		((TextView) activity.findViewById(R.id.hst_banner_date)).setVisibility(View.GONE);
	}

	private void showDate() {
		// Both views are filled from this single instant, so the day name and the date cannot
		// differ across midnight.
		final Date dateNow = new Date(); 
		((TextView) activity.findViewById(R.id.hst_banner_dayname)).setText( Tools.getDayOfWeek(dateNow,Locale.GERMANY) );
		TextView najhs_banner_date = ((TextView) activity.findViewById(R.id.hst_banner_date));
		// Phones get the numeric-month form of the German date, and other devices get the long
		// form.
		if (isPhone) {
			najhs_banner_date.setText( Tools.getDatumSlovneMontAsNum(dateNow,Locale.GERMANY) );
		} else {
			najhs_banner_date.setText( Tools.getDatumSlovne(dateNow,Locale.GERMANY) );
		}
	}
	
	@Override
	public int getColor(String id) {
		if ( id.equals("c_navtext") ) {                // farba textu v navigacii
			return activity.getResources().getColor(R.color.color_nav_text);
		} if ( id.equals("c_navtext2") ) {                // farba textu v navigacii
			return activity.getResources().getColor(R.color.color_nav_text_selected);
		}	
		// An unknown id falls back to black, and a null id throws on the equals call above.
		return Color.BLACK;
	}
}
