package cz.galrirex.inewshd;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.gridlayout.widget.GridLayout;

import com.adnuntius.android.sdk.AdnuntiusAdWebView;
import com.adnuntius.android.sdk.CompletionHandler;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import de.zalrevex.inews.util.AndroidUtils;
import de.zalrevex.inews.util.CommonUtils;
import de.zalrevex.inews.util.GlobalPurchaseUtil;
import de.zalrevex.inews.util.GoogleAnalyticsUtils;
import de.zalrevex.inews.util.LogUtils;
import inews.model.AppConfig;
import inews.model.PDFTitle;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class MainActivity extends Activity implements IDebug, IActionDelegate, Constants {
	
	/**
	 * Keyed by edition id. The click handler treats missing values or values below 2 as not yet
	 * readable.
	 */
	public static HashMap<String, Integer> pageNumberDownloadIndication = new HashMap<>();
	
	/**
	 * Returns whether the event was handled, so it can back a long-click listener directly.
	 */
	public interface ArchiveEditionRemover {
		public boolean removeEditionFromArchive(View view);	
	}

	//////////////////////////////////////////////////////////////////////
	// instance of main activity
	
	public static MainActivity instance;
	//////////////////////////////////////////////////////////////////////
	// long time (slow) operations indications

	public ArrayList<Object> bgTasksIndication = new ArrayList<>();
	public boolean updateFirstEdition = false;
	//////////////////////////////////////////////////////////////////////
	// data root object

	public static DataSource dataSource;
	//////////////////////////////////////////////////////////////////////
	public String ipaper4SelectedEdition;	// the selected edition for ipaper4 display; can be just name or fullname

	public static ABuild build;

	//////////////////////////////////////////////////////////////////////
	// platform dependent parameters (phone/tablet, landscape/portrait)
	public static boolean PHONE_LAYOUT;
	public static boolean editionEditMode = false;
	
	//////////////////////////////////////////////////////////////////////
	// PDF manager
	public PDFManager pdfManager;
	/**
	 * Async callbacks compare against this to drop results for a date no longer shown.
	 */
	private PDFTitle.PublicationDate publicationDateToDisplay;	// what publication date is continually being viewed

	public PDFTitle.PublicationDate.PDFEdition firstDownloadedEdition;
	boolean supplementReadable;


	/**
	 * Builds the edition page for a publication date. Null means the first date of the first
	 * title. A failure in that lookup is only printed.
	 */
	private void createIPaperDatePage(PDFTitle.PublicationDate publicationDate) {
		LogUtils.i("createIPaperDatePage publicationDate: " + publicationDate);
		if (publicationDate == null) {
			// find the newest date to show
			// (for this time it is at index 0)
			try {
				publicationDate = dataSource.getPDFTitles().get(0).publDates.get(0);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Final copy for the anonymous callbacks, which may run after the local variable changes.
		final PDFTitle.PublicationDate finalPublicationDate = publicationDate;

		View mainpanel = findViewById(R.id.ipaper4inc);
		mainpanel.setVisibility(View.VISIBLE);

		try {
			boolean loading = false;
			// run the server download of editions list for current date
			if (!publicationDate.loadedAllEditions && CommonUtils.notEmpty(publicationDate.href)) {
				// The list is emptied before the fetch refills it. The loading flag set below
				// keeps the edition panel invisible until runPostUI renders again.
				publicationDate.editions.clear();
				runWorkerThread(new BgRunnable("fetch " + publicationDate.name, true, false, true) {
					@Override
					boolean shouldFinnish() {
						return true;
					}

					@Override
					public void runPostUI() {
						// Re-render only if this date is still the one on screen. A late fetch for
						// another date must not overwrite the current page.
						if (publicationDateToDisplay == finalPublicationDate) {
							createIPaperDatePage(finalPublicationDate);
						}
					}

					@Override
					public void doWork() throws Throwable {
						// The date id marks a running fetch. Rendering checks it further down to
						// show the work indicator and stop early. onFinished removes it so the
						// mark does not linger.
						bgTasksIndication.add(finalPublicationDate.id);
						try {
							dataSource.fetchAllDateEditions(finalPublicationDate, this);
						} catch (Exception e) {

						}
					}

					@Override
					public void onFinished() {
						bgTasksIndication.remove(finalPublicationDate.id);
						super.onFinished();
					}

				}, 6, finalPublicationDate);
				loading = true;
			}

			// sort the downloaded editions at the beginning
			ArrayList<PDFTitle.PublicationDate.PDFEdition> tmp = new ArrayList<>();
			// Stable partition: editions that already have pages move to the front, and each group
			// keeps its order. [A(0), B(3), C(0), D(5)] becomes [B, D, A, C].
			for (PDFTitle.PublicationDate.PDFEdition pdfEdition : publicationDate.editions) {
				if (pdfEdition.pages.size() > 0)
					tmp.add(pdfEdition);
			}

			publicationDate.editions.removeAll(tmp);
			publicationDate.editions.addAll(0, tmp);

			// Older publication dates are fetched until the main title holds numberOfPublDates
			// entries. After that the flag stops further fetches. "1_" marks this task in
			// bgTasksIndication.
			if (!dataSource.isOlderTitlesFetched()) {
				runWorkerThread(new BgRunnable("fetch_pdf", true, false, true) {

					@Override
					public void runPostUI() {
					}

					@Override
					boolean shouldFinnish() {
						return true;
					}

					@Override
					public void doWork() throws Throwable {
						bgTasksIndication.add("1_");
						dataSource.fetchLatestPDFPubDates(this);
						if (dataSource.getMainPDFTitle().publDates.size() >= dataSource.getMainPDFTitle().numberOfPublDates)
							dataSource.setOlderTitlesFetched(true);
					}

					@Override
					public void onFinished() {
						bgTasksIndication.remove("1_");
						super.onFinished();
					}

				}, 3);
			}

			// no editions for this date - use the publication date of a downloaded edition with the same date
			PDFTitle.PublicationDate publication = publicationDate;
			// With no editions for this date, borrow the owner of a downloaded edition with an
			// equal date. The loop does not break, so the last match wins.
			if (publicationDate.editions.isEmpty()) {
				for ( PDFTitle.PublicationDate.PDFEdition currentEdition : dataSource.getDownloadedPDFEditions(-1) ){
					if (currentEdition.getOwner().date.equals(publication.date))
					{
						publication = currentEdition.getOwner();
					}
				}
			}
			// Rebuild the list in config order, keeping only editions whose name appears in the
			// config. Others are dropped, and a name listed twice in the config adds the edition
			// twice.
			ArrayList<AppConfig.Edition> visibleEditions = dataSource.getConfig().editions;
			ArrayList<PDFTitle.PublicationDate.PDFEdition> editions=new ArrayList<>();
			for (AppConfig.Edition edition:visibleEditions){
				// A stored full name is replaced by the simple name and persisted under
				// "selection", so later lookups compare by name.
				if (ipaper4SelectedEdition.equals(edition.fullname)) {  // selection contains fullname
					ipaper4SelectedEdition = edition.name;
					SharedPreferences sharedPrefs = getSharedPreferences("", MODE_PRIVATE);
					final SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putString("selection", ipaper4SelectedEdition).apply();   // now remember simple name
				}
				for (PDFTitle.PublicationDate.PDFEdition ed:publicationDate.editions){
					if (ed.name.equals(edition.name)){
						editions.add(ed);
					}
				}

			}
			// When publication is still this same date, it now sees the filtered list as well.
			publicationDate.editions=editions;
			publicationDateToDisplay = publicationDate;


			//Simple name or id
			if (CommonUtils.isEmpty(ipaper4SelectedEdition))
				ipaper4SelectedEdition = GlobalPurchaseUtil.getNewsstandConfig(this).preferedEditionId;    // try from config
			if (CommonUtils.isEmpty(ipaper4SelectedEdition)) {
				SharedPreferences sharedPrefs = getSharedPreferences("", MODE_PRIVATE);
				ipaper4SelectedEdition = sharedPrefs.getString("selection", ""); // try previously selected edition
			}
			if (CommonUtils.isEmpty(ipaper4SelectedEdition) && publicationDateToDisplay != null && publicationDateToDisplay.editions != null && publicationDateToDisplay.editions.size() > 0) {// try an edition that is shown
				for (PDFTitle.PublicationDate.PDFEdition edition : publicationDateToDisplay.editions) {
					AppConfig.Edition e = dataSource.getEditionByID(edition.id);
					if (e.isShown)
						ipaper4SelectedEdition = edition.name;
				}

			}

			PDFTitle.PublicationDate.PDFEdition editionInReader;
			// Defaults to the first edition when nothing matches the selection. An empty list
			// throws here, and the outer catch ends the method.
			editionInReader = publication.editions.get(0);
			// The headline name is looked up from the selection even when no edition matches it.
			String editionNameByID= dataSource.getEditionNameByID(ipaper4SelectedEdition);
			for (PDFTitle.PublicationDate.PDFEdition ed : publication.editions) {
				if (ed.name.equals(ipaper4SelectedEdition)) {
					editionNameByID= dataSource.getEditionNameByID(ed.name);
					editionInReader = ed;
					break;
				}
			}
			View edlayout = findViewById(R.id.left);
			View middlepanel = findViewById(R.id.middle);
			View rightpanel = findViewById(R.id.right);
			GridLayout ipaper4_other; //right panel editions, for now all other layers as "older"
			ipaper4_other = findViewById(R.id.ipaper4_older);

			if (ipaper4_other != null)
				ipaper4_other.removeAllViews();

			// INVISIBLE, not GONE, so the panel keeps its space while editions load.
			if (loading){
				edlayout.setVisibility(View.INVISIBLE);

			}
			else {
				edlayout.setVisibility(View.VISIBLE);

				TextView tvDate = (TextView) mainpanel.findViewById(R.id.tvCalDate);
				final ImageView ivIcon = (ImageView) mainpanel.findViewById(R.id.ivCalIcon);
				tvDate.setVisibility(View.GONE);
				ivIcon.setVisibility(View.GONE);
				TextView tvEditionTitle = (TextView) mainpanel.findViewById(R.id.tvEditionDate);
				tvEditionTitle.setText(pdfManager.getEditionFormattedDate(publication.date));

				TextView tvEditionHeadline = (TextView)edlayout.findViewById(R.id.tvEditionHeadline);
				tvEditionHeadline.setText(editionNameByID);

			// Phones hide the middle and right panels. Tablets show the middle panel only in
			// landscape, and ads go to the middle panel when it is visible, otherwise to the right
			// one.
			if (PHONE_LAYOUT) {

				middlepanel.setVisibility(View.GONE);
				rightpanel.setVisibility(View.GONE);
			} else {
				if (!isLandscape()) {
					middlepanel.setVisibility(View.GONE);
				} else {
					middlepanel.setVisibility(View.VISIBLE);
				}

				final View.OnClickListener newNewsParamChangeListener = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					}
				};

				findViewById(R.id.ivCalIcon).setOnClickListener(newNewsParamChangeListener);

				// Ads need the config switch and the user's "showAds" preference, which defaults
				// to on.
				if (dataSource.getConfig().epaperAdvActive && getSharedPreferences("", MODE_PRIVATE).getBoolean("showAds", true)) {
					// Ad source priority below: Google ad unit, then Adnuntius unit, then the ad
					// code web view (API 19+ with a code URL or Google id), then a plain image ad.
					boolean adnuntiusAdsApiEnabled = AndroidUtils.getAndroidVersion() >= 19 && (CommonUtils.notEmpty(dataSource.getConfig().epaperAdvCodeUrl) || CommonUtils.notEmpty(dataSource.getConfig().googleAdID));

					// put data onto the bottom area
					ImageView ivIPaperImageAd = null;
					WebView wvIPaperAdCode = null;
					if (middlepanel.getVisibility() == View.GONE) {
						rightpanel.findViewById(R.id.ad_area).setVisibility(View.VISIBLE);
						if (CommonUtils.notEmpty(dataSource.getConfig().googleAdID)) {
							rightpanel.findViewById(R.id.tvAdImage1).setVisibility(View.VISIBLE);
							ConstraintLayout layout = rightpanel.findViewById(R.id.ad_area);
							//Assumption is the TextView already exists in the view and is constrained
							//to the Top of the layout bin,
							ConstraintSet constraintSet = new ConstraintSet();

							//Create AdView, add to layout
							AdManagerAdView mAdView = new AdManagerAdView(this);
							mAdView.setLayoutParams(new WindowManager.LayoutParams(
									WindowManager.LayoutParams.WRAP_CONTENT,
									WindowManager.LayoutParams.WRAP_CONTENT));
							// ConstraintSet works on view ids, so the created ad view needs a
							// generated one.
							mAdView.setId(View.generateViewId());

							mAdView.setAdUnitId(dataSource.getConfig().googleAdID);
							mAdView.setAdSizes(new AdSize(dataSource.getConfig().googleAdWidth, dataSource.getConfig().googleAdHeight));
							AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
							mAdView.loadAd(adRequest);
							layout.removeView(mAdView);
							layout.addView(mAdView);

							//Clone config from main Layout
							constraintSet.clone(layout);

							//Create a constraint from Bottom of the ad label to Top of Banner Ad
							constraintSet.connect(rightpanel.findViewById(R.id.tvAdImage1).getId(),
									ConstraintSet.BOTTOM,
									mAdView.getId(),
									ConstraintSet.TOP,
									4);

							//Create Constraints from Ad to Sides/Parent Bottom
							constraintSet.connect(mAdView.getId(), ConstraintSet.BOTTOM, layout.getId(), ConstraintSet.BOTTOM, 8);
							constraintSet.connect(mAdView.getId(), ConstraintSet.LEFT, layout.getId(), ConstraintSet.LEFT, 8);
							constraintSet.connect(mAdView.getId(), ConstraintSet.RIGHT, layout.getId(), ConstraintSet.RIGHT, 8);
							// The ad size is in dp, but constrainHeight and constrainWidth take
							// pixels. A 300x250 ad at density 2.0 is constrained to 600x500 px.
							constraintSet.constrainHeight(mAdView.getId(), (int) (dataSource.getConfig().googleAdHeight * getResources().getDisplayMetrics().density));
							constraintSet.constrainWidth(mAdView.getId(), (int) (dataSource.getConfig().googleAdWidth * getResources().getDisplayMetrics().density));

							//Apply Constraints to the layout
							constraintSet.applyTo(layout);
						} else if (CommonUtils.notEmpty(dataSource.getConfig().adnuntiusID)) {
							rightpanel.findViewById(R.id.tvAdImage1).setVisibility(View.VISIBLE);
							ConstraintLayout layout = rightpanel.findViewById(R.id.ad_area);
							//Assumption is the TextView already exists in the view and is constrained
							//to the Top of the layout bin,
							ConstraintSet constraintSet = new ConstraintSet();

							//Create AdView, add to layout
							AdnuntiusAdWebView mAdView = new AdnuntiusAdWebView(instance);
							mAdView.setLayoutParams(new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.MATCH_PARENT,
									FrameLayout.LayoutParams.WRAP_CONTENT));
							mAdView.setId(View.generateViewId());

							mAdView.loadFromApi("{\"adUnits\": [{\"auId\": \"" + dataSource.getConfig().adnuntiusID + "\", \"kv\": [{\"version\":\"10\"}]}]}", new CompletionHandler() {
								@Override
								public void onComplete(int auId) {
									Log.d("Adnuntius", "Tablet Completed ad: " + auId);
								}

								@Override
								public void onFailure(String msg) {
									Log.d("Adnuntius", "Tablet Failure: " + msg);
								}
							});
							layout.removeView(mAdView);
							layout.addView(mAdView);

							//Clone config from main Layout
							constraintSet.clone(layout);

							//Create a constraint from Bottom of the ad label to Top of Banner Ad
							constraintSet.connect(rightpanel.findViewById(R.id.tvAdImage1).getId(),
									ConstraintSet.BOTTOM,
									mAdView.getId(),
									ConstraintSet.TOP,
									4);

							//Create Constraints from Ad to Sides/Parent Bottom
							constraintSet.connect(mAdView.getId(), ConstraintSet.BOTTOM, layout.getId(), ConstraintSet.BOTTOM, 8);
							constraintSet.connect(mAdView.getId(), ConstraintSet.LEFT, layout.getId(), ConstraintSet.LEFT, 8);
							constraintSet.connect(mAdView.getId(), ConstraintSet.RIGHT, layout.getId(), ConstraintSet.RIGHT, 8);

							//Apply Constraints to the layout
							constraintSet.applyTo(layout);
						} else if (adnuntiusAdsApiEnabled) {
							rightpanel.findViewById(R.id.tvAdImage1).setVisibility(View.VISIBLE);
							wvIPaperAdCode = (WebView) rightpanel.findViewById(R.id.wvIPaperAd1);
							wvIPaperAdCode.setVisibility(View.VISIBLE);
						} else {
							rightpanel.findViewById(R.id.tvAdImage1).setVisibility(View.VISIBLE);
							ivIPaperImageAd = (ImageView) rightpanel.findViewById(R.id.ivImageAd1);
							ivIPaperImageAd.setVisibility(View.VISIBLE);
						}
					} else {
						if (CommonUtils.notEmpty(dataSource.getConfig().googleAdID)) {
							middlepanel.findViewById(R.id.tvAdImage1).setVisibility(View.VISIBLE);
							ConstraintLayout layout = middlepanel.findViewById(R.id.ad_area);
							//Assumption is the TextView already exists in the view and is constrained
							//to the Top of the layout bin,
							ConstraintSet constraintSet = new ConstraintSet();

							//Create AdView, add to layout
							AdManagerAdView mAdView = new AdManagerAdView(this);
							mAdView.setLayoutParams(new WindowManager.LayoutParams(
									WindowManager.LayoutParams.WRAP_CONTENT,
									WindowManager.LayoutParams.WRAP_CONTENT));
							mAdView.setId(View.generateViewId());

							mAdView.setAdUnitId(dataSource.getConfig().googleAdID);
							mAdView.setAdSizes(new AdSize(dataSource.getConfig().googleAdWidth, dataSource.getConfig().googleAdHeight));
							AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
							mAdView.loadAd(adRequest);
							layout.removeView(mAdView);
							layout.addView(mAdView);

							//Clone config from main Layout
							constraintSet.clone(layout);

							//Create a constraint from Bottom of the ad label to Top of Banner Ad
							constraintSet.connect(middlepanel.findViewById(R.id.tvAdImage1).getId(),
									ConstraintSet.BOTTOM,
									mAdView.getId(),
									ConstraintSet.TOP,
									4);

							//Create Constraints from Ad to Sides/Parent Bottom
							constraintSet.connect(mAdView.getId(), ConstraintSet.BOTTOM, layout.getId(), ConstraintSet.BOTTOM, 8);
							constraintSet.connect(mAdView.getId(), ConstraintSet.LEFT, layout.getId(), ConstraintSet.LEFT, 8);
							constraintSet.connect(mAdView.getId(), ConstraintSet.RIGHT, layout.getId(), ConstraintSet.RIGHT, 8);
							constraintSet.constrainHeight(mAdView.getId(), (int) (dataSource.getConfig().googleAdHeight * getResources().getDisplayMetrics().density));
							constraintSet.constrainWidth(mAdView.getId(), (int) (dataSource.getConfig().googleAdWidth * getResources().getDisplayMetrics().density));

							//Apply Constraints to the layout
							constraintSet.applyTo(layout);
						} else if (CommonUtils.notEmpty(dataSource.getConfig().adnuntiusID)) {
							middlepanel.findViewById(R.id.tvAdImage1).setVisibility(View.VISIBLE);
							ConstraintLayout layout = middlepanel.findViewById(R.id.ad_area);
							//Assumption is the TextView already exists in the view and is constrained
							//to the Top of the layout bin,
							ConstraintSet constraintSet = new ConstraintSet();

							//Create AdView, add to layout
							AdnuntiusAdWebView mAdView = new AdnuntiusAdWebView(instance);
							mAdView.setLayoutParams(new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.MATCH_PARENT,
									FrameLayout.LayoutParams.WRAP_CONTENT));
							mAdView.setId(View.generateViewId());

							mAdView.loadFromApi("{\"adUnits\": [{\"auId\": \"" + dataSource.getConfig().adnuntiusID + "\", \"kv\": [{\"version\":\"10\"}]}]}", new CompletionHandler() {
								@Override
								public void onComplete(int auId) {
									Log.d("Adnuntius", "Tablet Completed ad: " + auId);
								}

								@Override
								public void onFailure(String msg) {
									Log.d("Adnuntius", "Tablet Failure: " + msg);
								}
							});
							layout.removeView(mAdView);
							layout.addView(mAdView);

							//Clone config from main Layout
							constraintSet.clone(layout);

							//Create a constraint from Bottom of the ad label to Top of Banner Ad
							constraintSet.connect(rightpanel.findViewById(R.id.tvAdImage1).getId(),
									ConstraintSet.BOTTOM,
									mAdView.getId(),
									ConstraintSet.TOP,
									4);

							//Create Constraints from Ad to Sides/Parent Bottom
							constraintSet.connect(mAdView.getId(), ConstraintSet.BOTTOM, layout.getId(), ConstraintSet.BOTTOM, 8);
							constraintSet.connect(mAdView.getId(), ConstraintSet.LEFT, layout.getId(), ConstraintSet.LEFT, 8);
							constraintSet.connect(mAdView.getId(), ConstraintSet.RIGHT, layout.getId(), ConstraintSet.RIGHT, 8);

							//Apply Constraints to the layout
							constraintSet.applyTo(layout);
						} else if (adnuntiusAdsApiEnabled) {
							middlepanel.findViewById(R.id.tvAdImage1).setVisibility(View.VISIBLE);
							wvIPaperAdCode = (WebView) middlepanel.findViewById(R.id.wvIPaperAd1);
							wvIPaperAdCode.setVisibility(View.VISIBLE);
						} else {
							middlepanel.findViewById(R.id.tvAdImage1).setVisibility(View.VISIBLE);
							ivIPaperImageAd = (ImageView) middlepanel.findViewById(R.id.ivImageAd1);
							ivIPaperImageAd.setVisibility(View.VISIBLE);
						}
						// With the ad in the middle panel, the right panel's ad area is hidden, so
						// only one ad area shows.
						rightpanel.findViewById(R.id.ad_area).setVisibility(View.GONE);
					}

					final View.OnClickListener adClickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A relative click URL is prefixed with baseURL. API 19+ opens it in
							// the internal web view, older versions externally.
							String url = dataSource.getConfig().epaperAdvUrl;

							if (url != null) {
								if (!url.startsWith("http"))
									url = dataSource.getConfig().baseURL + url;

								GoogleAnalyticsUtils.sendAdwebHit(instance, "adweb-url", url);

								if (AndroidUtils.getAndroidVersion() >= 19) {
									openInternalWebViewx(url, true);
								} else {
									openExternalWebView(url);
								}
							}
						}
					};

					if (wvIPaperAdCode != null) {

						String url = dataSource.getConfig().epaperAdvCodeUrl;

						WebSettings webSettings = wvIPaperAdCode.getSettings();
						webSettings.setBuiltInZoomControls(false);
						webSettings.setJavaScriptEnabled(false);
						webSettings.setSupportMultipleWindows(false);
						webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
						webSettings.setLoadsImagesAutomatically(true);
						webSettings.setDomStorageEnabled(true);
						webSettings.setLoadWithOverviewMode(true);
						webSettings.setUseWideViewPort(true);

						wvIPaperAdCode.loadUrl(url);

					} else if (ivIPaperImageAd != null && ivIPaperImageAd.getVisibility() == View.VISIBLE) {
						ivIPaperImageAd.setOnClickListener(adClickListener);
						ImageLoadingTask task = new ImageLoadingTask(ivIPaperImageAd, 1);
						task.anim_2 = true;
						task.scale = false;

						String adImageUrl = dataSource.getConfig().epaperAdvImageUrl;
						if (adImageUrl != null) {
							// A relative image URL is prefixed with defaultURL, not baseURL.
							if (!adImageUrl.startsWith("http"))
								adImageUrl = dataSource.getConfig().defaultURL + adImageUrl;

							task.executeNowOrLater(adImageUrl);
						}
					}
					// end of initializing ads
				} else {
					rightpanel.findViewById(R.id.ad_area).setVisibility(View.GONE);
					if (middlepanel.getVisibility() == View.VISIBLE)
						middlepanel.findViewById(R.id.ad_area).setVisibility(View.GONE);
				}

			}
				// Shared by long click and close mark. An edition that is downloading gets a
				// cancel prompt instead of delete. Returning true consumes the long click.
				ArchiveEditionRemover editonRemover = new ArchiveEditionRemover() {
					@Override
					public boolean removeEditionFromArchive(final View view) {
						final PDFTitle.PublicationDate.PDFEdition ed = (PDFTitle.PublicationDate.PDFEdition) view.getTag();
						if (ed.downloading || isEditionDownloading(ed.id)) {
							// dont give opportunity to remove in this case
							final AlertDialog.Builder builder = new AlertDialog.Builder(instance);
							builder.setMessage(R.string.cancel_edition_download).setCancelable(true).setPositiveButton(instance.getString(R.string.yes), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int d) {
									dialog.dismiss();
									cancelEditionDownload(ed.id);
								}
							}).setNegativeButton(instance.getString(R.string.no), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
							builder.create().show();
							return true;
						}

						final AlertDialog.Builder builder = new AlertDialog.Builder(instance);
						builder.setMessage(R.string.delete_edition).setCancelable(true).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int d) {
								dialog.dismiss();
								pdfManager.deleteArchivedEdition(ed, true, true);
								ensureUI(6);
								updateUI(6, finalPublicationDate);
							}
						}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
						builder.create().show();
						return true;
					}
				};

				View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						return editonRemover.removeEditionFromArchive(v);
					}
				};

				View.OnClickListener onCloseMarkClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						editonRemover.removeEditionFromArchive(v);
					}
				};

				int supplementCounter = 0;
				// Reset on every render; it becomes true only when an update download is started
				// from the prompt below.
				supplementReadable = false;

				try {
					// process the supplements
					supplementCounter = createSupplementPages(publicationDateToDisplay);
					// One-page epaper needs epaperViewActive plus either supplements or the
					// "channelObjects" supplement type.
					boolean isOnePageEpaper = dataSource.getConfig().epaperViewActive && (supplementCounter > 0 || getAppConf().epaperSupplementType.equals("channelObjects"));
					// Tablets, and phones in one-page epaper mode, show the single title edition
					// instead of the grid.
					if (!PHONE_LAYOUT || isOnePageEpaper) {
						View editionGridView = edlayout.findViewById(R.id.editions_gridview);
						editionGridView.setVisibility(View.GONE);
						Bitmap cachedBitmap = pdfManager.getEditionTitlePageCachedImage(editionInReader, 1, true);
						ConstraintLayout editionItemLayout = (ConstraintLayout) edlayout.findViewById(R.id.include);
						editionItemLayout.setVisibility(View.VISIBLE);

						ImageView iconImageView = (ImageView) editionItemLayout.findViewById(R.id.image);
						iconImageView.setTag(editionInReader);
					edlayout.setTag(editionInReader);

						// applyTo triggers another layout pass, so the listener removes itself
						// after the first run.
						editionItemLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

							@Override
							public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
								ConstraintSet set = new ConstraintSet();
								set.clone(editionItemLayout);

								Drawable imgDrawable = iconImageView.getDrawable();
								// The aspect ratios are height divided by width. A 1000x1400 cover
								// gives 1.4, and a 500 wide by 600 high area gives 1.2. The cover
								// is relatively taller, so its height follows the constraints and
								// its width wraps the content.
								float imgAspect = (float) imgDrawable.getBounds().height() / (float) imgDrawable.getBounds().width();
								float paperW = editionItemLayout.getWidth() - editionItemLayout.getPaddingLeft() - editionItemLayout.getPaddingRight();
								// Available height is the layout's measured height minus the
								// headline's, so the cover is sized against the space left below
								// the headline.
								float paperH = editionItemLayout.getMeasuredHeightAndState() - editionItemLayout.findViewById(R.id.tvEditionHeadline).getMeasuredHeightAndState();
								float paperAspect = (float) paperH / paperW;
								if (imgAspect > paperAspect) { // paper is more wide => width from content, height from constraints
									set.constrainWidth(iconImageView.getId(), ConstraintSet.WRAP_CONTENT);
									set.constrainHeight(iconImageView.getId(), ConstraintSet.MATCH_CONSTRAINT);
								} else { // width from constraints, height from content
									set.constrainWidth(iconImageView.getId(), ConstraintSet.MATCH_CONSTRAINT);
									set.constrainHeight(iconImageView.getId(), ConstraintSet.WRAP_CONTENT);
								}
								set.applyTo(editionItemLayout);
								editionItemLayout.removeOnLayoutChangeListener(this);
								// these automatically call onLayoutChange, so we need to remove this listener
							}
						});

						// download the title image only when online and not cached, otherwise use the cached bitmap
						if (AndroidUtils.isNetworkConnected(this)) {
							if (cachedBitmap == null) {
								// downloading bitmap
								if (editionInReader.hasPreview()) {
									// The placeholder stays until the medium preview finishes
									// loading.
									iconImageView.setImageResource(R.drawable.dummypage_big);
									if (CommonUtils.notEmpty(editionInReader.getPreviewMedium())) {
										ImageLoadingTask editionIpaperImgTask = new ImageLoadingTask(iconImageView, false, 6);
										editionIpaperImgTask.ipaperImage = true;
										editionIpaperImgTask.ipaperSize = 1;
										editionIpaperImgTask.ipaperEdition = editionInReader;
										editionIpaperImgTask.executeNowOrLater(dataSource.getBaseURL() + editionInReader.getPreviewMedium());
									}
								} else {
									iconImageView.setImageResource(R.drawable.dummypage_big);
								}
							} else {
								iconImageView.setImageBitmap(cachedBitmap);
							}
						} else
							iconImageView.setImageBitmap(cachedBitmap);

						ImageView closeMarkImage = (ImageView) edlayout.findViewById(R.id.close_mark);
						closeMarkImage.setOnClickListener(onCloseMarkClickListener);
						closeMarkImage.setTag(editionInReader);
						iconImageView.setOnLongClickListener(onLongClickListener);

						// Precedence is (edit mode required and off) OR not downloaded, which
						// hides the mark. The next rule can show it again for downloading or
						// downloaded editions when editing is allowed.
						if (getAppConf().epaperShowEditMode && !editionEditMode || isEditionDownloaded(editionInReader.getOwner(), editionInReader.name) == null)
							closeMarkImage.setVisibility(View.GONE);
						else closeMarkImage.setVisibility(View.VISIBLE);

						// in edit mode, show close mark for downloading or downloaded editions
						if ((!getAppConf().epaperShowEditMode || editionEditMode) && (isEditionDownloading(editionInReader.id) || pdfManager.isEditionDownloaded(editionInReader)))
							closeMarkImage.setVisibility(View.VISIBLE);

						final View.OnClickListener onClickListener = new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								final PDFTitle.PublicationDate.PDFEdition edition = (PDFTitle.PublicationDate.PDFEdition) v.getTag();
								// An edition that is neither downloaded nor paid leads to the
								// purchase prompt instead.
								if (!pdfManager.isEditionDownloaded(edition) && !isEditionPaid(edition)) {
									askEditionPurchase(instance, edition);
									return;
								}

								final Integer downloadingPages = pageNumberDownloadIndication.get(edition.id);
								// Refreshes the downloading state against the whole content view,
								// using the edition being downloaded if one exists.
								final Runnable showDownloadingProgress = new Runnable() {
									@Override
									public void run() {
										View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
										pdfManager.updateEditionUIState_forDatessPage(rootView, getDownloadingEditionOrSelf(edition));
									}
								};


								if (edition.downloading || isEditionDownloading(edition.id)) {
									if (!generateSingleClicks("iPaperPageEdition", 4000L))
										return;
									// The reader opens during a download only once at least 2
									// pages exist, by the edition's own counter or the static
									// per-id indication. Below that the user only gets a notice.
									if (edition.downloadedPages < 2 && (downloadingPages == null || downloadingPages < 2))
										notifyUser(getString(R.string.edition_downloading));
									else
										displayPDFReaderForEdition(edition, false);
									edlayout.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
									// The progress view is refreshed after 500 ms, once the
									// download state has had time to change.
									v.postDelayed(showDownloadingProgress, 500);

								} else {
									boolean editionDownloaded = pdfManager.isEditionDownloaded(edition);

									// compare the edition date with the stored update date
									long regDate = getSharedPreferences("", MODE_PRIVATE).getLong("updateDate", new Date().getTime());
									// Formatting to dd-MM-yyyy and parsing back drops the time of
									// day. A stored 14:30 becomes midnight of the same day, so an
									// edition dated that day compares as equal and passes.
									String date1 = (String) DateFormat.format("dd-MM-yyyy", new Date(regDate));
									Date dateRegistered = null;
									try {
										dateRegistered = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).parse(date1);
									} catch (ParseException e) {
										e.printStackTrace();
									}
									boolean ok = false;
									if (dateRegistered != null) {
										// we are testing only dates, not exact milliseconds
										ok = edition.getOwner().date.compareTo(dateRegistered) >= 0;
										Log.d("Update Edition", "Parsed: " + dateRegistered.toString() + " vs. actual: " + edition.getOwner().date.toString() + " Result: " + edition.getOwner().date.compareTo(dateRegistered));
									}
									Log.d("Update Edition", "Found: loaded: " + editionDownloaded + " update first: " + updateFirstEdition + " right edition: " + ok);

									// The update prompt appears only for an already downloaded
									// edition, while updateFirstEdition is set, and when its date
									// is not before the stored update date.
									if (editionDownloaded && updateFirstEdition && ok) {

										final AlertDialog.Builder builder = new AlertDialog.Builder(instance);
										builder.setMessage(R.string.askForUpdate).setCancelable(true).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int d) {
												// Accepting clears the flag, so the prompt appears
												// at most once until something sets it again. The
												// archived copy is deleted before the fresh download
												// starts.
												updateFirstEdition = false;
												pdfManager.deleteArchivedEdition(edition, true, true);
												ProgressBar progress = (ProgressBar) edlayout.findViewById(R.id.progressBar);
												progress.setVisibility(View.VISIBLE);
												// Progress max is the page count, so the bar tracks
												// pages downloaded.
												progress.setMax(edition.pages.size());
												progress.setProgress(0);
												edlayout.setTag(edition);
												pdfManager.startEditionDownload(edition, false, progress, edlayout, false);
												supplementReadable = true;
												// Only the first edition started this way is kept;
												// later updates do not replace it.
												if (firstDownloadedEdition == null) {
													firstDownloadedEdition = edition;
												}
												dialog.dismiss();
											}
										}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
												displayPDFReaderForEdition(edition, editionDownloaded);
											}
										});
										builder.create().show();
									} else if (!editionDownloaded && (downloadingPages == null || downloadingPages < 2)) {
										ProgressBar progress = (ProgressBar) edlayout.findViewById(R.id.progressBar);
										askEditionDownload(edition, progress, edlayout, updateFirstEdition && ok);
									}
									else {
										// Readable enough, or already downloaded: open the reader.
										// Any missing remainder downloads silently, with the
										// progress refresh after 2000 ms.
										displayPDFReaderForEdition(edition, editionDownloaded);
										if (!editionDownloaded) {
											startSilentEditionDownload(edition);
											edlayout.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
											v.postDelayed(showDownloadingProgress, 2000);
										}
									}
								}
							}
						};
						iconImageView.setOnClickListener(onClickListener);

						iconImageView.setTag(editionInReader);

						// While this date's fetch is still running, show the indicator and return
						// before the state update and the second stage.
						if (bgTasksIndication.contains(publicationDate.id)) {
							showWorkIndicator();
							return;
						}
					}
					else {
						((ConstraintLayout) edlayout.findViewById(R.id.include)).setVisibility(View.GONE);
						View editionGridView = edlayout.findViewById(R.id.editions_gridview);
						editionGridView.setVisibility(View.VISIBLE);
						if (dataSource.getConfig().epaperViewActive) {
							TextView monthDate = (TextView) mainpanel.findViewById(R.id.tvEditionDate);
							monthDate.setText(editionNameByID);
						}

					} } catch (Exception e) {
						e.printStackTrace();
					}
				pdfManager.updateEditionUIState_forDatessPage(edlayout, getDownloadingEditionOrSelf(editionInReader));

				if (finalPublicationDate.loadedAllEditions) {
					LogUtils.i("::createIPaperDatePage - editons are already loaded for pubdate " + supplementCounter);
					// The second stage is skipped when neither the grid nor the right panel is
					// visible.
					if (edlayout.findViewById(R.id.editions_gridview).getVisibility() != View.VISIBLE && rightpanel.getVisibility() != View.VISIBLE)
						return;
					// epaperViewActive selects the date layout; otherwise the editions layout is
					// built.
					if (dataSource.getConfig().epaperViewActive) {
						createIPaperDatePage2(publicationDate, supplementCounter);
					} else {
						createIPaperEditionsPage2(publicationDate, supplementCounter);
					}
				} else {
					LogUtils.i("::createIPaperDatePage - fetch editions for pubdate");
					if (edlayout.findViewById(R.id.editions_gridview).getVisibility() != View.VISIBLE && rightpanel.getVisibility() != View.VISIBLE)
						return;
					final int finalSupplementsCount = supplementCounter;
					// Editions are fetched first. runPostUI builds the second stage only if this
					// date is still displayed.
					runWorkerThread(new BgRunnable("fetch " + publicationDate.name, true, false, true) {
						@Override
						public void runPostUI() {
							LogUtils.i("::createIPaperDatePage - call now createIPaperDatePage2");
							if (publicationDateToDisplay == finalPublicationDate) {
								if (dataSource.getConfig().epaperViewActive) {
									createIPaperDatePage2(finalPublicationDate, finalSupplementsCount);
								} else {
									createIPaperEditionsPage2(finalPublicationDate, finalSupplementsCount);
								}
							}
						}
						@Override
						boolean shouldFinnish() {
							return true;
						}
						@Override
						public void doWork() throws Throwable {
							bgTasksIndication.add(finalPublicationDate.id);
							try {
								dataSource.fetchAllDateEditions(finalPublicationDate, this);
							} catch (Exception e) { }
						}
						@Override
						public void onFinished() {
							bgTasksIndication.remove(finalPublicationDate.id);
							super.onFinished();
						}
					}, 6, finalPublicationDate);
				}}
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}
}
