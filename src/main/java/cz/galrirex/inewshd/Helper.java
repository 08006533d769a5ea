/*
 * Helper code for MainActivity: it trims a cache directory by deleting its oldest files, sizes
 * newspaper page views from the parent's dimensions, passes article IDs and story URLs between
 * screens as JSON strings in Intent extras, derives image cache keys from URLs, and gathers the
 * boxes of a page and its follow pages. applyCacheSize measures the directory with
 * computeDirContentSize. The getImageKey overloads all funnel into the three-argument form.
 * setNavArr writes the extras "na" and "na2" that getNavArr reads back.
 */
package cz.galrirex.inewshd;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import de.zalrevex.inews.util.LogUtils;

import inews.model.Box;
import inews.model.NewsSite;
import inews.model.Page;
import inews.model.QueryData;
import inews.model.SavedArticleInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public class Helper implements IDebug{

	MainActivity ctx;
	
	public Helper(MainActivity ctx){
		this.ctx = ctx;
	}
	
	
	
	/**
	 * Deletes the oldest regular files one at a time until the bytes removed cover the excess. For
	 * example, a 1,200,000-byte directory with a 1,000,000 limit must shed 200,000 bytes. If the
	 * oldest file is 150,000 bytes, a second file is deleted too, so the result can end below the
	 * limit. Failures are only logged.
	 */
	public void applyCacheSize(File dir, int maxCacheSize){
		try {
			long currentSize = computeDirContentSize(dir);
			LogUtils.i("applyCacheSize " + dir + ", size = " + currentSize + " bytes");
			if(currentSize > maxCacheSize && currentSize > 0){
				long amountToDelete = currentSize - maxCacheSize;
				List<File> files = new ArrayList<File>();
				files.addAll(Arrays.asList(dir.listFiles()));

				// delete the oldest files until the cache fits the limit
				while(amountToDelete > 0){
					// Starting at the maximum lets the first file's timestamp become the
					// candidate.
					long oldestModified = Long.MAX_VALUE;
					File fileToDelete = null;
					for(File f : files){
						if(f.isFile()){
							if(f.lastModified() < oldestModified){
								oldestModified = f.lastModified();
								fileToDelete = f;
							}
						}
					}
					
					// Only subdirectories or no files remain, so the loop stops even if the
					// directory is still over the limit.
					if(fileToDelete == null){
						return;
					}
					
					amountToDelete -= fileToDelete.length();
					fileToDelete.delete();
					// Removing the deleted file makes the next pass choose the next-oldest one.
					files.remove(fileToDelete);
					LogUtils.d("applyCacheSize, deleted: " + fileToDelete);
				}
			} 
		} catch (Exception ee){
			LogUtils.e(ee);
		}

	}

	/**
	 * Sums only the files directly in dir, not the contents of subdirectories. It returns 0 when
	 * Tools.isSDCardWritable() is false or listing fails, which makes applyCacheSize skip
	 * trimming.
	 */
	public long computeDirContentSize(File dir) {
		try {
			if (Tools.isSDCardWritable()) {

				long res = 0;
				for (File f : dir.listFiles()) {
					if (f.isFile()) {
						res += f.length();
					}
				}
				return res;
			}
		} catch (Exception e) {
			LogUtils.e("computeDirContentSize() Exception: " + e.getMessage());
		}

		return 0;
	}

	// keeps the upper half of the bitmap
	public Bitmap cutPage(Bitmap origin){
		int height = origin.getHeight();
		// An arithmetic shift halves the height with truncation, so 1001 rows become 500.
		int newHeight = height >> 1;
		Bitmap cut = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), newHeight);
		return cut;
	}

	public void fixIPaperPageLayout(View v, boolean linear, Display display, DisplayMetrics dm, View parent) {
		fixIPaperPageLayout(v, linear, display, dm, parent, 1.0f);
	}
		
	/**
	 * Takes a base height from the parent width: 40% in landscape and 50% in portrait. It then
	 * fixes the other side from the newspaper_page_width and newspaper_page_height integers so the
	 * page keeps their ratio.
	 */
	public void fixIPaperPageLayout(View v, boolean linear, Display display, DisplayMetrics dm, View parent, float scaleRatio) {
		int w = parent.getWidth();
		int h = parent.getHeight();

		int requiredH;
		if (w > h) {
			// landscape screen orientation
			requiredH = (int) (w * 0.4);
		} else {
			// portrait screen orientation
			requiredH = (int) (w * 0.5);
		}

		int scaledH = MainActivity.instance.getResources().getInteger(R.integer.newspaper_page_height);
		int scaledW = MainActivity.instance.getResources().getInteger(R.integer.newspaper_page_width);
		
		int finalW, finalH;
		
		// The base height exceeds the parent height only in a wide landscape. For example,
		// 2000x700 gives 800 > 700, so the height becomes 525 and the width follows the ratio.
		// scaleRatio is not applied in this branch.
		if (requiredH > h) {
			finalH = (int) (h * 0.75);
			finalW = finalH * scaledW / scaledH;
			
			if(linear){
				v.setLayoutParams(Tools.getLinearLayoutParams(finalW, finalH));
			} else {
				v.setLayoutParams(new ConstraintLayout.LayoutParams(finalW, finalH));
			}

		} else {
			// For a 1080x1920 portrait parent, requiredH is 540 and the width becomes 459. The
			// height then comes from the ratio and is capped at 1440, three quarters of 1920.
			finalW = (int) (requiredH * 0.85);
			finalH = finalW * scaledH / scaledW;
			
			final int maxWidth = (int) (h * 0.75);
			if(finalH > maxWidth){
				finalH = maxWidth;
				finalW = scaledW * finalH / scaledH;
			}
			
			
			
			// Compound assignment casts the float product back to int, dropping the fraction.
			finalW *= scaleRatio;
			finalH *= scaleRatio;
			
			if(linear){
				v.setLayoutParams(Tools.getLinearLayoutParams(finalW, finalH));
			} else {
				v.setLayoutParams(new ConstraintLayout.LayoutParams(finalW, finalH));
			}
		}
	
	}

	

	public static void getNavArr(Intent intent, StringBuffer sbNavArr,
			StringBuffer sbNavArr2) {
		// Any exception, such as an Intent with no extras, is swallowed.
		try {
			sbNavArr.append(intent.getExtras().getString("na"));
			sbNavArr2.append(intent.getExtras().getString("na2"));
		} catch (Exception e) {

		}
	}

	public static void setNavArr(Intent intent, List<Box> boxes) {
		try {
			intent.putExtra("na", createNavArr(boxes).toString());
			intent.putExtra("na2", createNavArr2(boxes).toString());
		} catch (Exception ee) {

		}
	}

	public void notifyBillingNotSupported(){
		ctx.notifyUser(R.string.purchases_no_avail);
	}
	
	public static boolean canRecognizeImageID(String url){
		if (url != null && url.contains("SpacesStore")) {
			return true;
		}
		LogUtils.d("!canRecognizeImageID: " + url);
		return false;
	}
	
	private static String getImageID(String url) {
		if(url.contains("SpacesStore")){
			// Skips the 11 characters of "SpacesStore" plus the separator after them. So
			// ".../SpacesStore/abc/x.jpg?v" gives "abc_x_jpg_v".
			int i = url.indexOf("SpacesStore") + 12;  // get rid of all whatever preceding "SpacesStore\"  + SpacesStore (11) + 1
			return url.substring(i).replace('/', '_').replace('?', '_').replace('.', '_');
		} else {
			throw new RuntimeException("unrecognized URL: " + url);
		}
	}

	public static String getImageKey(String imgURL) {
		return getImageKey(imgURL, null, false);
	}
	
	public static String getImageKey(String imgURL, QueryData qData) {
		return getImageKey(imgURL, qData, false);
	}

	public static String getImageKey(QueryData qData, boolean small) {
		return getImageKey(qData.imageURL, qData, small);
	}

	public static String getImageKey(SavedArticleInfo sai, boolean small) {
		return getImageKey(sai.imageurl, null, small);
	}

	/**
	 * Order of keys: a SpacesStore image ID, then the query's nodeXmlId, then a key built from the
	 * URL. A "_s" suffix is added for small images in the first two cases.
	 */
	public static String getImageKey(String imgURL, QueryData qData, boolean small) {
		if (canRecognizeImageID(imgURL)) {
			String imgID = getImageID(imgURL);
			if (small) {
				imgID += "_s";
			}
			return imgID;
		} else {
			if (qData != null) {
				LogUtils.v(qData.nodeXmlId + ": unrecognized image url: " + imgURL);
				String qDataId = qData.nodeXmlId;
				if (small) {
					qDataId += "_s";
				}
				return qDataId;
			} else {
				return quessCacheKey(imgURL);
			}
		}
	}

	private static String quessCacheKey(String url){
		int i = url.indexOf("http");
		String res;
		if(i >= 0){

			res = url.substring(i + 7).replace('/', '_').replace('?', '_').replace(':', '_');

		} else {
			res = url.replace('/', '_').replace('?', '_').replace(':', '_');
		}
		LogUtils.d("quessCacheKey: " + res);
		return res;
	}
	
	/**
	 * Uses the same filter as createNavArr, so index i of both arrays refers to the same box.
	 */
	public static JSONArray createNavArr2(List<Box> boxes) {
		JSONArray a = new JSONArray();

		for (Box b : boxes) {
			if (b.boxData != null) {
				if (b.boxData.getArticleID() != null) {
					a.put(b.boxData.storyURL);
				}
			}
		}

		return a;
	}

	public static JSONArray createNavArr(List<Box> boxes) {
		JSONArray a = new JSONArray();

		for (Box b : boxes) {
			if (b.boxData != null) {
				if (b.boxData.getArticleID() != null) {
					a.put(b.boxData.getArticleID());
				}
			}
		}
		return a;

	}
	
	/**
	 * Resolves the page for the current orientation and looks it up again by name on the site. It
	 * then appends the boxes of each follow page, indexed from 0 until getFollowPage returns null.
	 */
	public static List<Box> getBoxArrayForPage(DataSource source, Page page, boolean withToolbars) {
		page = source.findCorrectOrientation(page, false);
		NewsSite site = source.getSite();
		page = site.getPage(page.name, false, true);
		List<Box> boxes = new ArrayList<Box>();
		boxes.addAll(withToolbars ? page.mLayoutBoxes : page.mBoxes);
		Page followPage;
		if (site.getFollowPagesCount(page.name, false) > 0) {
			int i = 0;
			followPage = site.getFollowPage(page.name, false, i);
			while (followPage != null) {
				boxes.addAll(followPage.mBoxes);
				followPage = site.getFollowPage(page.name, false, ++i);
			}
		}
		return boxes;
	}

}
