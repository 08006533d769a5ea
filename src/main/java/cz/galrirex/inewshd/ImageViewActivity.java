/*
 * Shows gallery images full screen, one at a time, from a JSON array of entries that each hold a
 * "url" and an optional "sub" caption, taken from intent extras. onCreate fills data, either
 * directly or by parsing on a background thread, and then calls presentContent on the UI thread.
 * Swipes from ScaleImageView move galleryIndex through setGaleryIndex. Each image is rescaled to
 * the screen through correctMediumResUrl and looked up in MainActivity's cache before an
 * ImageLoadingTask is started. imageDownloaded hides the progress bar when a download ends, and
 * the menu key toggles the caption and counter overlays.
 */
package cz.galrirex.inewshd;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.zalrevex.inews.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageViewActivity extends Activity implements ScaleImageView.OnSwypeListener, ImageLoadingTask.ResultCall {

	ProgressBar workInd;
	
	private ScaleImageView imageView;
	
	/**
	 * Position of the shown entry in data; it is read by setGalleryDesc and moved by
	 * setGaleryIndex.
	 */
	public int galleryIndex;
	/**
	 * Gallery entries, each a JSONObject with "url" and optional "sub". It is written from the
	 * parsing thread in onCreate before presentContent runs.
	 */
	public JSONArray data;
	
	public final static String EXTRA_DATA = "data";
	public final static String EXTRA_GAL = "gal";
	public final static String EXTRA_GAL_INDEX = "gal_index";
	public final static String EXTRA_ARTICLE_PHOTO = "af"; //MainActivity.galleryArticlePhoto goes first
	public final static String EXTRA_ARTICLE_PHOTO_CAPTION = "afs";

	public final static String EXTRA_NOINFO = "p1"; //no image description, no uis
	
	/**
	 * Marker URL: an entry whose url equals this gets its bitmap from
	 * MainActivity.galleryArticlePhoto rather than from the cache or a download, and is never
	 * rescaled.
	 */
	private final static String URL_galleryArticlePhoto = "http://GAP";
	
	/**
	 * True when data holds more than one entry; it controls the "n / total" counter holder.
	 */
	private boolean showImagesNo;
	/**
	 * Set when EXTRA_NOINFO is present; the overlays then stay hidden and the menu key no longer
	 * toggles them.
	 */
	private boolean disableDescUI;
	
	enum UIMode{
		full, 
		none
	}
	
	private UIMode mode = UIMode.full;
	
	/**
	 * Wires the swipe listener before any data exists, so swipes work once data is loaded. If
	 * MainActivity.instance is null, it returns with an empty view. Any exception during setup
	 * finishes the activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtils.i("ImageViewActivity.onCreate called");
		super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.image_activity);
			
			imageView = (ScaleImageView)findViewById(R.id.galeryimageview_0);

			workInd = (ProgressBar)findViewById(R.id.progressBar);

			imageView.setSwypeMinDist(getSwipeMinDist());
			imageView.setSwypeListener(this);
			
			if(MainActivity.instance == null) return;
			
			MainActivity.instance.getDataSource();
			
			galleryIndex = 0;
			
			if(getIntent().hasExtra(EXTRA_GAL_INDEX)){
				galleryIndex = getIntent().getIntExtra(EXTRA_GAL_INDEX, 0);
			}

			try{
				if(getIntent().hasExtra(EXTRA_GAL)){
					workInd.setVisibility(View.VISIBLE);
					
					// EXTRA_GAL needs parsing through the data source, which is done off the UI
					// thread. Display is posted back with runOnUiThread because views must only be
					// touched on the UI thread.
					Thread thread = new Thread(){
						public void run() {
							try{
								String jsonGal = getIntent().getStringExtra(EXTRA_GAL);
								data = MainActivity.instance.getDataSource().parseGallery(jsonGal);
								runOnUiThread(new Runnable() {
									public void run() {
										presentContent();
									}
								});
							}catch (Exception e) {
								LogUtils.e(e);
								runOnUiThread(new Runnable() {
									public void run() {
										workInd.setVisibility(View.GONE);
									}
								});
							}
						}
					};
					// As a daemon, this thread does not keep the process alive if the activity
					// goes away mid-parse.
					thread.setDaemon(true);
					thread.start();	
				}else 
					if(getIntent().hasExtra(EXTRA_DATA)){
					// EXTRA_DATA is already a JSON array string, as built by openForSingleImg, so
					// it is parsed and shown at once.
					String jsonGal = getIntent().getStringExtra(EXTRA_DATA);
					data = new JSONArray(jsonGal);
						presentContent();
				}
			}catch (Exception e) {
				LogUtils.e(e);
			}
			
		} catch (Exception e) {
			LogUtils.e("Exception in onCreate", e);
			this.finish();
		}
	}
	
	/**
	 * Shows the entry at galleryIndex and sets up the overlays. With EXTRA_ARTICLE_PHOTO and a
	 * non-null galleryArticlePhoto, a marker entry is put in front, shifting every gallery entry
	 * by one.
	 */
	private void presentContent(){
		try{
			if(data != null && getIntent().getBooleanExtra(EXTRA_ARTICLE_PHOTO, false) && MainActivity.galleryArticlePhoto != null){
				JSONArray withPhoto = new JSONArray().put(new JSONObject().put("url", URL_galleryArticlePhoto).put("sub", getIntent().getStringExtra(EXTRA_ARTICLE_PHOTO_CAPTION)));
				for(int i = 0; i < data.length(); i++) withPhoto.put(data.get(i));
				data = withPhoto;
			}
			if(data != null && data.length() > 0){
				String url = data.getJSONObject(galleryIndex).getString("url");
				try {
					Log.d("ImageViewActivity", "url: " + url + " json data: " + data);
				} catch (Exception e) {
				}
				// Builds a fallback medium-size URL, e.g. "x.jpg" becomes "x.jpg?tn=MEDIUM" and
				// "x.jpg?a=1" becomes "x.jpg?a=1&tn=MEDIUM". Its cache entry is used when the
				// screen-sized one is missing.
				String mediumUrl = url.indexOf("tn=MEDIUM")>=0 ? url : url + (url.indexOf("?")>=0 ? "&" : "?") + "tn=MEDIUM";
				if(!URL_galleryArticlePhoto.equals(url)) url = correctMediumResUrl(url);
				Log.d("ImageViewActivity", "correctMediumResUrl url: " + url);
				String imgKey = Helper.getImageKey(url);
				
				// Lookup order: the screen-sized key first, then the marker URL, then the medium
				// key, in which case imgKey switches to it. Only when all three miss is a download
				// started.
				boolean cached = MainActivity.imgCached(imgKey);
				if(!cached) cached = URL_galleryArticlePhoto.equals(url);
				if(!cached) {
					String mediumKey = Helper.getImageKey(mediumUrl);
					cached = MainActivity.imgCached(mediumKey);
					if(cached) imgKey = mediumKey;
				}
				if(cached){
					Bitmap bm = URL_galleryArticlePhoto.equals(url)? MainActivity.galleryArticlePhoto : MainActivity.getCachedImage(imgKey);
					imageView.setImageBitmap(bm);
				}else{
					ImageLoadingTask loadTask = new ImageLoadingTask(imageView, 0);
					loadTask.executeNowOrLater(url, imgKey);
					loadTask.onPostResultCall = this;
					workInd.setVisibility(View.VISIBLE);
				}
				
				showImagesNo = data.length() > 1;
				
				disableDescUI = getIntent().hasExtra(EXTRA_NOINFO);
				if(disableDescUI){
					showHideGalleryUI(View.GONE);
				}else{
					setGalleryDesc();
				}
			}

		}catch(Exception e){
			LogUtils.e(e);
			workInd.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Correct the URL so that the resolution will match the phone's resolution.
	 * @param originalImageUrl imageUrl indicating that low-res will be used.
	 * @return corrected URL based on screen resolution.
	 */
	private String correctMediumResUrl(String originalImageUrl) {
		// Defaults to a 1000x1000 box when MainActivity has no screen size yet. For example, with
		// sides of 1920 and 1080 in portrait, the box is boundingWidth=1080 and
		// boundingHeight=1920.
		int l = 1000;
		int s = 1000;
		
		if(MainActivity.displayLongerSide > 0){
			l=MainActivity.displayLongerSide;				
		}
		if(MainActivity.displayShorterSide > 0){
			s=MainActivity.displayShorterSide;				
		}
		
		String paramsForSize;
		if(MainActivity.instance.isLandscape()){
			paramsForSize = "tn=SCALE&format=JFIF&resolution=1000&boundingWidth="+l+"&boundingHeight="+s;
		} else paramsForSize = "tn=SCALE&format=JFIF&resolution=1000&boundingWidth="+s+"&boundingHeight="+l;
		
		System.out.println("Image width height: "+paramsForSize);
		String resUrl;
		
		// Three cases: "tn=MEDIUM" is replaced by the size params; otherwise the params go right
		// after the first "?", e.g. "a.jpg?x=1" becomes "a.jpg?tn=SCALE...&x=1"; otherwise they
		// are appended after a new "?".
		if(originalImageUrl.indexOf("tn=MEDIUM")>=0){
			resUrl = originalImageUrl.replace("tn=MEDIUM", paramsForSize);
		}else if(originalImageUrl.indexOf("?")>=0){
			resUrl = originalImageUrl.replace("?", "?"+paramsForSize+"&");
		} else resUrl = originalImageUrl+"?"+paramsForSize;
		
		return resUrl;
	}

	@Override
	public boolean setImage() {
		return true;
	}
	
	/**
	 * 
	 * @param relToIndex index relative to current galleryIndex, 1, -1, 2, ...
	 * @return Absolute image number (at the JSON array)
	 */
	public int getGaleryNextIndex(int relToIndex, int current){
		// Wraps only one step past either end. With 5 entries, 4 + 1 gives 0 and 0 - 1 gives 4,
		// but 4 + 2 also gives 0, not 1.
		int nextIndex = current + relToIndex;
		
		if(nextIndex < 0) 
			nextIndex = data.length() - 1;
		else if(nextIndex >= data.length()) 
			nextIndex = 0;
		
		return nextIndex;
	}
	
	/**
	 * Returns null instead of throwing when the index or the "url" key is missing.
	 */
	public String getGaleryURL(int index){
		String url = null;
		
		try{
			url = data.getJSONObject(index).getString("url");		
		}catch(Exception e){
		}
		
		return url;
	}

	public void clicked_close(View v){
		onBackPressed();
	}
	
	@Override
	protected void onResume() {
		// When system auto-rotate is on, the activity may rotate freely; otherwise it is locked to
		// the orientation in effect now.
		super.onResume();

		// enable autorotation
		if (Settings.System.getInt(getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			int or = getResources().getConfiguration().orientation;
			if (or == Configuration.ORIENTATION_PORTRAIT)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		MainActivity.internalViewActive = true;
	}

	public void handleTap(int x, int y) {
	}
	
	@Override
	public void handleSwypeRight() {
		setGaleryIndex(1);
	}

	@Override
	public void handleSwypeLeft() {
		setGaleryIndex(-1);
	}

	//Called when the image downloader gets an image; hides the progress indicator.
	@Override
	public void imageDownloaded(Bitmap bm, byte[] rawData, boolean fromCache) {
		workInd.setVisibility(View.GONE);
	}
	
	/**
	 * Moves by relToIndex and shows that entry, using the same cache order as presentContent. With
	 * a single entry the wrapped index equals the current one, so nothing is done.
	 */
	public void setGaleryIndex(int relToIndex){
		try {
			int nextIndex = getGaleryNextIndex(relToIndex, galleryIndex);
			
			if(nextIndex == galleryIndex) return;
			
			galleryIndex = nextIndex;
			
			String url = getGaleryURL(galleryIndex);
			Log.d("ImageViewActivity", "setGaleryIndex() url: " + url);
			if(url == null) return;
			
			String mediumUrl = url.indexOf("tn=MEDIUM")>=0 ? url : url + (url.indexOf("?")>=0 ? "&" : "?") + "tn=MEDIUM";
			if(!URL_galleryArticlePhoto.equals(url)) url = correctMediumResUrl(url);
			String imgKey = Helper.getImageKey(url);
			
			boolean cached = MainActivity.imgCached(imgKey);
			if(!cached) cached = URL_galleryArticlePhoto.equals(url);
			if(!cached) {
				String mediumKey = Helper.getImageKey(mediumUrl);
				cached = MainActivity.imgCached(mediumKey);
				if(cached) imgKey = mediumKey;
			}
			if(cached){
				Bitmap bm = URL_galleryArticlePhoto.equals(url)? MainActivity.galleryArticlePhoto : MainActivity.getCachedImage(imgKey);
				imageView.setImageBitmap(bm);
				workInd.setVisibility(View.GONE);
			}else{
				//Ensures to not to schedule two times the download of the same image on mouse scroll.
				if(!MainActivity.instance.isImgDownloadScheduled(url)){
					ImageLoadingTask loadTask;
					loadTask = new ImageLoadingTask(imageView, 0);

					loadTask.executeNowOrLater(url, imgKey);

					loadTask.onPostResultCall = this;
				}
				
				imageView.setImageBitmap(null);
				workInd.setVisibility(View.VISIBLE);
			}

			setGalleryDesc();

		} catch (Exception e1) {
			LogUtils.e(e1);
		}
	}
	
	public int getSwipeMinDist() {
		return MainActivity.getSwipeMinDist();
	}
	
	/**
	 * Fills the caption for galleryIndex and the counter, e.g. index 2 of 5 shows "3 / 5". The
	 * counter holder is INVISIBLE, not GONE, for single images, so the layout keeps its space.
	 */
	private void setGalleryDesc(){
		try {
			JSONObject jsonItem = data.getJSONObject(galleryIndex);
			
			TextView textView = (TextView)findViewById(R.id.galeryimageview_text_0);
			String desc = jsonItem.has("sub") ? jsonItem.getString("sub") : null;
			
			if(desc != null && desc.length() > 0)
				textView.setText(desc);
			else 
				textView.setText("");
			
			if(showImagesNo){				
				TextView numberTxt = (TextView)findViewById(R.id.galeryimageview_number_0);
				numberTxt.setText((galleryIndex+1) + " / " + data.length());
			}
			
			View holder = findViewById(R.id.gallery_holder0);
			
			holder.setVisibility(showImagesNo ? View.VISIBLE : View.INVISIBLE);
		}catch(Exception e){
			LogUtils.e(e);
		}
	}
	
	private void showHideGalleryUI(int visibility){
		
		if(visibility == -1){ //Toggle visibility (every UIModes...)
			// With two modes, the ordinal steps 0→1→0, so each toggle alternates full and none. In
			// full mode the counter holder still depends on showImagesNo.
			mode = UIMode.values()[(mode.ordinal() + 1) % (UIMode.values().length)];

			if(mode == UIMode.full){
				int v = showImagesNo ? View.VISIBLE : View.INVISIBLE;
				findViewById(R.id.gallery_holder0).setVisibility(v);
				findViewById(R.id.gallery_holdertext0).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.gallery_holder0).setVisibility(View.INVISIBLE);
				findViewById(R.id.gallery_holdertext0).setVisibility(View.INVISIBLE);
			}
		}else{ //explicitly set
			findViewById(R.id.gallery_holder0).setVisibility(visibility);
			findViewById(R.id.gallery_holdertext0).setVisibility(visibility);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_MENU){
			// The key is still passed to super, so default menu handling also runs.
			if(!disableDescUI) showHideGalleryUI(-1);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Wraps one URL and caption as a one-entry gallery. Without a description, EXTRA_NOINFO is
	 * added; only its presence is checked, so the value 1 does not matter.
	 */
	public static void openForSingleImg(Activity a, Bitmap bitmapIfPossibleCurrently, CharSequence description, String url){
		try{
			JSONArray gal = new JSONArray();

			JSONObject actual = new JSONObject();
			actual.put("url", url);
			if(description!=null) actual.put("sub", description.toString());
			gal.put(actual);
			
			Intent i = new Intent();
			i.putExtra(ImageViewActivity.EXTRA_DATA, gal.toString());
			if(description == null){
				i.putExtra(ImageViewActivity.EXTRA_NOINFO, 1);
			}
			i.setClass(a, ImageViewActivity.class);
			a.startActivity(i);
		}catch(Exception e){
			LogUtils.e(e);
		}
	}
}
