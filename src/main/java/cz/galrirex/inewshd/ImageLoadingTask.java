package cz.galrirex.inewshd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.commonsware.cwac.merge.MergeAdapter;

import de.zalrevex.inews.util.CommonUtils;
import de.zalrevex.inews.util.ImageUtils;
import de.zalrevex.inews.util.LogUtils;
import de.zalrevex.inews.util.NewsstandUtils;

import inews.model.PDFTitle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

public class ImageLoadingTask extends AsyncTask<String, Void, Bitmap> implements IDebug {

	public String imgURL;
	/**
	 * When true, a successful image fades in, except during the initial content load or when
	 * moveInMainActivity is set.
	 */
	public boolean anim_2;
	public boolean scale;
	/**
	 * Target width for scale-down. It starts as the view width, which is 0 before layout, and
	 * setScale overwrites it. doInBackground can read it from the view if it is still below 1.
	 */
	public int scaleTargetW;
	/**
	 * Fallback width, used when scaleTargetW is still below 1 after the view lookup.
	 */
	public int scaleTargetW2;
	/**
	 * Either edition flag sends the result to pdfManager's title-page cache instead of the general
	 * image cache, and setScale then turns on specialScaleMode.
	 */
	public boolean ipaperImage;
	public boolean ipaperImage4archive;
	public PDFTitle.PublicationDate.PDFEdition ipaperEdition;

	/**
	 * When set, onPostExecute fits the bitmap into the view through ImageUtils instead of setting
	 * it directly.
	 */
	public boolean isBookmarkView = false;

	/**
	 * When set, onPostExecute gives the bitmap to this activity and skips the image view handling.
	 */
	WeakReference<ArticleViewActivity> articleActivity = null;
	WeakReference<ArticleSearchActivity> searchActivity = null;

	private String[] executeParams;

	/**
	 * Null only for the constructor without a view. It is weak so that a pending task does not
	 * keep a discarded view alive.
	 */
	private final WeakReference<ImageView> imageViewReference;

	/**
	 * When set, the image is cached under this name and is never cropped or scaled. With
	 * DataSource.RELOAD_UI on, the memory cache is skipped so the image is downloaded again.
	 */
	public String saveImageName;
	/**
	 * When nonzero, MainActivity is notified of the bitmap after onPostResultCall runs.
	 */
	public int reportCode;
	public boolean fitToView;
	public int ipaperSize;
	/**
	 * Crops portrait images to their top half. It also skips the byte-array download branch, so
	 * the bitmap is decoded straight from the stream.
	 */
	public boolean ipaperImageCutHalf;

	public boolean hideImageOnFailure;

	/**
	 * When set, the loaded view is passed to MainActivity.moveInInterstitialAdSpace instead of
	 * being made visible, and no fade-in runs.
	 */
	private RelativeLayout moveInMainActivity;

	private BaseAdapter myMergeAdapter;

	/**
	 * When set, this bitmap is used in place of a network download but still goes through scaling
	 * and caching.
	 */
	public Bitmap fakeLoadedBM;
	/**
	 * Milliseconds to sleep at the start of doInBackground.
	 */
	public int delay;

	/**
	 * Called on the background thread, only on the saveImageName path, with the raw bytes when
	 * they were kept.
	 */
	public ResultCall onResultCall;
	/**
	 * Called on the UI thread with null data. If its setImage() returns false, the view is left
	 * untouched.
	 */
	public ResultCall onPostResultCall;
	public HashMap<String, Bitmap> putCache;
	public boolean tryDoubleSize;

	/**
	 * -1 leaves the bitmap density untouched. Any positive value is applied before the bitmap is
	 * set.
	 */
	private int density = -1;

	/**
	 * Groups tasks so that cancelTasksFor can drop the queued ones for one screen.
	 */
	private final int contextId;

	/**
	 * Set only by setScale. For edition images it raises target widths by 1.5, skips the
	 * view-width lookup, and turns off filtering on phone layouts.
	 */
	private boolean specialScaleMode;

	private String url;

	/**
	 * Volatile because the UI thread sets it while the background thread polls it.
	 */
	private volatile boolean iwpostFinished;

	/**
	 * With no view, results reach only the callbacks and caches.
	 */
	public ImageLoadingTask(int contextId) {
		this.contextId = contextId;
		imageViewReference = null;
	}

	public ImageLoadingTask(ImageView imageView, int contextId) {
		this(imageView, true, contextId);
	}

	public ImageLoadingTask(ImageView imageView, int contextId, int density) {
		this(imageView, true, contextId);
		this.density = density;
	}

	/**
	 * getWidth() returns 0 before layout, which later triggers the posted width lookup or the
	 * fallback width.
	 */
	public ImageLoadingTask(ImageView imageView, boolean anim, int contextId) {
		if(imageView!=null) imageViewReference = new WeakReference<ImageView>(imageView);
		else imageViewReference = null;
		anim_2 = anim;
		this.contextId = contextId;

		if (imageView!=null) {
			try {
				scaleTargetW = imageView.getWidth();
			} catch(Exception e) {
				Log.d("ImageLoadingTask", "No image width");
			}
		}
	}

	/**
	 * Affects only queued tasks, never running ones. -1 clears the whole queue. The loop runs
	 * backwards so that a removal does not shift entries not yet visited.
	 */
	public static void cancelTasksFor(int menuItemId) {
		LogUtils.i("ILT: cancelTasksFor() " + menuItemId);
		synchronized (MainActivity.todoLater) {
			if(menuItemId == -1) {
				MainActivity.todoLater.clear();
			} else {
				for(int i = MainActivity.todoLater.size() - 1; i >= 0; i--) {
					if(MainActivity.todoLater.get(i).getContextId() == menuItemId) {
						MainActivity.todoLater.remove(i);
					}
				}
			}
		}
	}

	/**
	 * Starts at most one queued task per call, the oldest, and only when a slot is free. Holding
	 * the queue lock stops two finishing tasks from taking the same entry.
	 */
	public static void checkFollowupTasks(boolean asThread) {
		if(MainActivity.instance == null) return;

		synchronized (MainActivity.todoLater) {
			if (MainActivity.todoLater.size() > 0) {

				if(MainActivity.canExecuteBgImageTask()) {

					ImageLoadingTask ilt = MainActivity.todoLater.get(0);
					MainActivity.todoLater.remove(0);
					ilt.executeNow(ilt.executeParams);
				}
			}
		}
	}

	/**
	 * The task is registered before execute() so that canExecuteBgImageTask counts it. A URL
	 * ending in "null" is only logged and is still requested.
	 */
	private void executeNow(String... params) {
		if(MainActivity.instance == null) return;

		if(params[0].endsWith("null")) {
			LogUtils.e("INVALID URL - ILT.executeNow: " + imgURL);
		}

		MainActivity.addImageTask(this);

		this.execute(params);
	}

	/**
	 * params[0] is the URL and the optional params[1] is the cache key; otherwise the key comes
	 * from Helper.getImageKey(url). Any failure returns null.
	 */
	@Override
	protected Bitmap doInBackground(String... params) {

		String key;
		Bitmap b = null;

		try {
			url = params[0];

			long started = 0;
			byte[] downloas = null;
			if(delay > 0) {
				try {
					Thread.sleep(delay);
				} catch(InterruptedException ie) {}
			}
			if(url==null || url.endsWith("null")) {
				LogUtils.i("ILT - download url is null " + url);
			}
			LogUtils.i("ILT - download url " + url);

			if(params.length > 1) {
				key = params[1];
			} else {
				key = Helper.getImageKey(url);
			}
			if(isCancelled() == false) {

				// A null, empty or "&"-prefixed URL skips loading, and null is returned.
				if (url == null || "".equals(url) || url.startsWith("&")) {
					b = null;
				} else {
					boolean reloadUI = DataSource.RELOAD_UI;
					if (this.saveImageName != null && reloadUI) {
						b = null;
					} else {
						b = MainActivity.getCachedImage(key);
					}

					// A cache hit returns early, and the finally block still releases the task
					// slot.
					if (b != null) {
						LogUtils.d("ILT using cached: " + key);
						return b;
					} else {
						started = System.currentTimeMillis();

						//not in the memory cache - start loading

						if (fakeLoadedBM != null) {
							b = fakeLoadedBM;
							LogUtils.i("ILT - fake downloaded " + b.getWidth() + "x" + b.getHeight() + " key = " + key);
						} else {

							if (tryDoubleSize && url.indexOf(".png") > 0 && MainActivity.pixelDensity > 1.4) {
								String url2 = url.replace(".png", "@2x.png");
								try {
									LogUtils.v("ILTREQ tryDoubleSize " + url2);
									if (url2.startsWith("https")) {
										URL url3 = new URL(url2);
										HttpsURLConnection conn = (HttpsURLConnection) url3.openConnection();
										try (InputStream is = conn.getInputStream()) {
											downloas = Tools.readStream(is, 2048);
										} finally {
											conn.disconnect();
										}
									} else {
										URL url3 = new URL(url2);
										HttpURLConnection conn = (HttpURLConnection) url3.openConnection();
										try (InputStream is = conn.getInputStream()) {
											downloas = Tools.readStream(is, 2048);
										} finally {
											conn.disconnect();
										}
									}

									BitmapFactory.Options opts = new BitmapFactory.Options();
									// inScaled false decodes at the file's own pixel size. RGB_565
									// uses 2 bytes per pixel and drops alpha.
									opts.inScaled = false;
									opts.inPreferredConfig = Bitmap.Config.RGB_565;
									b = BitmapFactory.decodeByteArray(downloas, 0, downloas.length, opts);
								} catch(Exception e) {
									LogUtils.i("ILT 1 Exception: " + e.getMessage());
								}
							}
							// This branch keeps the raw bytes so the caches can store them. A
							// network failure here ends the task with null instead of trying the
							// stream branch.
							if (b == null && MainActivity.CACHIN_ON_EXT_MEM_ENABLED && ipaperImageCutHalf == false && Tools.isSDCardWritable()) {

								try {
									LogUtils.v("ILTREQ " + url);
									if (url.startsWith("https")) {
										URL url2 = new URL(url);
										HttpsURLConnection conn = (HttpsURLConnection) url2.openConnection();
										try (InputStream is = conn.getInputStream()) {
											downloas = Tools.readStream(is, 4096);
										} finally {
											conn.disconnect();
										}
									} else {
										URL url2 = new URL(url);
										HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
										try (InputStream is = conn.getInputStream()) {
											downloas = Tools.readStream(is, 4096);
										} finally {
											conn.disconnect();
										}
									}
								} catch(Exception e) {
									if(e instanceof FileNotFoundException) {
										LogUtils.e("File not found " + url);
									} else {
										LogUtils.e(e);
									}
									return null;
								}

								BitmapFactory.Options opts = new BitmapFactory.Options();
								opts.inScaled = false;
								opts.inPreferredConfig = Bitmap.Config.RGB_565;
								b = BitmapFactory.decodeByteArray(downloas, 0, downloas.length, opts);
							} else if(b == null) {
								LogUtils.v("ILTREQ " + url);
								InputStream is;
								HttpURLConnection conn;
								if (url.startsWith("https")) {
									URL url2 = new URL(url);
									conn = (HttpsURLConnection) url2.openConnection();
									is = conn.getInputStream();
								} else {
									URL url2 = new URL(url);
									conn = (HttpURLConnection) url2.openConnection();
									is = conn.getInputStream();
								}

								try {
									BitmapFactory.Options opts = new BitmapFactory.Options();
									opts.inScaled = false;
									opts.inPreferredConfig = Bitmap.Config.RGB_565;
									b = BitmapFactory.decodeStream(is, null, opts);
								} finally {
									is.close();
									conn.disconnect();
								}
							}
						}
					}

					if(downloas != null) {
						LogUtils.i("Dowload time/size " + (System.currentTimeMillis() - started) + "ms / " + CommonUtils.getDataSize(downloas.length) + " for URL " + url);
					}

					if (b != null) {

						LogUtils.i("ILT - downloaded " + b.getWidth() + "x" + b.getHeight() + " key = " + key);

						if (saveImageName != null) {
							MainActivity.cacheImage(saveImageName, b, downloas, true);
							if (onResultCall != null) onResultCall.imageDownloaded(b, downloas, false);
							LogUtils.v("MEDIA ICON '" + saveImageName + "' = " + b);
							// With onPostResultCall set, b is returned so onPostExecute can pass
							// it on. Otherwise null reaches onPostExecute.
							if(onPostResultCall != null) {
								// proceed to onPost for the res call, fall through...
							} else {
								// stop here...
								return null;
							}
						} else {
							if(isCancelled()) return null;

							// apply image transformations and scaling as requested
							if (ipaperImageCutHalf && b.getHeight() > b.getWidth()) {
								b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight() / 2);
								downloas = null;
							}

							// Reads the view width on the UI thread after layout, and waits at
							// most 20 × 50 ms = 1 s for the reply.
							if (specialScaleMode == false && scale && MainActivity.initialContentLoad == false && this.scaleTargetW < 1) {
								ImageView iv = imageViewReference != null ? imageViewReference.get() : null;

								if (iv != null) {
									iwpostFinished = false;

									iv.post(() -> {
										if (this.scaleTargetW < 1) {
											this.scaleTargetW = iv.getWidth();
										}
										iwpostFinished = true;
									});

									// wait (up to about 1s) for the UI thread to report the image view width
									for(int z = 0; iwpostFinished == false && z < 20 ; z++) {
										Thread.sleep(50);
									}
								}
							}

							if(scale) {
								if (scaleTargetW < 1) {
									// could happen if no image view
									scaleTargetW = scaleTargetW2; // use the fallback
									LogUtils.e("ILT: Fallback to size " + scaleTargetW + "x0");
								}

								if(scaleTargetW < 1) {
									scale = false;
									LogUtils.e("ILT: Aborting scale, not size info: " + url + " " + scaleTargetW2 + "x0");
								}
							}

							// Only shrinks: with width 1600 and target 800, the bitmap is scaled
							// to 800 wide. Filtering is off only for edition images on phone
							// layouts. If a new bitmap is produced, the bytes are dropped.
							if (scale && MainActivity.initialContentLoad == false) {
								LogUtils.d("ILT - scaling anchor = " + scaleTargetW + "x0");
								if (b.getWidth() > scaleTargetW) {
									Bitmap bitmap = Tools.scaleDownByWidth(b, scaleTargetW, !(specialScaleMode && MainActivity.PHONE_LAYOUT));
									if (b != bitmap) downloas = null;
									LogUtils.d("ILT - scaling bitmap to " + bitmap.getWidth() + "x" + bitmap.getHeight() + " filter = " + !(specialScaleMode && MainActivity.PHONE_LAYOUT));
									b = bitmap;
								} else {
									LogUtils.d("ILT - scaling not needed: " + b.getWidth() + "x" + b.getHeight());
								}
							}

							if (ipaperImage || ipaperImage4archive) {
								MainActivity.instance.pdfManager.cacheEditionTitlePageImage(ipaperEdition, b, downloas, ipaperSize, ipaperImage4archive);
							} else {
								MainActivity.cacheImage(key, b, downloas, true);
								if (putCache != null) putCache.put(key, b);
							}
						}
					}
				}
			} else {
				LogUtils.e("isCancelled " + params[0]);
			}
		} catch (Throwable t) {
			LogUtils.e("Download failed for URL:" + url, t);
			return null;
		} finally {
			MainActivity.removeImageTask(this);
			checkFollowupTasks(false);
		}
		return b;
	}

	/**
	 * Runs immediately when a slot is free. Otherwise it saves the parameters and queues the task
	 * behind others under the list lock.
	 */
	public void executeNowOrLater(String... params) {
		if(MainActivity.instance == null) return;

		if(params.length > 0) imgURL = params[0];
		if(imgURL.endsWith("null")) {
			LogUtils.e("INVALID URL - ILT.execute: " + imgURL);
		}

		if(MainActivity.canExecuteBgImageTask()) {
			// can execute now
			executeNow(params);
		} else {
			// schedule for later
			executeParams = params;
			synchronized (MainActivity.todoLater) {
				MainActivity.todoLater.add(this);
			}
		}
	}

	public int getContextId() {
		return contextId;
	}

	/**
	 * Cancellation frees the slot and starts the next queued task, like a normal finish.
	 */
	@Override
	protected void onCancelled() {
		MainActivity.removeImageTask(this);
		checkFollowupTasks(false);
	}

	/**
	 * Order: result callback, cancellation check, local file fallback, then delivery to the first
	 * target that is set.
	 */
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		try {
			if (MainActivity.instance == null) return;

			if (onPostResultCall != null) {
				onPostResultCall.imageDownloaded(bitmap, null, true);
				if (reportCode != 0) MainActivity.instance.notifyImageDownloaded(reportCode, bitmap);
				if (!onPostResultCall.setImage()) return; // the call doesn't want the image set on the view
			}

			// A cancelled task delivers null and may still use the local file fallback.
			if (isCancelled()) {
				bitmap = null;
			}

			// The file name is the last path segment, e.g. ".../p/page1.jpg?x=1" gives
			// "page1.jpg", looked up as "img.page1.jpg". For URLs containing the marker host, it
			// is the text between the last "/" and the last "-": ".../cover-large.jpg" gives
			// "cover".
			if (bitmap == null && MainActivity.pdfEditionDisplayed != null) {
				String fileName;
				if (url.contains("publisher.example")) {
					fileName = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("-"));
				} else {
					fileName = url.substring(url.lastIndexOf("/") + 1);
				}
				if (fileName.contains("?")) fileName = fileName.substring(0, fileName.indexOf("?"));

				File dirFile = NewsstandUtils.getNewsStandPdfDirectory(MainActivity.instance.getDataSource(), MainActivity.pdfEditionDisplayed);
				File file = new File(dirFile, "img." + fileName);
				// If the plain name is missing, the UTF-8 URL-encoded name is tried.
				if (!file.exists()) {
					fileName = URLEncoder.encode(fileName, "UTF-8");
					file = new File(dirFile, "img." + fileName);
				}
				if (file.exists()) {
					bitmap = BitmapFactory.decodeFile(file.getPath());
				}
			}


			// Targets are checked in this order: article activity, search activity, bookmark view,
			// then the plain image view.
			if (articleActivity != null) {
				articleActivity.get().layoutImages(bitmap);
			} else if (searchActivity != null) {
				searchActivity.get().setImageBitmap(this.imageViewReference.get(), bitmap);
			} else if (isBookmarkView) {
				ImageUtils.fitImageBitmap(this.imageViewReference.get(), bitmap);
			} else if (imageViewReference != null) {
				final ImageView imageView = imageViewReference.get();
				if (imageView != null) {
					if (bitmap == null) {
						if (hideImageOnFailure) {
							imageView.setVisibility(View.GONE);
						}
					} else {
						if (density > 0) {
							bitmap.setDensity(density);
						}

						final Bitmap bitmap2 = bitmap;
						// Activity.runOnUiThread runs the action at once when already on the UI
						// thread, as onPostExecute is.
						MainActivity.instance.runOnUiThread(() -> {
							try {
								LogUtils.i("set image " + url + " to imageview");
								if (fitToView) {
									ImageUtils.fitImageBitmap(imageView, bitmap2);
								} else {
									imageView.setImageBitmap(bitmap2);
								}
								if (myMergeAdapter != null) {
									myMergeAdapter.notifyDataSetChanged();
								}
								if (moveInMainActivity != null) {
									MainActivity.instance.moveInInterstitialAdSpace(moveInMainActivity, imageView);
								} else {
									imageView.setVisibility(View.VISIBLE);
								}
							} catch (Exception e) {
								LogUtils.e("cant update image view", e);
							}
						});

						if (anim_2 && MainActivity.initialContentLoad == false && moveInMainActivity == null) {
							Animation animation = AnimationUtils.loadAnimation(MainActivity.instance, R.anim.photo_fade_in);
							imageView.startAnimation(animation);
						}
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Throwable t) {
			LogUtils.e("IMGLOAD onPostExecute()", t);
		} finally {
			MainActivity.removeImageTask(this);
			checkFollowupTasks(false);
		}
	}

	public void setMoveInMainActivity(RelativeLayout rl) {
		this.moveInMainActivity = rl;
	}

	public void setNotifyDataSetChangedListener(MergeAdapter mergeAdapter) {
		this.myMergeAdapter = mergeAdapter;
	}

	/**
	 * Heights are only logged. The ipaper flags must be set before this call, because
	 * specialScaleMode is computed here. For example, targetW 600 becomes 900 in special mode.
	 */
	public void setScale(boolean scale, int targetW, int targetH, int targetW2, int targetH2) {
		this.scale = scale;
		this.specialScaleMode = (ipaperImage || ipaperImage4archive || ipaperImageCutHalf);
		this.scaleTargetW = targetW;
		this.scaleTargetW2 = targetW2;
		if(this.specialScaleMode) {
			// increase res on special mode
			this.scaleTargetW = (int)( targetW * 1.5 );
			this.scaleTargetW2 = (int)( targetW2 * 1.5 );
		}

		// In debug builds, a call with both widths 0 dumps the call stack to show the caller.
		if(LogUtils.isDebug()) {
			if (targetW == 0 && targetW2 == 0) {
				LogUtils.d("setScale " + targetW + "x" + targetH + " " + targetW2 + "x" + targetH2);
				Thread.dumpStack();
			}
		}
	}

	/**
	 * imageDownloaded receives onPost false from the background path and true from onPostExecute.
	 * setImage decides whether onPostExecute goes on to set the view.
	 */
	public interface ResultCall {
		void imageDownloaded(Bitmap b, byte[] data, boolean onPost);
		boolean setImage();
	}

	/**
	 * Defaults setImage() to false, so subclasses only receive the bitmap and the view is never
	 * set.
	 */
	public static abstract class ResultCall2 implements ResultCall {
		public boolean setImage() {
			return false;
		}
	}
}
