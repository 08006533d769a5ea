/*
 * Builds the views for one content box on a RelativeLayout. fillLayout walks items in order, picks
 * a view for each item type (text, image, gallery, PDF preview, web page or one of several ad
 * kinds), positions it with Size.percentizeSelf against the screen size and adds it, so later
 * items draw over earlier ones. Text and article images are bound from boxData only when hasData()
 * holds, while gallery, icon and text-geometry choices read the data parameter. Images come from
 * MainActivity's bitmap cache, or else from an ImageLoadingTask. fillLayout stores the delegate
 * that the click handlers and onClick later call, so it must run before any click.
 */
package inews.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.TextViewCompat;

import com.adnuntius.android.sdk.AdnuntiusAdWebView;
import com.adnuntius.android.sdk.CompletionHandler;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import cz.galrirex.inewshd.EllipsizingTextView;
import cz.galrirex.inewshd.Helper;
import cz.galrirex.inewshd.IActionDelegate;
import cz.galrirex.inewshd.IDebug;
import cz.galrirex.inewshd.ImageLoadingTask;
import cz.galrirex.inewshd.ImageViewActivity;
import cz.galrirex.inewshd.MainActivity;
import cz.galrirex.inewshd.PDFManager;
import cz.galrirex.inewshd.R;

import de.zalrevex.inews.util.AndroidUtils;
import de.zalrevex.inews.util.CommonUtils;
import de.zalrevex.inews.util.GlobalPurchaseUtil;
import de.zalrevex.inews.util.GoogleAnalyticsUtils;
import de.zalrevex.inews.util.LogUtils;
import de.zalrevex.inews.util.MeteredPaywallUtil;
import de.zalrevex.inews.view.AutoCropImageView;
import de.valdezo.advertising.MillennialMedia;

import inews.model.Item.ItemType;
import inews.model.PDFTitle.MediaNode;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Box implements ModelConst, IDebug, OnClickListener, Cloneable {

	/**
	 * Static, so it is shared by every Box. Each gallery holder writes the current time here on
	 * every touch it dispatches or intercepts.
	 */
	public static long lastGalleryTouch = 0;
	public String name;
	public Size size;
	public String querySection;
	public int queryMax;
	public int queryIndex;
	public int queryPriority;
	public int queryResultRow;
	/**
	 * hasData() treats both null and the QueryData.NO_DATA sentinel as "no data". Title, summary,
	 * subtitle, date and image items read from this field, not from fillLayout's data parameter.
	 */
	public QueryData boxData;
	/**
	 * Overwritten on each fillLayout call. The click handlers created there and onClick read it at
	 * click time.
	 */
	public IActionDelegate delegate;
	public String refpageName;
	public List<Item> items;
	public AppConfig.FontInf font;
	public double alpha;
	public int bgColor;
	public int freetextColor;
	public int freetextSize;
	public String freetextFontSpecStr;
	public String freetextLabel;
	public String bgImageUrl;
	public boolean invalid;

	/**
	 * Object.clone gives a shallow copy, so the copy shares items, boxData, delegate and size with
	 * the original.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Each item is built inside its own try/catch, so an exception in one item is logged and the
	 * remaining items are still added. scrW and scrH are the reference sizes that each item's Size
	 * is converted against.
	 */
	public void fillLayout(final RelativeLayout ly, final MainActivity context, int scrW, int scrH, final QueryData data, IActionDelegate delegate) {

		// Checked once per call. Every web or ad-web item in this pass gets the same offline
		// decision.
		boolean isNetworkConnected = AndroidUtils.isNetworkConnected(context);
		int boxTitleTransform = context.getResources().getInteger(R.integer.replace_bookmark_title);
		this.delegate = delegate;

		// -1 on tablets means no cap, because setMaxLines is applied below only when the value is
		// greater than 0.
		final int titleLines = MainActivity.PHONE_LAYOUT ? context.getResources().getInteger(R.integer.dyn_content_title_maxlines) : -1;
		final int summaryLines = MainActivity.PHONE_LAYOUT ? context.getResources().getInteger(R.integer.dyn_content_summary_maxlines) : -1;

		for (final Item thisItem : items) {
			try {
				// When offline, web items, and adweb items while the showAds preference is on
				// (default true), get a WebView with JavaScript off. It shows the configured
				// defaultadweb HTML instead of the item's URL, and continue skips the normal web
				// branch.
				if (!isNetworkConnected && (thisItem.type == ItemType.web || (thisItem.type == ItemType.adweb && context.getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("showAds", true)))) {
					WebView t = new WebView(context);
					WebSettings ws = t.getSettings();
					ws.setBuiltInZoomControls(false);
					ws.setJavaScriptEnabled(false);
					ws.setSupportMultipleWindows(false);
					ws.setJavaScriptCanOpenWindowsAutomatically(true);
					ws.setLoadsImagesAutomatically(true);
					ws.setDomStorageEnabled(true);
					ws.setLoadWithOverviewMode(true);
					ws.setUseWideViewPort(true);
					t.loadData(context.getDataSource().getConfig().defaultadweb, "text/html; charset=utf-8", null);
					Log.d("Box","fillLayout() t.loadData() url: "+context.getDataSource().getConfig().defaultadweb);
					Size s = thisItem.size.percentizeSelf(scrW, scrH);
					t.setTranslationX(s.x);
					t.setTranslationY(s.y);
					ly.addView(t, new RelativeLayout.LayoutParams((int) s.w, (int) s.h));
					continue;
				}

				// Only icon items whose dataSource is "rightsIcon" render, and only when the
				// metered paywall model is enabled. Every other icon item is skipped.
				if (thisItem.type == ItemType.icon) {
					if (!thisItem.dataSource.equals("rightsIcon") || !MeteredPaywallUtil.meteredPaywallConfigData.metered_paywall_model) {
						continue;
					}

					// The right is looked up by the string form of data.rightType. If its iconUrl
					// is empty, nothing is added for this item.
					MeteredPaywallUtil.MeteredPaywallRight right = MeteredPaywallUtil.meteredPaywallConfigData.meteredPaywallRights.get(data.rightType.toString());
					if (CommonUtils.notEmpty(right.iconUrl)) {
						Size s = thisItem.size.percentizeSelf(scrW, scrH);
						ImageView thisImageView;
						thisImageView = new AutoCropImageView(context);
						thisImageView.setScaleType(MainActivity.PHONE_LAYOUT ? ScaleType.CENTER_CROP : ScaleType.FIT_XY);
						int bgc = thisItem.bgColor;
						// An alpha below 1 replaces the colour's own alpha channel. For example,
						// alpha 0.5 gives (int) 127.5 = 127. An alpha of 1 or more keeps bgColor
						// unchanged.
						if (thisItem.alpha < 1) bgc = Color.argb((int) (thisItem.alpha * 255), Color.red(bgc), Color.green(bgc), Color.blue(bgc));
						thisImageView.setBackgroundColor(bgc);
						thisImageView.setTranslationX(s.x);
						thisImageView.setTranslationY(s.y);
						ly.addView(thisImageView, new RelativeLayout.LayoutParams((int) s.w, (int) s.h));
						// Without data, the view is still added with its background but no image
						// is requested.
						if (hasData()) {
							// The icon URL is resolved through the data source, and the cache key
							// is derived from that full URL. A cache hit is set at once; otherwise
							// the image loads asynchronously into the same view.
							String url = MainActivity.instance.getDataSource().makeUrl(right.iconUrl);
							String cachekey = Helper.getImageKey(url);
							Bitmap bmp = MainActivity.getCachedImage(cachekey);
							if (bmp != null) {
								thisImageView.setImageBitmap(bmp);
							} else {
								LogUtils.v("loading right.iconUrl for cachekey " + cachekey);
								ImageLoadingTask ilt = new ImageLoadingTask(thisImageView, delegate.getContextID());
								ilt.executeNowOrLater(url, cachekey);
							}
						}
					}

				} else if (thisItem.type == ItemType.gallery) {
					// The suffix is written back into each MediaNode, so data.medias and the JSON
					// sent to the full-screen viewer carry it too. It is appended only once.
					String[] urls = new String[data.medias.size()];
					// After the loop, i equals urls.length and sets the number of indicator dots.
					int i = 0;
					for (final MediaNode mn : data.medias) {
						// For example, "a.jpg" becomes "a.jpg?tn=MEDIUM" and "a.jpg?w=1" becomes
						// "a.jpg?w=1&tn=MEDIUM".
						if (mn.url.endsWith("tn=MEDIUM")) {
							// already carries the suffix
						} else if (mn.url.indexOf("?") >= 0) {
							mn.url += "&tn=MEDIUM";
						} else {
							mn.url += "?tn=MEDIUM";
						}
						urls[i++] = mn.url;
						Log.d("Box","ItemType.gallery url: "+urls[i-1]);
					}
					Size galsize = thisItem.size.percentizeSelf(scrW, scrH);
					// Inflated with attachToRoot false so it can be added below with the
					// percentized size instead of the XML size.
					LinearLayout ll = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dc_gallery_view, ly, false);
					ll.setTranslationX(galsize.x);
					ll.setTranslationY(galsize.y);
					ly.addView(ll, new RelativeLayout.LayoutParams((int) galsize.w, (int) galsize.h));
					// A single ImageView serves every page. Swiping replaces its bitmap rather
					// than adding views.
					ImageView img = new AutoCropImageView(context);
					img.setScaleType(MainActivity.PHONE_LAYOUT ? ScaleType.CENTER_CROP : ScaleType.FIT_XY);
					img.setPadding(3, 0, 3, 0);
					img.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT
					));

					LinearLayout galImageHolder = (LinearLayout) ll.findViewById(R.id.lyImageHolder);
					LinearLayout lyImageParent = ll.findViewById(R.id.lyImageParent);
					TextView tvPageIndicator = ll.findViewById(R.id.tvPageIndicator);
					// one "• " pair per gallery image
					final String indicatorString = new String(new char[i]).replace("\0", "\u2022 ");
					final StringBuffer indBuf = new StringBuffer(indicatorString);
					// The first dot is marked. With 3 images, "• • • " becomes "● • • ". Each dot
					// sits at index 2k, followed by a space.
					tvPageIndicator.setText(indBuf.replace(0, 1, "●").toString());

					// onInterceptTouchEvent always returns true, so the child image never receives
					// touches and this holder's onTouchEvent decides between a tap and a swipe.
					// ind holds the page currently shown.
					LinearLayout lyImageHolder = new LinearLayout(context) {
						private float downX;
						private float downY;
						private float upX;
						private float upY;
						private long touchStartTime;
						int ind = 0;
						MotionEvent lastEvent = null;

						@Override
						public boolean dispatchTouchEvent(MotionEvent me) {
							lastGalleryTouch = System.currentTimeMillis();
							return super.dispatchTouchEvent(me);
						}

						@Override
						public boolean onInterceptTouchEvent(MotionEvent e) {
							lastGalleryTouch = System.currentTimeMillis();
							return true;
						}

						@Override
						public boolean onTouchEvent(MotionEvent event) {
							int p = event.getAction();
							switch (p) {
								case MotionEvent.ACTION_DOWN:
									downX = event.getX();
									downY = event.getY();
									upX = event.getX();
									upY = event.getY();
									touchStartTime = System.currentTimeMillis();
									lastEvent = event;
									break;

								case MotionEvent.ACTION_UP:
								case MotionEvent.ACTION_CANCEL:
								case MotionEvent.ACTION_OUTSIDE: {
									// A cancelled gesture ends with no tap and no page change.
									if (p == MotionEvent.ACTION_CANCEL) return true;
									upX = event.getX();
									upY = event.getY();
									// deltaX is positive when the finger moved toward smaller x
									// between down and up.
									float deltaX = downX - upX;

									long diffMillis = System.currentTimeMillis() - touchStartTime;
									// a short horizontal movement counts as a tap and opens the full-screen viewer
									if (Math.abs(deltaX) < 20) {
										// The viewer receives every media node as a JSON array
										// string under "data" and the current page under
										// "gal_index". A node whose toJson throws is left out of
										// the array.
										Intent i = new Intent();
										JSONArray ja = new JSONArray();

										for (MediaNode mn : data.medias) {
											try {
												ja.put(mn.toJson());
											} catch (JSONException ex) {
												ex.printStackTrace();
											}
										}

										i.putExtra("data", ja.toString());

										i.putExtra("gal_index", ind);
										i.setClass(context, ImageViewActivity.class);
										context.startActivity(i);
										return true;
									}

									// left2right is true for a positive deltaX and advances to the
									// next image; otherwise the gallery goes back one.
									boolean left2right = deltaX > 0;

									// scroll next page
									int ind = this.ind;
									// Adding length - 1 and then taking the modulus steps back
									// without going negative. With 3 images, going back from 0
									// gives (0 + 2) % 3 = 2, and going forward from 2 gives 3 % 3
									// = 0.
									ind += left2right ? 1 : urls.length - 1;
									ind %= urls.length;
									// The shared buffer is first reset to all plain dots, so only
									// the new page's dot is marked.
									indBuf.replace(0, indicatorString.length(), indicatorString);
									// For ind 1 with 3 images, characters 2..3 are replaced,
									// giving "• ● • ".
									String indString = indBuf.replace(ind * 2, ind * 2 + 1, "●").toString();
									tvPageIndicator.setText(indString);
									this.ind = ind;

									// A cached bitmap is shown with the fade-in animation.
									// Otherwise the load runs asynchronously with no fade.
									String cachekey = Helper.getImageKey(urls[ind]);
									Bitmap bmp = MainActivity.getCachedImage(cachekey);
									if (bmp != null) {
										img.setImageBitmap(bmp);
										Animation animFadeIn = AnimationUtils.loadAnimation(context, R.anim.photo_fade_in);
										img.startAnimation(animFadeIn);
									} else {
										LogUtils.v("loading box image for cachekey " + cachekey);
										ImageLoadingTask ilt = new ImageLoadingTask(img, delegate.getContextID());
										try {
											Log.d("Box","load thisItem.type: "+ thisItem.type + " url: "+ urls[ind]);
										} catch (Exception e) {
											// ignore logging failures
										}
										ilt.executeNowOrLater(urls[ind], cachekey);
									}
								}
							}

							return true;
						}
					};
					// The custom holder takes the layout parameters of the inflated lyImageParent,
					// then replaces whatever lyImageHolder contained.
					lyImageHolder.setLayoutParams(lyImageParent.getLayoutParams());
					galImageHolder.removeAllViews();
					galImageHolder.addView(lyImageHolder);
					lyImageHolder.removeAllViews();
					lyImageHolder.addView(img);


					// The first image is shown initially. If data.medias is empty, urls[0] throws
					// ArrayIndexOutOfBoundsException; the outer catch logs it after the gallery
					// layout has already been added.
					String cachekey = Helper.getImageKey(urls[0]);
					Bitmap bmp = MainActivity.getCachedImage(cachekey);
					if (bmp != null) {
						img.setImageBitmap(bmp);
						Animation animFadeIn = AnimationUtils.loadAnimation(context, R.anim.photo_fade_in);
						img.startAnimation(animFadeIn);
					} else {
						LogUtils.v("loading box image for cachekey " + cachekey);
						ImageLoadingTask ilt = new ImageLoadingTask(img, delegate.getContextID());
						ilt.executeNowOrLater(urls[0], cachekey);
					}
					continue;

				} else if (thisItem.type == ItemType.freetext) {
					// Free text comes from the item's own freetextText rather than from boxData,
					// so it renders with or without data.
					AppCompatTextView freetextBox = new AppCompatTextView(context);
					try {
						Log.d("Box","load thisItem.type: "+ thisItem.type );
					} catch (Exception e) {
						// ignore logging failures
					}
					int bgc = thisItem.bgColor;
					if (thisItem.alpha < 1) bgc = Color.argb((int) (thisItem.alpha * 255), Color.red(bgc), Color.green(bgc), Color.blue(bgc));
					freetextBox.setBackgroundColor(bgc);
					thisItem.font.applyTo(freetextBox, true);
					// Alignment 0 gives left and vertically centred, 1 gives centred on both axes,
					// and any other value gives right and vertically centred.
					freetextBox.setGravity(thisItem.alignment == 0 ? Gravity.LEFT | Gravity.CENTER_VERTICAL : (thisItem.alignment == 1 ? Gravity.CENTER : Gravity.RIGHT | Gravity.CENTER_VERTICAL));
					// When the autosizing_text resource is 1, text shrinks uniformly from
					// font.sizePixels (truncated to int) down to 12 in steps of 1, interpreted as
					// dip.
					if (context.getResources().getInteger(R.integer.autosizing_text) == 1) {
						TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(freetextBox, 12, (int) thisItem.font.sizePixels, 1, TypedValue.COMPLEX_UNIT_DIP);
					}
					Size s = thisItem.size.percentizeSelf(scrW, scrH);
					freetextBox.setSingleLine(false);
					freetextBox.setEllipsize(TextUtils.TruncateAt.END);
					// HTML markup is rendered. A null text leaves the box empty but still adds it.
					if (thisItem.freetextText != null) freetextBox.setText(Html.fromHtml(thisItem.freetextText));
					freetextBox.setTranslationX(s.x);
					freetextBox.setTranslationY(s.y);
					ly.addView(freetextBox, new RelativeLayout.LayoutParams((int) s.w, (int) s.h));
					continue;

				} else if (thisItem.type == ItemType.textbox) {
					boolean isTitle = false;
					if (thisItem.dataSource != null) {
						// "title" is matched case-insensitively, but "headline" only in exactly
						// that case. A null title skips the whole item, so no view is added for
						// it.
						if ("title".equals(thisItem.dataSource.toLowerCase()) || "headline".equals(thisItem.dataSource)) {
							if (boxData.getTitle() == null) {
								LogUtils.i("Title is null");
								continue;
							}
							LogUtils.i("Title:" + boxData.getTitle().trim());
							// The layout's debug tag receives the rendered title of the last title
							// item processed.
							ly.setTag(R.id.tag_debug_text, Html.fromHtml(boxData.getTitle().trim()));
							isTitle = true;
						}
					}
					EllipsizingTextView textBox = new EllipsizingTextView(context);
					int bgc = thisItem.bgColor;
					if (thisItem.alpha < 1) bgc = Color.argb((int) (thisItem.alpha * 255), Color.red(bgc), Color.green(bgc), Color.blue(bgc));
					textBox.setBackgroundColor(bgc);
					textBox.setGravity(thisItem.alignment == 0 ? Gravity.LEFT | Gravity.CENTER_VERTICAL : (thisItem.alignment == 1 ? Gravity.CENTER : Gravity.RIGHT | Gravity.CENTER_VERTICAL));
					thisItem.font.applyTo(textBox, true);
					if (context.getResources().getInteger(R.integer.autosizing_text) == 1) {
						TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textBox, 12, (int) thisItem.font.sizePixels, 1, TypedValue.COMPLEX_UNIT_DIP);
					}
					// Font names are matched case-insensitively against four markers, each mapped
					// to a bundled font resource. The bold test looks for "Bold" in the first two
					// branches and "bold" in the last two, and both tests are case-sensitive.
					// Names matching no marker keep the typeface that font.applyTo set.
					if (thisItem.font.name != null && thisItem.font.name.toLowerCase().contains("_enabkvwnmkg")) {
						if (thisItem.font.name.contains("Bold")) {
							textBox.setTypeface(ResourcesCompat.getFont(context, R.font._enabkvwnmkg), Typeface.BOLD);
						} else {
							textBox.setTypeface(ResourcesCompat.getFont(context, R.font._enabkvwnmkg));
						}
					} else if (thisItem.font.name != null && thisItem.font.name.toLowerCase().contains("hx2iutkyw6iz")) {
						if (thisItem.font.name.contains("Bold")) {
							textBox.setTypeface(ResourcesCompat.getFont(context, R.font.hx2iutkyw6iz), Typeface.BOLD);
						} else {
							textBox.setTypeface(ResourcesCompat.getFont(context, R.font.hx2iutkyw6iz));
						}
					} else if (thisItem.font.name != null && thisItem.font.name.toLowerCase().contains("josefinsans")) {
						if (thisItem.font.name.contains("bold")) {
							textBox.setTypeface(ResourcesCompat.getFont(context, R.font.josefinsans_bold), Typeface.BOLD);
						} else {
							textBox.setTypeface(ResourcesCompat.getFont(context, R.font.josefinsans_regular));
						}
					} else if (thisItem.font.name != null && thisItem.font.name.toLowerCase().contains("roboto")) {
						if (thisItem.font.name.contains("bold")) {
							textBox.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_bold), Typeface.BOLD);
						} else {
							textBox.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_regular));
						}
					}
					// The geometry depends on data.imageURL, not boxData. When that URL is empty,
					// size_no_image is used instead.
					Size s = CommonUtils.notEmpty(data.imageURL) ? thisItem.size.percentizeSelf(scrW, scrH) : thisItem.size_no_image.percentizeSelf(scrW, scrH);
					textBox.setLayoutParams(new RelativeLayout.LayoutParams((int) s.w, (int) s.h));
					textBox.setTranslationX(s.x);
					textBox.setTranslationY(s.y);
					ly.addView(textBox);
					// Text is bound only with data. Title and summary go through the QueryData
					// helpers with the replace_bookmark_title resource value. Every bound text box
					// gets this Box as click listener and its Item as tag, which onClick passes on
					// to the delegate.
					if (hasData()) {
						if (isTitle) {
							textBox.setText(Html.fromHtml(QueryData.getArticleTitle(boxData, boxTitleTransform).trim()));
							textBox.setOnClickListener(this);
							textBox.setTag(thisItem);
							textBox.setContentDescription("articleText");
							if (titleLines > 0) textBox.setMaxLines(titleLines);
						} else {
							// Non-title boxes recognise summary, subtitle and publdate, each
							// compared case-insensitively. Any other dataSource leaves the box
							// empty and not clickable.
							if (thisItem.dataSource != null && "summary".equals(thisItem.dataSource.toLowerCase())) {
								textBox.setText(Html.fromHtml(QueryData.getArticleSummary(boxData, boxTitleTransform).trim()));
								textBox.setOnClickListener(this);
								textBox.setTag(thisItem);
								textBox.setContentDescription("articleText");
								if (summaryLines > 0) textBox.setMaxLines(summaryLines);
							}
							if (thisItem.dataSource != null && "subtitle".equals(thisItem.dataSource.toLowerCase())) {
								textBox.setText(Html.fromHtml(boxData.getImageSubtitle().trim()));
								textBox.setOnClickListener(this);
								textBox.setTag(thisItem);
								textBox.setContentDescription("articleText");
							}
							if (thisItem.dataSource != null && "publdate".equals(thisItem.dataSource.toLowerCase())) {
								// Formatted with the app config's publication date format.
								textBox.setText(MainActivity.instance.getAppConf().sdf_publication_date.format(boxData.publicationDate));
								textBox.setOnClickListener(this);
								textBox.setTag(thisItem);
								textBox.setContentDescription("articleText");
							}
						}
					}
					continue;

				} else if (thisItem.type == ItemType.image && CommonUtils.notEmpty(boxData.getImageUrl())) {
					Size s;
					ImageView thisImageView;
					try {
						Log.d("Box","load thisItem.type: "+ thisItem.type + " url: "+ boxData.getImageUrl());
					} catch (Exception e) {
						// ignore logging failures
					}

					s = thisItem.size.percentizeSelf(scrW, scrH);
					// With centerVertical, a plain ImageView always uses CENTER_CROP. Otherwise
					// AutoCropImageView uses CENTER_CROP on phones and FIT_XY on tablets.
					thisImageView = context.getAppConf().centerVertical ? new ImageView(context) : new AutoCropImageView(context);
					thisImageView.setScaleType(context.getAppConf().centerVertical || MainActivity.PHONE_LAYOUT ? ScaleType.CENTER_CROP : ScaleType.FIT_XY);
					int bgc = thisItem.bgColor;
					if (thisItem.alpha < 1) bgc = Color.argb((int) (thisItem.alpha * 255), Color.red(bgc), Color.green(bgc), Color.blue(bgc));
					thisImageView.setBackgroundColor(bgc);
					final GradientDrawable gd = new GradientDrawable();
					if (thisItem.gradient != null && thisItem.gradient.active) {
						// The gradient runs from fully transparent to gradient.color, and its 0..1
						// alpha is scaled to 0..255.
						gd.setColors(new int[]{Color.parseColor("#00000000"), thisItem.gradient.color});
						if (thisItem.gradient.orientation == 3) gd.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
						gd.setAlpha((int) (thisItem.gradient.alpha * 255));
						
						// Above API 22 the gradient is drawn as the view's foreground. On 22 and
						// below it is layered over the bitmap as a LayerDrawable, as in the
						// branches below.
						if (android.os.Build.VERSION.SDK_INT > 22) {
							BoxApiHelper.setForeground(thisImageView, gd);
						}
					}
					thisImageView.setLayoutParams(new RelativeLayout.LayoutParams((int) s.w, (int) s.h));
					thisImageView.setX(s.x);
					thisImageView.setY(s.y);
					ly.addView(thisImageView);
					if (hasData()) {
						final String url = boxData.getImageUrl();
						// The cache key here comes from boxData itself, not from the URL string.
						final String cachekey = Helper.getImageKey(boxData, true);
						Bitmap bmp = MainActivity.getCachedImage(cachekey);
						if (bmp != null) {
							thisImageView.setImageBitmap(bmp);
							if (android.os.Build.VERSION.SDK_INT <= 22) {
								LayerDrawable ld = new LayerDrawable(new Drawable[]{ thisImageView.getDrawable(), gd });
								thisImageView.setImageDrawable(ld);
							}
						} else {
							LogUtils.v("loading box image for cachekey " + cachekey);
							ImageLoadingTask ilt = new ImageLoadingTask(thisImageView, delegate.getContextID());
							ilt.executeNowOrLater(url, cachekey);
							
							// For asynchronous loads on API 22 and below, the gradient is layered
							// on the first layout change after a drawable is present. The listener
							// then removes itself, so this happens once. Layout changes before the
							// image arrives leave the listener in place.
							if (android.os.Build.VERSION.SDK_INT <= 22) {
								thisImageView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
									@Override
									public void onLayoutChange(View v, int left, int top, int right,
											int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
										ImageView img = (ImageView) v;
										if (img.getDrawable() != null && gd != null) {
											LayerDrawable ld = new LayerDrawable(new Drawable[]{ img.getDrawable(), gd });
											img.setImageDrawable(ld);
											v.removeOnLayoutChangeListener(this);
										}
									}
								});
							}
						}
						thisImageView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The "dynamicContent" key is shared with the other click handlers
								// in this class. A click on any of them can therefore suppress the
								// others within the 1500 window.
								if (MainActivity.generateSingleClicks("dynamicContent", 1500))
									delegate.articleClicked(Box.this, thisItem, boxData);
							}
						});
					}
				} else if (thisItem.type == ItemType.pdf || thisItem.type == ItemType.PDF) {
					ImageView img = new ImageView(context);
					int bgc = thisItem.bgColor;
					if (thisItem.alpha < 1) bgc = Color.argb((int) (thisItem.alpha * 255), Color.red(bgc), Color.green(bgc), Color.blue(bgc));
					img.setBackgroundColor(bgc);
					Size s = thisItem.size.percentizeSelf(scrW, scrH);
					img.setTranslationX(s.x);
					img.setTranslationY(s.y);
					ly.addView(img, new RelativeLayout.LayoutParams((int) s.w, (int) s.h));
					PDFManager pdfMgr = context.getPdfManager();
					try {
						// If no newest edition exists, edition stays null. The preview lookup
						// below then throws inside this try, so the view stays empty but still
						// gets its click listener.
						PDFTitle.PublicationDate.PDFEdition randomEdition = context.getDataSource().getPDFNewestEdition();

						GlobalPurchaseUtil.NewsstandConfig nwsconf = GlobalPurchaseUtil.getNewsstandConfig(context);
						PDFTitle.PublicationDate.PDFEdition edition = null;
						if ( randomEdition != null ) {
							PDFTitle.PublicationDate pdate = randomEdition.getOwner();
							// The preferred edition id is matched by name among the editions of
							// the same publication date. Without one, the first configured app
							// edition's name is used, and the newest edition is the fallback when
							// neither matches. An empty editions list throws here and is caught
							// below.
							if ( CommonUtils.notEmpty(nwsconf.preferedEditionId) ) {
								for (PDFTitle.PublicationDate.PDFEdition pedit : pdate.editions) {
									if (pedit.name.equals(nwsconf.preferedEditionId)) { edition = pedit; break; }
								}
							} else {
								AppConfig.Edition first = context.getAppConf().editions.get(0);
								for (PDFTitle.PublicationDate.PDFEdition pedit : pdate.editions) {
									if (pedit.name.equals(first.name)) { edition = pedit; break; }
								}
							}
							if (edition == null) edition = randomEdition;
						} else {
							edition = randomEdition;
						}

						String previewUrl = edition.getPreviewMedium();
						// 0 = small preview (phone), 1 = medium preview
						int editionTitlePageImageSize = 1;
						if (MainActivity.PHONE_LAYOUT) {
							editionTitlePageImageSize = 0;
							previewUrl = edition.getPreviewSmall();
						}
						// The size index chosen above selects which cached title page is looked
						// up.
						Bitmap cachedImage =
								pdfMgr.getEditionTitlePageCachedImage(edition, editionTitlePageImageSize, true);

						if ( cachedImage != null ) {

							img.setImageBitmap(cachedImage);

						} else if ( edition.hasPreview() ) {

							// The ipaper fields tell the loading task which edition and preview
							// size the image belongs to.
							ImageLoadingTask ilt = new ImageLoadingTask(img, false, -1);
							ilt.ipaperImage = true;
							ilt.ipaperSize = editionTitlePageImageSize;
							ilt.ipaperEdition = edition;

							try {
								Log.d("Box", "load thisItem.type: " + thisItem.type + " url: " + (context.getDataSource().getBaseURL() + previewUrl));
							} catch (Exception e) {
								// ignore logging failures
							}
							// The request URL is the data source's base URL with the preview path
							// appended. No load starts when the edition has no preview.
							ilt.executeNowOrLater(context.getDataSource().getBaseURL() + previewUrl);
						}
					} catch (Exception ex) {
						LogUtils.e(ex);
					}
					img.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (MainActivity.generateSingleClicks("dynamicContent", 1500))
								delegate.pdfBoxClicked(Box.this, thisItem);
						}
					});
				} else if (thisItem.type == ItemType.web || (thisItem.type == ItemType.adweb && context.getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("showAds", true))) {
					final WebView t = new WebView(context);
					int bgc = thisItem.bgColor;
					if (thisItem.alpha < 1) bgc = Color.argb((int) (thisItem.alpha * 255), Color.red(bgc), Color.green(bgc), Color.blue(bgc));
					t.setBackgroundColor(bgc);
					WebSettings ws = t.getSettings();
					ws.setBuiltInZoomControls(false);
					ws.setJavaScriptEnabled(true);
					ws.setSupportMultipleWindows(false);
					ws.setJavaScriptCanOpenWindowsAutomatically(true);
					ws.setLoadsImagesAutomatically(true);
					ws.setDomStorageEnabled(true);
					ws.setLoadWithOverviewMode(true);
					ws.setUseWideViewPort(true);
					// With redirect set, navigations load inside this same WebView. Otherwise each
					// navigation opens outside the box (an external viewer below Android 19, the
					// internal one from 19 on), and returning true keeps the box on its original
					// page.
					if (thisItem.redirect) {
						t.setWebViewClient(new WebViewClient() {
							public boolean shouldOverrideUrlLoading(WebView view, String url) {
								view.loadUrl(url);
								return false;
							}
						});
					} else {
						t.setWebViewClient(new WebViewClient() {
							
							@Override
							public boolean shouldOverrideUrlLoading(WebView view, String url) {
								if (AndroidUtils.getAndroidVersion() < 19) {
									MainActivity.openExternalWebView(url);
								} else {
									MainActivity.openInternalWebViewx(url, true);
								}
								return true;
							}
						});
					}
					Size s = thisItem.size.percentizeSelf(scrW, scrH);
					t.setTranslationX(s.x);
					t.setTranslationY(s.y);
					ly.addView(t, new RelativeLayout.LayoutParams((int) s.w, (int) s.h));
					// For web items, dataSource holds the page URL. The same value is reported to
					// analytics on touch.
					t.loadUrl(thisItem.dataSource);

					try {
						Log.d("Box","load thisItem.type: "+ thisItem.type + " url: "+ thisItem.dataSource);
					} catch (Exception e) {
						// ignore logging failures
					}
					try {
						t.setOnTouchListener(new OnTouchListener() {
							// lastSend belongs to this WebView's listener, so the throttling is
							// per view.
							long lastSend = 0;

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_DOWN) {
									long now = System.currentTimeMillis();
									// report a hit at most every 3 seconds, swallow touches repeated within 300 ms
									if (now - lastSend > 3*1000) {
										GoogleAnalyticsUtils.sendAdwebHit(context, "adweb-url", thisItem.dataSource);
									} else if (now - lastSend < 300) {
										return true;
									}
									// Trace: a touch at 0 ms is reported, a touch at 200 ms is
									// swallowed without updating lastSend, a touch at 1000 ms is
									// passed on unreported and sets lastSend, and a touch at 3500
									// ms is also unreported because only 2500 ms have passed.
									// Returning false lets the WebView handle the touch as usual.
									lastSend = now;
								}
								return false;
							}
						});
					} catch (Exception ex) {
						LogUtils.e(ex);
					}
				} else if (thisItem.type == ItemType.adtech && context.getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("showAds", true)) {
					// Besides the showAds preference, the provider field must also match.
					// Otherwise nothing is added.
					if (thisItem.provider.equals("adtech")) {
						MillennialMedia m = new MillennialMedia(context.getAppConf());
						ly.addView(m.getBanner(context, thisItem.placementID, thisItem.refreshRate));
					}
				} else if (thisItem.type == ItemType.adnuntius && context.getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("showAds", true)) {
					if (thisItem.provider.equals("adnuntius")) {
						AdnuntiusAdWebView webView = new AdnuntiusAdWebView(MainActivity.instance);
						// The ad unit is requested by placementID through a JSON body. The
						// callbacks only log, and the view is added without a percentized size or
						// position.
						webView.loadFromApi("{\"adUnits\": [{\"auId\": \"" + thisItem.placementID + "\", \"kv\": [{\"version\":\"10\"}]}]}", new CompletionHandler() {
							@Override
							public void onComplete(int httpStatusCode) {
								Log.d("Adnuntius", "Tablet Completed ad: " + httpStatusCode);
							}

							@Override
							public void onFailure(String reason) {
								Log.d("Adnuntius", "Tablet Failure: " + reason);
							}
						});
						ly.addView(webView);
					}

				} else if (thisItem.type == ItemType.addfp && context.getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("showAds", true)) {
					AdManagerAdView adView = new AdManagerAdView(MainActivity.instance);
					try {
						// The requested size comes from the item's width and height. If creating
						// or setting it throws, LEADERBOARD is used instead. The ad unit id is
						// taken from dataSource.
						adView.setAdSizes(new AdSize(thisItem.width, thisItem.height));
					} catch (Exception e) {
						adView.setAdSizes(AdSize.LEADERBOARD);
					}
					adView.setAdUnitId(thisItem.dataSource);

					AdManagerAdRequest.Builder adrBuilder = new AdManagerAdRequest.Builder();
					AdManagerAdRequest adr = adrBuilder.build();
					adView.loadAd(adr);

					ly.addView(adView);
				} else {
					// Unmatched types end up here. This includes image items without a URL and ad
					// items while the showAds preference is off.
					LogUtils.e("skipping " + thisItem.type);
				}
			} catch (Exception ex) {
				LogUtils.e(ex);
			}
		}
	}

	/**
	 * Box implements Cloneable, so Object.clone does not throw here and the null return is not
	 * reached.
	 */
	public Box getCopy() {
		try {
			return (Box) clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean hasData() {
		// The sentinel is compared by identity. An equal but distinct QueryData still counts as
		// data.
		return null != boxData && QueryData.NO_DATA != boxData;
	}

	/**
	 * Handles clicks on bound text boxes, whose tag is their Item. Throttled clicks and boxes
	 * without data are ignored, and exceptions from the delegate are logged.
	 */
	@Override
	public void onClick(View v) {
		if (!MainActivity.generateSingleClicks("dynamicContent", 1500)) return;
		if (hasData()) {
			try {
				delegate.articleClicked(this, (Item) v.getTag(), boxData);
			} catch (Exception e) {
				LogUtils.e(e);
			}
		}
	}
}
