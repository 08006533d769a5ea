package cz.galrirex.inewshd;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.artifex.mupdf.MuPDFActivity;
import com.artifex.mupdf.MuPDFPageView;
import de.zalrevex.inews.util.CommonUtils;
import de.zalrevex.inews.util.GlobalPurchaseUtil;
import de.zalrevex.inews.util.GoogleBillingApi3Util;
import de.zalrevex.inews.util.LogUtils;
import de.zalrevex.inews.util.MeteredPaywallUtil;
import de.zalrevex.inews.util.NewsstandUtils;

import inews.IBuildInfo;
import inews.model.AppConfig;
import inews.model.BarInfo;
import inews.model.Box;
import inews.model.Item;
import inews.model.PDFTitle;
import inews.model.Page;
import java.util.ArrayList;

import org.json.JSONArray;

public class MainActivity extends Activity implements IDebug, IActionDelegate, Constants {

	public static boolean internalViewActive = false;
	private static Page displayedPage = null;
	public static float pixelDensity;
	public static boolean PHONE_LAYOUT;
	public static IBuildInfo buildInfo;
	public static MainActivity instance;
	public static DataSource dataSource;
	public GoogleBillingApi3Util mGoogleBillingServiceConnection = null;
	private boolean attachLogFile = false;

	private ViewFlipper mainSwitcher;
	private LinearLayout mainViewPanel;
	private boolean activityStopped;
	private boolean activityPaused;
	public boolean offlineMode;
	private long lastReload;    // last reload timestamp
	private long lastAppStop;
	private ToggleButton cbx_attach_log;
	/** if auto update check is in progress */
	boolean isCheckingUpdate = false;

	public PDFManager pdfManager;

	/**
	 * name of the edition to open explicitly
	 */
	public String ipaper4SelectedEdition;

	private PDFTitle.PublicationDate publicationDateToDisplay;

	private PDFTitle.PublicationDate.PDFEdition editionInReader;

	private boolean ad_is_rendering;

	private final ArrayList<BarInfo.BarItem> barExpansionItems;

	boolean menuCreated;

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// With its own option menu enabled, the app shows its own expansion UI and returns false
		// so the system menu stays hidden.
		if (getResources().getInteger(R.integer.create_own_option_menu) > 0) {
			showExpansionOptions();
			return false;
		}

		if (barExpansionItems.isEmpty()) return false;
		try {
			menu.clear();
			for (BarInfo.BarItem item: barExpansionItems) {
				if (item.show) {
					// The id and order of each menu item are its list index, so hidden items leave
					// gaps. indexOf returns the first equal item, so duplicate items share an id.
					int idx = barExpansionItems.indexOf(item);
					MenuItem mi = menu.add(0, idx, idx, item.label);
					if (item.imageLoaded!=null) mi.setIcon(new BitmapDrawable(getResources(), item.imageLoaded));
				}
			}
			menuCreated = true;
		} catch (Exception e) {
			LogUtils.e(e);
		}
		// Returns true even after an exception, so the menu may be partly filled.
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 101 : {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					attachLogFile = true;
					// The choice is stored under "attach_logfiles" whether it is granted or
					// denied.
					getSharedPreferences("", Context.MODE_PRIVATE).edit().putBoolean("attach_logfiles", attachLogFile).apply();
				}
				else {
					attachLogFile = false;
					getSharedPreferences("", Context.MODE_PRIVATE).edit().putBoolean("attach_logfiles", attachLogFile).apply();
					try {
						// The checkbox may not be inflated yet, so the null pointer is ignored.
						cbx_attach_log.setChecked(false);
					} catch (NullPointerException ignored) {
					}
				}
			}
		}
	}

	@Override
	protected void onRestart() {
		LogUtils.i("onRestart called");
		activityStopped = false;
		super.onRestart();

		try {
			// epaper view active and displayed: do not reload data
			if (dataSource.getConfig()!=null && dataSource.getConfig().epaperViewActive && getActivePage() == 6) {
				return;
			}

			// Coming back from an internal view within 60 minutes of the last reload only clears
			// the flag. Otherwise everything is reloaded.
			if (internalViewActive && CommonUtils.getTimeDiffInMinutess(lastReload,System.currentTimeMillis()) <= 60) {
				internalViewActive = false;
			}
			else {
				reloadAll();
			}
		} catch (NullPointerException nse){
			nse.printStackTrace();
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// This restores the edition name saved under "selection" in onSaveInstanceState.
		ipaper4SelectedEdition = savedInstanceState.getString("selection");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (instance == null) instance = this;
		// A new billing helper is created whenever none exists or the previous one is no longer
		// connected.
		if(mGoogleBillingServiceConnection == null ||
				!mGoogleBillingServiceConnection.isConnected){  // if no connection to billing service
			mGoogleBillingServiceConnection = new GoogleBillingApi3Util(this);
		}

		LogUtils.i("onResume called");
		buildInfo.updateUI(mainSwitcher.getDisplayedChild());

		activityPaused = false;

		// phones should always run only in portrait mode
		if (PHONE_LAYOUT) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else {  // only for tablets
			// On tablets with auto-rotate off, the current orientation is locked. With auto-rotate
			// on, the system decides.
			if (Settings.System.getInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) != 1) {
				if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				else
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}

		if (!offlineMode && dataSource.isSiteParsed()) {
			// Page 0 has separate portrait and landscape variants. The blank page is shown first,
			// and the matching variant slides in after 1000 ms.
			if (getActivePage() == 0 && isLandscape() != isLandscapePageDisplayed() && displayedPage != null) {
				Page p = dataSource.getSite().getPage(displayedPage.name, isLandscape(), true);
				mainViewPanel.post(() -> mainSwitcher.setDisplayedChild(PAGE_NONE));
				mainViewPanel.postDelayed(() -> slideForwardToPage(p), 1000);
			}
		}


		long currentTime = System.currentTimeMillis();
		LogUtils.i("Time check: "+currentTime+" vs "+lastAppStop);

		// After more than 30 minutes (1800000 ms) since the last stop, everything is reloaded on a
		// worker thread.
		if (currentTime - lastAppStop > 1800000L) {
			// reload all
			new Thread(this::reloadAll).start();
		}

		// here the updates to google play can be checked
		else if (currentTime - lastAppStop > 60000L) {
			if (dataSource.config.globalPurchase_enabled) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LogUtils.i("MainActivity cleanStoreItems() reloadSubscriptions() ");
							GlobalPurchaseUtil.cleanStoreItems();
							GlobalPurchaseUtil.reloadSubscriptions();
						}
					});
			}

			// The update check runs only if no check is already in progress.
			if (!isCheckingUpdate) new Thread(()-> UpdateUtils.checkForUpdate(instance, 0)).start();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// store selected edition in the bundle and in the prefs
		super.onSaveInstanceState(bundle);
		bundle.putString("selection", ipaper4SelectedEdition);

		// The selection is also kept in the prefs, so it survives outside the saved instance
		// state.
		SharedPreferences pref = getSharedPreferences("", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("selection", ipaper4SelectedEdition).apply();
	}

	@Override
	protected void onStart() {
		LogUtils.i("onStart called");
		activityStopped = false;
		super.onStart();
	}

	@Override
	protected void onStop() {
		LogUtils.i("onStop called");
		activityStopped = true;
		super.onStop();
	}

	@Override
	public void pdfBoxClicked(Box box, Item item) {
		// When newsstand content is present, it takes the click instead of the PDF archive.
		boolean newstandActivated = NewsstandUtils.getNewsStandContent(this, dataSource);
		if (newstandActivated) return;

		try {
			PDFTitle.PublicationDate.PDFEdition edition = dataSource.getPDFNewestEdition();
			PDFTitle.PublicationDate publicationDate = edition.getOwner();
			ensureUI(6);
			updateUI(6, publicationDate);
			slideForwardToPage(6);
		} catch (Exception e) {
			Log.e("MainActivity", "exception pdfBoxClicked", e);
		}
	}

	protected void presentNoContentNoConn() {
		// Posting to the switcher runs the switch on the UI thread.
		mainSwitcher.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (!dataSource.config.article_list_smartphone_as_tableview || dataSource.config.toc_enable)
						findViewById(R.id.tocEarButton).setVisibility(View.INVISIBLE);
					switchToPage(7, false, R.anim.fade_in_long, R.anim.fade_out_long);
				} catch (Exception xexc) {
				}
			}
		});
	}

	/**
	 * Opens the article search
	 */
	public void pressed_searchArticles() {
		Intent intent = new Intent();
		intent.setClass(this, ArticleSearchActivity.class);
		this.startActivity(intent);
	}

	public void pressed_showArchive() {
		try {
			hideTickers(3);
			// With no date chosen yet, the archive opens on the newest edition's date.
			if (publicationDateToDisplay == null) {
				PDFTitle.PublicationDate.PDFEdition edition = dataSource.getPDFNewestEdition();
				publicationDateToDisplay = edition.getOwner();
			}
	
			ensureUI(6);
			updateUI(6,publicationDateToDisplay);
			slideForwardToPage(6);	
		}
		catch (Exception e) {
			Log.e("MainActivity", "pressed_showArchive() Fehler: "+e.getMessage());
		}
	}

	/**
	 * Opens the bookmarks
	 */
	public void pressed_showFavorites() {
		Intent intent = new Intent();
		intent.setClass(this, BookmarksActivity.class);
		this.startActivity(intent);
	}

	public void pressed_showInfoHTML() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = getLayoutInflater();
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.html_info, null, false);
		dialog.setContentView(layout);

		// create a button for each info
		for (AppConfig.InfoItem infoItem : dataSource.getConfig().infos.values()) {
			Button button = (Button) inflater.inflate(R.layout.html_info_button, layout, false);
			button.setText(infoItem.label);
			layout.addView(button);
			// click
			button.setOnClickListener(v -> {
				dialog.dismiss();
				showHtml(infoItem.address);
			});
		}

		// add cancel button
		Button button = (Button) inflater.inflate(R.layout.html_info_button, layout, false);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A 20 dp gap at the given density. A density of 2 gives 40 px.
		param.topMargin = (int) (pixelDensity * 20F);
		button.setLayoutParams(param);
		button.setText(getString(R.string.cancel));
		layout.addView(button);

		// click
		button.setOnClickListener((v) -> dialog.dismiss());

		dialog.setCancelable(true);
		dialog.show();

	}

	/**
	 * handle click in pdf content
	 * @param page page index in pdf document
	 * @param pageView the PDFView
	 * @param motionEvent click event
	 * @return true when processed
	 */
	public boolean processClickInPDF(int page, MuPDFPageView pageView, MotionEvent motionEvent) {
		// returned when the click opens nothing
		boolean pdfShouldShowFacingPages = getResources().getInteger(R.integer.pdf_view_show_pages_on_empty_click)==1;

		if (offlineMode || !dataSource.isSiteParsed()) return pdfShouldShowFacingPages;

		// open article or ad, if clicked in a box
		if (editionInReader == null) return pdfShouldShowFacingPages;
		try {
			PDFTitle.PublicationDate.PDFEdition.PDFPage pageCurrent = editionInReader.pages.get(page);
			if (pageCurrent.boxes != null) {
				LogUtils.i("processClickInPDF editionInReader "+pageCurrent.isBoxesFetched() + " " + pageCurrent.boxes.size() + " " + pageCurrent.hasActiveBoxes()+" "+pageCurrent.pageW);
			} else LogUtils.i("processClickInPDF editionInReader "+pageCurrent.isBoxesFetched() + " null");

			// Boxes are loaded from the database lazily, on the first click on the page.
			if (!pageCurrent.isBoxesFetched()) {
				dataSource.loadPageBoxes(pageCurrent);
				LogUtils.i("processClickInPDF load boxes from DB for "+page+" fetched = " +pageCurrent.isBoxesFetched());
			}

			if (!pageCurrent.hasActiveBoxes()) return pdfShouldShowFacingPages;
			// find with current page location in the displayed pageView
			int x = (int)(-pageView.getLeft()+motionEvent.getX());
			int y = (int)(-pageView.getTop()+motionEvent.getY());
			float fractionX = (float)x / pageView.getWidth();
			float fractionY = (float)y / pageView.getHeight();
			// The tap is mapped into page units by its fraction of the view. With the view 1000 px
			// wide, a tap 250 px from its left edge gives 0.25, and on a page 600000 units wide
			// that gives pageX 150000.
			int pageX = (int) (pageCurrent.pageW*fractionX);
			int pageY = (int) (pageCurrent.pageH*fractionY);

			LogUtils.i(x+","+y+"  "+pageView.getWidth()+","+pageView.getHeight()+" || "+fractionX+" x "+fractionY+", boxcount = "+pageCurrent.getBoxes().size());

			JSONArray na = new JSONArray();
			JSONArray na2 = new JSONArray();

			// accuracy, when if multiple boxes contain the point
			int nearestLength = 0;
			PDFTitle.PublicationDate.PDFEdition.PDFPage.PageBox nearestBox = null;
			for (PDFTitle.PublicationDate.PDFEdition.PDFPage.PageBox pageBox: pageCurrent.getBoxes()) {
				if (pageBox.contains(pageX, pageY)) {
					// The distance counts from the box's top-left corner as the square root of
					// |dx| + |dy|. A length of 0 also means no candidate yet, and on equal lengths
					// the later box wins.
					int currentNearestLength = (int)Math.sqrt(Math.abs(pageX - pageBox.x) + Math.abs(pageY - pageBox.y));
					if (currentNearestLength<=nearestLength || nearestLength==0) {
						nearestLength = currentNearestLength;
						nearestBox = pageBox;
					}
				}
			}

			AsyncTask<Void, Void, Bitmap> openAD = null;
			PDFTitle.PublicationDate.PDFEdition.PDFPage.PageBox selectedBox = nearestBox;	// make selected box final

			Intent i = null; // intent to start article activity
			for (PDFTitle.PublicationDate.PDFEdition.PDFPage.PageBox box: pageCurrent.getBoxes()) {
				Log.i("MainActivity", "processClickInPDF Box: uuid="+box.uuid+" type="+box.type+" x="+box.x+" y="+box.y + " width="+box.w+" height="+box.h);

				if (Constants.boxTypesForAd.contains(box.type)) {
					// While an earlier ad is still rendering, the click is dropped and the
					// empty-click result is returned.
					if (ad_is_rendering) return pdfShouldShowFacingPages;
					LogUtils.i("ad box was clicked");
					openAD = new AsyncTask<Void, Void, Bitmap>() {

						@Override
						protected Bitmap doInBackground(Void... voids) {
							// A box with url2Ad opens its media instead of a rendered preview.
							// onPostExecute checks the same condition and does nothing.
							if (selectedBox!=null && selectedBox.url2Ad!=null) {// open ad in external web browser
								MainActivity.handleOpenMedia(MainActivity.this, selectedBox);
								return null;
							}

							Bitmap adBitmap = null;
							boolean adToLarge = false;
							try {
								ad_is_rendering = true;

								int scaleFactor = 1;
								// only ads smaller than a quarter of the page are rendered
								if (pageCurrent.pageW/10000 * pageCurrent.pageH/10000 / 4 > selectedBox.w/10000 * selectedBox.h/10000) {
									scaleFactor = 100;
									// Pages 1000000 units or wider are scaled down by 1000,
									// narrower ones by 100. A 600000-wide page gives a 6000 px
									// preview.
									if ((pageCurrent.pageW/1000000)>0) scaleFactor=1000;

									adBitmap = pageView.getPageBoxPreview(pageCurrent.pageW / scaleFactor, pageCurrent.pageH / scaleFactor,
											selectedBox.x / scaleFactor, selectedBox.y / scaleFactor, selectedBox.w / scaleFactor, selectedBox.h / scaleFactor);

									try {
										if (!ad_is_rendering && adBitmap != null) {
											// crop it
											adBitmap = Bitmap.createBitmap(adBitmap, (selectedBox.x/scaleFactor), (selectedBox.y/scaleFactor),
													(selectedBox.w/scaleFactor),
													(selectedBox.h/scaleFactor));
											// double the scale
											adBitmap = Bitmap.createScaledBitmap(adBitmap,
													adBitmap.getWidth()*2,
													adBitmap.getHeight()*2,
													false);
										}
									} catch (Exception ex) {
									}
								}
								else adToLarge = true;
							} catch (Exception ex){
								adToLarge = true; // cannot render
							} finally {
								ad_is_rendering = false;
							}
							if (adToLarge) {
								adBitmap = null;
							}
							return adBitmap;
						}

						@Override
						protected void onPostExecute(Bitmap bitmap) {
							if (selectedBox!=null && selectedBox.url2Ad!=null) return;

							// A null bitmap covers both boxes that are too large and boxes whose
							// rendering failed.
							if (bitmap==null) {
								Toast.makeText(instance, R.string.msg_pdf_ad_is_too_large, Toast.LENGTH_SHORT).show();
								return;
							}

							// The dialog is built on the reader activity, so nothing is shown when
							// it is absent.
							if(MuPDFActivity.instance!=null){
								AlertDialog.Builder builder = new AlertDialog.Builder(MuPDFActivity.instance);
								final LinearLayout adView = (LinearLayout) getLayoutInflater().inflate(R.layout.pdf_ad_view, null);
								builder.setView(adView);

								ImageView imageView = adView.findViewById(R.id.ivPdfAd);
								if (bitmap != null) {
									imageView.setImageBitmap(bitmap);
								}

								AlertDialog dlg = builder.create();
								dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dlg.show();

								imageView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dlg.dismiss();
									}
								});
							}
						}
					};
				}

				// Only article boxes ("AR") with a uuid that is not an ad id open articles. Ad
				// boxes above only prepare openAD.
				if (!"AR".equals(box.type)) continue;
				if (box.uuid==null || box.uuid.length()<=0 || box.uuid.contains("g-ad-")) continue;

				String articleURL = dataSource.getBaseURL()+DataSource.DATA_SRC_CHANNELOBJECTS_PDF+box.uuid;
				try {
					if (getAppConf().ecmsChannelContent.length()>0) {
						articleURL = dataSource.getBaseURL()+getAppConf().ecmsChannelContent+box.uuid;
						Log.i("MainActivity", "processClickInPDF articleURL: "+articleURL+" type: "+box.type);}
				} catch (Exception exc){}

				// na and na2 collect the unique uuids and URLs of all article boxes on the page.
				// They go into the intent as "na" and "na2".
				boolean boxExists=false;
				for (int b=0; b<na.length(); b++){
					// skip duplicates
					if (na.getString(b).equals(box.uuid)) boxExists=true;
				}
				if (!boxExists) {
					na.put(box.uuid);
					na2.put(articleURL);
				}
				// The intent always targets nearestBox. It is rebuilt on each article box, but
				// every build is the same.
				if (nearestBox==null) continue;

				articleURL = dataSource.getBaseURL()+DataSource.DATA_SRC_CHANNELOBJECTS_PDF+nearestBox.uuid;
				try {
					if (getAppConf().ecmsChannelContent.length()>0) {
						articleURL = dataSource.getBaseURL()+getAppConf().ecmsChannelContent+nearestBox.uuid;
						Log.i("MainActivity", "processClickInPDF articleURL: "+articleURL);}
				} catch (Exception exc){}

				LogUtils.d ("click in box "+nearestBox.uuid+" "+nearestBox.type+" "+nearestBox.uuid);
				String articleId = nearestBox.uuid;
				i = new Intent();	// becomes the ArticleViewActivity launching intent
				i.putExtra("u", articleURL);
				i.putExtra("ai", articleId);
				i.putExtra("sc", true);
				i.putExtra("f", true);
				i.setClass(this, ArticleViewActivity.class);

				// add all boxes with medias to the intent extras
				if (getResources().getInteger(R.integer.handle_allmedianodes_equals) == 0) {
					if (nearestBox.hasMedias()) {
						i.putExtra("em", nearestBox.getMediaJSON());
					}
					for (PDFTitle.PublicationDate.PDFEdition.PDFPage.PageBox b : pageCurrent.getBoxes()) {
						if (b.hasMedias()) {
							i.putExtra("em_" + b.uuid, b.getMediaJSON());
						}
					}
				}

			} // eo for

			if (nearestBox!=null) {
				boolean isAdOpenEnable = false;
				if (Constants.boxTypesForAd.contains(nearestBox.type))
					isAdOpenEnable = true;
				else {
					// A non-ad box opens as an ad only when it has media and its uuid is empty or
					// an ad id.
					isAdOpenEnable = nearestBox.hasMedias() && (nearestBox.uuid.contains("g-ad-") || nearestBox.uuid.length() == 0);
				}

				// openAD exists only if some box on the page has an ad type.
				if (openAD != null  && isAdOpenEnable) {
					openAD.execute();
					return pdfShouldShowFacingPages;
				}

				if (i != null && nearestBox.uuid.length()!=0 && !nearestBox.uuid.contains("g-ad-")) {
					try {
						// When generateSingleClicks rejects the click, it is still reported as
						// handled, so the facing-pages view does not open.
						if (!generateSingleClicks("pdfPageArticle", 1500)) return true;
						i.putExtra("na", na.toString());
						i.putExtra("na2", na2.toString());
					} catch (Exception e) {
						LogUtils.e(e);
					}
					startActivity(i);
					return true;
				}

			}

		} catch (Exception ex) {
			LogUtils.e(ex);
		}

		return pdfShouldShowFacingPages;
	}

	public void refreshNewestEdition() {
		try {
			LogUtils.i("refreshNewestEdition() ");

			if (dataSource == null) dataSource = new DataSource(this);

			// The first edition is the default. An edition whose name matches
			// ipaper4SelectedEdition replaces it.
			PDFTitle.PublicationDate.PDFEdition newest = publicationDateToDisplay.editions.get(0);
			
			try {
				LogUtils.i("refreshNewestEdition() bevore newest: "+newest.getPublicationDate());
			} catch (Exception sthex){}
			
			for (PDFTitle.PublicationDate.PDFEdition currentEdition: publicationDateToDisplay.editions)
				if (currentEdition.name.equals(ipaper4SelectedEdition)) {
					newest = currentEdition;
					break;
				}

			try {
				LogUtils.i("refreshNewestEdition() newest: "+newest.getPublicationDate());
			} catch (Exception sthex){}
			
			View panel = findViewById(R.id.left);
			ConstraintLayout includeLayout = panel.findViewById(R.id.include);
			ImageView image = includeLayout.findViewById(R.id.image);
			ImageLoadingTask task = new ImageLoadingTask(image, false, 6);
			task.ipaperImage = true;	// extra setup for ipaper
			task.ipaperSize = 1;
			task.ipaperEdition = newest;
			task.executeNowOrLater(dataSource.getBaseURL()+newest.getPreviewMedium());
			pdfManager.updateEditionUIState_forDatessPage(panel, getDownloadingEditionOrSelf(newest));
			final PDFTitle.PublicationDate.PDFEdition selectedEdition = newest;
			// The dates panel is updated on the UI thread because this method may run elsewhere.
			runOnUiThread(()->updateDates(panel, selectedEdition.getOwner()));
		} catch (NullPointerException px) {
			px.printStackTrace();
		}
	}

	/**
	 * Updates UI
	 */
	public void refreshUI() {
		updateUI(getActivePage());
		System.out.println("Update UI " + getActivePage());
	}

	/** set registered =true
	 */
	public void registerForTrialPeriod(){
		MeteredPaywallUtil.setRegistered(this, true);
	}


	/**
	 * Registers automatically for the Newsstand content
	 **/
	public void registerNewsstandAutomatically() {
		if (getResources().getInteger(R.integer.register_newsstand_automatically) == 1) {
			try {
				// show progress while registering
				findViewById(R.id.initProgressBar).setVisibility(View.VISIBLE);
			} catch (NullPointerException nex){
				nex.printStackTrace();
			}
			// Registration runs off the UI thread, while the progress bar stays visible.
			new Thread(()->{
				NewsstandUtils.register(this);
			}).start();
		}
	}

	/**
	 *	Reloads all content
	 */
	public void reloadAll() {
		reloadAll(null);
	}

}
