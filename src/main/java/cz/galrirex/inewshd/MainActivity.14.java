package cz.galrirex.inewshd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.constraintlayout.widget.ConstraintLayout;
import de.zalrevex.inews.util.CommonUtils;
import de.zalrevex.inews.util.GlobalPurchaseUtil;
import de.zalrevex.inews.util.GoogleBillingApi3Util;
import de.zalrevex.inews.util.LogUtils;
import de.zalrevex.inews.util.MeteredPaywallUtil;
import de.valdezo.advertising.MillennialMedia;

import inews.IBuildInfo;
import inews.model.AppConfig;
import inews.model.NewsSite;
import inews.model.PDFTitle;
import inews.model.Page;
import inews.model.PageSet;
import inews.model.QueryData;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MainActivity extends Activity implements IDebug, IActionDelegate, Constants
{

	static final List<ImageLoadingTask> todoLater = new ArrayList<ImageLoadingTask>();
	private final List<ImageLoadingTask> imageTasks;

	/* device info */
	private static String deviceID;

	public boolean isImgDownloadScheduled(String imgUrl) {

		// Each list is locked on its own and released before the next is taken, so the two locks
		// are never held together. imgUrl must not be null. A URL found in either the active or
		// the deferred list counts as scheduled.
		synchronized (imageTasks)
		{
			for (ImageLoadingTask task : imageTasks) {
				if (imgUrl.equals(task.imgURL)) {
					return true;
				}
			}
		}
		 synchronized (todoLater) {
			for (ImageLoadingTask task : todoLater) {
				if (imgUrl.equals(task.imgURL)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	public boolean isLandscapePageDisplayed() {
		return displayedPageIsLandscape;
	}

	private static Integer orientationChangeCount = 0;
	private static Page displayedPage;
	private boolean displayedPageIsLandscape;
	private final Hashtable<Integer, Long> htHandledOrientationChanges;

	public static MainActivity instance;

	private boolean tickerShown = false;
	private boolean weatherShown = false;


	/**
	 * navbar - ticker - weather
	 */
	private LinearLayout navigationBarLayout;
	private HorizontalScrollView navigationScrollView;
	private ViewGroup tickerPanel;
	private View workIndicator;
	private ViewGroup weatherPanel;


	/**
	 * Hides the weather panel (bit 2) and/or the ticker panel (bit 1).
	 * @param what
	 */
	public void hideTickers(int what) {
		if (weatherPanel != null && (what & 2) != 0) {
			weatherPanel.setVisibility(View.GONE);
			weatherShown = false;
		}
		if (tickerPanel != null && (what & 1) != 0) {
			tickerPanel.setVisibility(View.GONE);
			tickerShown = false;
		}
	}

	public void hideNavbar() {
		topbarbgSwitcher.setVisibility(View.GONE);
	}

	void hideWorkIndicator() {
		Tools.setVisibilityFromBG(this, workIndicator, View.INVISIBLE);
	}

	/**
	 * The checks run in this order. With purchasing disabled every edition counts as paid. An
	 * edition with its own store item counts as unpaid here. Any other edition counts as paid
	 * exactly when at least one store item is configured.
	 */
	protected boolean isEditionPaid(PDFTitle.PublicationDate.PDFEdition edition) {
		if (dataSource.config.purchaseEnabled) {
			if (dataSource.isEditionPaid(edition)) {
				LogUtils.i("isEditionPaid " + edition.name + " " + edition.getPublicationDate() + " dataSource.isEditionPaid(edition) return true");
				return true;
			}
			else if (dataSource.getConfig().globalPurchase_enabled) {
				Boolean ret = GlobalPurchaseUtil.checkPurchase(dataSource.getConfig().globalPurchase_object,
						edition.name,edition.getPublicationDate(), GlobalPurchaseUtil.getActualDate());
				LogUtils.i("isEditionPaid " + edition.name + " " + edition.getPublicationDate() + " GlobalPurchaseUtil.checkPurchase() return: " + ret);
				return ret;
			}
			else if (dataSource.findStoreItem(edition.name,null) != null) {
				return false;
			}
			else {
				return (dataSource.getConfig().storeItems.size() > 0);
			}
		} else {
			LogUtils.i("isEditionPaid " + edition.name + " " + edition.getPublicationDate() + " !dataSource.config.purchaseEnabled return true");
			return true;
		}
	}

	/**
	 * Without global purchase every edition is offered for sale.
	 */
	protected boolean isEditionBuyable(PDFTitle.PublicationDate.PDFEdition edition) {

		if (dataSource.getConfig().globalPurchase_enabled) {
			return GlobalPurchaseUtil.isEditonToBuy(dataSource.getConfig().globalPurchase_object, edition.name, edition.getPublicationDate(), GlobalPurchaseUtil.getActualDate());
		}

		return true;
	}

	/**
	 * Any one of the three conditions is enough. Without global purchase only the dynamic content
	 * flag decides.
	 */
	protected boolean isSubscriber() {
		if (dataSource.getConfig().globalPurchase_enabled) {
			// a purchase within the last 24 hours counts as a subscription
			boolean recentPurchase = System.currentTimeMillis() - GlobalPurchaseUtil.getLastPurchaseTime().getTime() < 86400000L;
			boolean dynamicContentAvailable = dataSource.isDynamicContentAvailable();
			boolean hasValidSubscription = GlobalPurchaseUtil.hasValidSubscription(GlobalPurchaseUtil.getActualDate());
			return dynamicContentAvailable || hasValidSubscription || recentPurchase;
		}
		return dataSource.isDynamicContentAvailable();
	}

	/**
	 * The trailing arguments are ignored. The null context makes a dialog use this activity.
	 */
	protected MeteredPaywallUtil.DynamicContentAccess isDynamicContentAvailable(boolean showMsg, QueryData qd, Object...x) {
		return isDynamicContentAvailable(null, showMsg, qd);
	}



	public static DataSource dataSource;

	private ViewFlipper mainSwitcher;
	private LinearLayout mainViewFollowPanel1;
	private LinearLayout mainViewFollowPanel2;
	private LinearLayout mainViewPanel;

	public static IBuildInfo buildInfo;
	public static boolean deviceIsKindle;
	public static boolean PHONE_LAYOUT;
	private View tickerBG1;
	private View tickerBG2;
	private ImageView[] weatherViews;
	private View weatherBG1;
	private View weatherBG2;
	private ViewFlipper topbarbgSwitcher;

	private int followUpPageIndex;
	private PDFTitle.PublicationDate publicationDateToDisplay = null;
	public GoogleBillingApi3Util mGoogleBillingServiceConnection = null;

	private final ArrayList<ImageView> adSpacesViews =new ArrayList<>();
	private final ArrayList<RelativeLayout> adSpacesLayouts = new ArrayList<>();

	/**
	 * With showMsg true the article is only checked; with false it is consumed. Any result other
	 * than yes, no or register leaves the answer at no.
	 */
	protected MeteredPaywallUtil.DynamicContentAccess isDynamicContentAvailable(Context context, boolean showMsg, QueryData qd) {
		MeteredPaywallUtil.DynamicContentAccess ret = MeteredPaywallUtil.DynamicContentAccess.no;
		if (isSubscriber()) { // abo gekauft oder registriert
			ret =  MeteredPaywallUtil.DynamicContentAccess.yes;
		}
		else if (dataSource.getConfig().globalPurchase_enabled) {
			/** metered_paywall_model */
			ret = MeteredPaywallUtil.DynamicContentAccess.no;
			if (MeteredPaywallUtil.meteredPaywallConfigData.metered_paywall_model) {
				MeteredPaywallUtil.DynamicContentAccess access = showMsg? MeteredPaywallUtil.isArticleReadable(qd): MeteredPaywallUtil.consumeArticle(this, qd);
				if (access == MeteredPaywallUtil.DynamicContentAccess.yes || access == MeteredPaywallUtil.DynamicContentAccess.no) {
					ret = access;
				}
				else if (access == MeteredPaywallUtil.DynamicContentAccess.register) {
					String message = getResources().getString (R.string.gp_msg_aricle_count_gt_unreg_count);
					// The dialog cannot be dismissed by back or outside taps, so the user must
					// pick register or cancel.
					AlertDialog.Builder builder = new AlertDialog.Builder (context==null? this: context);
					android.content.DialogInterface.OnClickListener registerListener = new android.content.DialogInterface.OnClickListener ()
					{
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							String queryStringDeviceID = deviceID;
							// deviceID is upper-cased and appended to the registration form
							// address. It must be set before the button is tapped.
							openInternalPurchaseWebView (MeteredPaywallUtil.meteredPaywallConfigData.registrationform + queryStringDeviceID.toUpperCase());
						}
					};
					builder.setTitle (R.string.dlg_title_hint).setMessage (message).setPositiveButton (R.string.gp_bt_register, registerListener).setNegativeButton (R.string.cancel, null);
					builder.setCancelable (false).create().show();
					ret = MeteredPaywallUtil.DynamicContentAccess.register;
				}
			}
		}
		return ret;

	}

	public void handleMsg(Message msg) {
		LogUtils.i("MainActivity handleMsg msg: " + msg.what);
		switch (msg.what) {
		case 2: // message from a string resource
			Toast.makeText(MainActivity.this, getString(msg.arg1), Toast.LENGTH_SHORT).show();
			break;
		case 3:
			Toast.makeText(MainActivity.this, (CharSequence) msg.obj, Toast.LENGTH_SHORT).show();
			break;
		case 4:
			Toast.makeText(MainActivity.this, (CharSequence) msg.obj, Toast.LENGTH_LONG).show();
			break;
		case 5: // MSG_FINISH_INIT
			LogUtils.i("MainActivity MSG_FINISH_INIT : " + msg);
			try {
				LogUtils.i("MainActivity MSG_FINISH_INIT findViewById: " + R.id.initProgressBar);
				// This runs inside its own try so that a missing progress bar still lets the
				// content, banners and bottom bar be built below.
				findViewById(R.id.initProgressBar).setVisibility(View.INVISIBLE);
			} catch (Exception e) {
				LogUtils.i("MainActivity MSG_FINISH_INIT findViewById Fehler: " + e.getMessage());
			}
			LogUtils.i("MainActivity MSG_FINISH_INIT presentContent()");
			presentContent();
			LogUtils.i("MainActivity MSG_FINISH_INIT buildInfo.hookInfoBanners()");
			buildInfo.hookInfoBanners();
			LogUtils.i("MainActivity MSG_FINISH_INIT createBottomBar()");
			createBottomBar();
			LogUtils.i("MainActivity MSG_FINISH_INIT break()");
			break;
		case 6:
			// The ticker and weather images are handed over before the panels are shown.
			dataSource.loadTickerAndWeatherImages(tickerBG1, tickerBG2, weatherBG1, weatherBG2, weatherViews);
			tryPresentWeatherTicker();
			break;
		case 1:
			// The stored publication date is redisplayed only while page 6 is active.
			if (getActivePage() == 6) {
				if (publicationDateToDisplay != null) {
					updateUI(6, publicationDateToDisplay);
				}
			}
			break;
		default:
			break;
		}
	}

	protected void highlightNavbar(Page page) {
		try {
			// Every child is cast to TextView. A child of any other type throws, the error is
			// logged, and the remaining items keep their old state.
			for (int i = 0; i < navigationBarLayout.getChildCount(); i++) {
				TextView v = (TextView)navigationBarLayout.getChildAt(i);
				if (page.name.contentEquals(v.getText())) {
					int scrollTo;

					// The tag marks the highlighted item and is cleared on all the others.
					v.setTag(page);
					v.setTextColor(buildInfo.getColor("c_navtext2"));
					if (getResources().getInteger(R.integer.ressort_bold_text)==1) {
						if (! getResources().getString(R.string.navbar_typeface_style).equals("BOLD")) {
							v.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
						}
					}

					// center ressort : 2*scrollTo + v.getWidth() =  NavigationScrollView.getWidth()
					scrollTo = navigationScrollView.getWidth()/2 - v.getWidth()/2;
					navigationScrollView.scrollTo((int) v.getX()-scrollTo, 0);
				} else {
					v.setTag(null);
					v.setTextColor(buildInfo.getColor("c_navtext"));
					if (! getResources().getString(R.string.navbar_typeface_style).equals("BOLD")) {
						v.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
					}
				}
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	/**
	 * swipe to LEFT
	 */
	protected void handleMainSwypeLEFT() {
		// Repeated swipes within 1500 ms are dropped.
		if (	!generateSingleClicks("dynamicContent", 1500L))
			return;
		final boolean landscape=isLandscape();
		LogUtils.i("landscape=" + landscape);
		// The 400 ms wait runs off the UI thread. The swipe is dropped if the orientation changed
		// meanwhile, or if an orientation change was handled less than 6000 ms ago. The page
		// switch is posted back to the UI thread.
		new Thread(() -> {
			CommonUtils.tryToSleep(400L);
			if (landscape != isLandscape()) return;
			Long lastOrientationChangeOk = htHandledOrientationChanges.get(MainActivity.orientationChangeCount);
			if (lastOrientationChangeOk != null && lastOrientationChangeOk > 0 && (System.currentTimeMillis() - lastOrientationChangeOk) < 6000)
				return;
			runOnUiThread(() -> {
				try {
					if (getActivePage() != 0) {
						setActivePage(0);
					}
					PageSet ressort = displayedPage.mParent;
					int i = ressort.indexof(displayedPage);
					// On the first page of the section nothing happens. Errors are swallowed.
					if (--i >= 0)
						setContentPage(i, true);
				} catch (Exception e) {
				}
			});
		}).start();
	}

	/**
	 * swipe to RIGHT - next page of the ressort
	 */
	protected void handleMainSwypeRIGHT() {

		if (	!generateSingleClicks("dynamicContent", 1500L))
			return;
		final boolean landscape=isLandscape();
		LogUtils.i("landscape=" + landscape);
		// This wait runs on the calling thread, with the same orientation checks as the left
		// swipe.
		CommonUtils.tryToSleep(400);

		LogUtils.i("landscape=" + isLandscape());
		if (landscape != isLandscape()) return;
		Long lastOrientationChangeOk = htHandledOrientationChanges.get(MainActivity.orientationChangeCount);
		LogUtils.i("handleMainSwypeRIGHT - lastOrientationChangeOk = " + lastOrientationChangeOk);
		if (lastOrientationChangeOk != null && lastOrientationChangeOk > 0 && (System.currentTimeMillis() - lastOrientationChangeOk) < 6000)
			return;

		try {
			if (getActivePage() != 0) {
				setActivePage(0);
			}
			PageSet ressort = displayedPage.mParent;
			int i = ressort.indexof(displayedPage);
			// On the last page of the section nothing happens.
			if (++i < ressort.pages.size())
				setContentPage(i, true);
		} catch (Exception e) {
		}

	}

	protected void handleMainSwypeDOWN() {
		// In the phone table-view layout there are no follow-up pages to step back through.
		if (PHONE_LAYOUT && dataSource.getConfig().article_list_smartphone_as_tableview)
			return;
		final boolean landscape = isLandscape();
		LogUtils.i("landscape=" + landscape);
		CommonUtils.tryToSleep(400);

		LogUtils.i("landscape=" + isLandscape());
		if (landscape != isLandscape())
			return;

		Long lastOrientationChangeOk = htHandledOrientationChanges.get(MainActivity.orientationChangeCount);
		LogUtils.i("handleMainSwypeRIGHT - lastOrientationChangeOk = " + lastOrientationChangeOk);
		if (lastOrientationChangeOk != null && lastOrientationChangeOk > 0 && (System.currentTimeMillis() - lastOrientationChangeOk) < 6000)
			return;

		// Follow-up pages alternate between two panels: the page is filled into the one not
		// showing. The flipper children are 0 for the main page, then 1 and 2 for the two
		// follow-up panels.
		if (followUpPageIndex > 0) {
			followUpPageIndex -= 1;
			LinearLayout panel = mainSwitcher.getCurrentView() == mainViewFollowPanel1 ? mainViewFollowPanel2 : mainViewFollowPanel1;
			boolean page_landscape = isLandscapePageDisplayed();
			Page page = MainActivity.displayedPage;
			fillFollowUpPage(dataSource.getSite().getFollowPage(page.name, page_landscape, followUpPageIndex), panel, false);
			mainSwitcher.setInAnimation(this, R.anim.push_top_in);
			mainSwitcher.setOutAnimation(this, R.anim.push_top_out);
			mainSwitcher.setDisplayedChild(panel == mainViewFollowPanel1 ? 1 : 2);
		} else {
			// Leaving the first follow-up page brings the index to -1, back on the main page.
			followUpPageIndex -= 1;
			mainSwitcher.setInAnimation(this, R.anim.push_top_in);
			mainSwitcher.setOutAnimation(this, R.anim.push_top_out);
			mainSwitcher.setDisplayedChild(0);
			showNavbar(0);
			try {
				View viewpanel = ((ViewGroup) mainSwitcher.getChildAt(0)).findViewById(R.id.viewpanel);
				// the main panel no longer matches the orientation: show the page again after layout
				if ((viewpanel.getWidth() > viewpanel.getHeight()) != isLandscape()) {
					if (MainActivity.displayedPage.mParent.landscape != isLandscape()) {
						MainActivity.displayedPage = findPageForOrientationAndContext(true, MainActivity.displayedPage, isLandscape(), dataSource.getSite());
					}
					Tools.runAfterLayout(mainViewPanel, () -> fillAndShowPage(MainActivity.displayedPage));
					mainViewPanel.getParent().requestLayout();
				}
			} catch (Exception e) {
			}
			updateFolPageInf(MainActivity.displayedPage, false);
		}
	}

	protected void handleMainSwypeUP() {
        try {
            final boolean landscape = isLandscape();
            LogUtils.i("landscape=" + landscape);
            // On the phone layout the swipe is handled without the 400 ms wait.
            if (!PHONE_LAYOUT)
                CommonUtils.tryToSleep(400);

            LogUtils.i("landscape=" + isLandscape());
            if (landscape != isLandscape())
                return;


            Long lastOrientationChangeOk = htHandledOrientationChanges.get(MainActivity.orientationChangeCount);
            LogUtils.i("handleMainSwypeUP - lastOrientationChangeOk = " + lastOrientationChangeOk);
            if (lastOrientationChangeOk != null && lastOrientationChangeOk > 0 && (System.currentTimeMillis() - lastOrientationChangeOk) < 6000)
                return;

            boolean page_landscape = isLandscapePageDisplayed();
            if (!(PHONE_LAYOUT)  ||
                    !(dataSource.getConfig().article_list_smartphone_as_tableview)) {

                // From the main page the index restarts at -1, so the increment below selects
                // follow-up page 0.
                if (getActivePage() == 0) {
                    followUpPageIndex = -1;
                }
                followUpPageIndex += 1;
                try {
                    Page page = MainActivity.displayedPage;
                    NewsSite site = dataSource.getSite();
                    // Without a follow-up page at the new index the increment is undone and the
                    // view stays.
                    if (!(site.getFollowPagesCount(page.name, page_landscape) > 0)
                            ||
                            !(site.getFollowPagesCount(page.name, page_landscape) > followUpPageIndex)) {
                        followUpPageIndex -= 1;
                    } else {
                        View currentview = mainSwitcher.getCurrentView();
                        LinearLayout panel = currentview == mainViewFollowPanel1 ? mainViewFollowPanel2 : mainViewFollowPanel1;
                        // The panel being shown next is emptied before it is refilled.
                        panel.removeAllViews();
                        Page followup = site.getFollowPage(page.name, page_landscape, followUpPageIndex);
                        if (followup != null) {
                            mainSwitcher.setInAnimation(this, R.anim.push_bottom_in);
                            mainSwitcher.setOutAnimation(this, R.anim.push_bottom_out);
                            // The flipper switches first and the panel is filled afterwards.
                            mainSwitcher.setDisplayedChild(panel == mainViewFollowPanel1 ? 1 : 2);
                            fillFollowUpPage(followup, panel, false);
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

	/**
	 * Only the image views are detached. The list itself keeps its entries.
	 */
	void removeAdSpacesViews(ConstraintLayout layout) {
		try {
			for (ImageView view : adSpacesViews) {
				layout.removeView(view);
			}
		} catch (Exception e) {
			Log.d("MainActivity", "addAdSpaces() adspace fehler: " + e.getMessage());
			LogUtils.e(e);
		}
	}

	/**
	 * The layout is recorded in adSpacesLayouts so that it can be found again.
	 */
	void showAlfaInterstitialAdSpace(ConstraintLayout layout, RelativeLayout adLayout, ImageView view, AppConfig.AdSpace space) {
		layout.addView(adLayout);
		adSpacesLayouts.add(adLayout);
		ImageLoadingTask task = new ImageLoadingTask(view, getContextID(), 66);
		// A moving interstitial starts invisible and the loading task is given the layout to move
		// in.
		if (space.type.equals("interstitialMove")) {
			adLayout.setVisibility(View.INVISIBLE);
			task.setMoveInMainActivity(adLayout);
		} else {
			adLayout.setVisibility(View.VISIBLE);
		}
		task.executeNowOrLater(space.image);
	}

	void onAlfaInterstitialAdSpaceClicked(View view) {
		removeInterstitialAdSpaces();
	}

	void addInterstitialAdSpacesFor(String subsection, ConstraintLayout layout) {
		ArrayList<AppConfig.AdSpace> adSpaces = dataSource.getConfig().getAdSpaces(deviceIsKindle);
		for (int i = 0; i < adSpaces.size(); i++) {
			AppConfig.AdSpace space = adSpaces.get(i);
			// An empty device class matches every device. A smartphone entry matches only the
			// phone layout, and any other class only the non-phone layout. Providers other than
			// the three named ones are ignored.
			if ((!CommonUtils.notEmpty(space.deviceclass)
					|| space.deviceclass.equals(AppConfig.deviceclass.smartphone.toString()) == PHONE_LAYOUT)
					&& space.section.equals("content") && space.subsection.equals(subsection)) {
				if (AppConfig.provider.adtech.toString().equals(space.provider)) {
					new MillennialMedia(dataSource.getConfig()).getInterstitial(instance, space.placementID);
				} else if (AppConfig.provider.adnuntius.toString().equals(space.provider)) {
					addAdnuntiusInterstitialAdSpace(layout, space);
				} else if (AppConfig.provider.alfa.toString().equals(space.provider)) {
					addAlfaInterstitialAdSpace(layout, space);
				}
			}
		}
	}

	void onBuyEditionClicked(Dialog dialog, PDFTitle.PublicationDate.PDFEdition edition, AppConfig.StoreItem item, View view) {
		// The dialog is always dismissed first. On Kindle devices no purchase is started.
		dialog.dismiss();
		if (deviceIsKindle) {
			return;
		}
		Log.d("MainActivity", "ed: " + edition);
		// Only this edition purchase passes false. The other buy handlers pass true.
		mGoogleBillingServiceConnection.purchaseStoreItem(edition, item, false);
	}

	void onBuyItemClicked(Dialog dialog, PDFTitle.PublicationDate.PDFEdition edition, AppConfig.StoreItem item, View view) {
		dialog.dismiss();
		if (deviceIsKindle) {
			return;
		}
		mGoogleBillingServiceConnection.purchaseStoreItem(edition, item, true);
	}

	void onBuyMonthClicked(Dialog dialog, PDFTitle.PublicationDate.PDFEdition edition, AppConfig.StoreItem item, View view) {
		dialog.dismiss();
		if (deviceIsKindle) {
			return;
		}
		Log.d("MainActivity", "askEditionPurchase edition: " + edition.name + " sMonth: " + item.editionName + " sMonth.duration: " + item.duration);
		mGoogleBillingServiceConnection.purchaseStoreItem(edition, item, true);
	}

	void onBuyItemClicked2(Dialog dialog, PDFTitle.PublicationDate.PDFEdition edition, AppConfig.StoreItem item, View view) {
		dialog.dismiss();
		if (deviceIsKindle) {
			return;
		}
		mGoogleBillingServiceConnection.purchaseStoreItem(edition, item, true);
	}

	void onBuyItemClicked3(Dialog dialog, PDFTitle.PublicationDate.PDFEdition edition, AppConfig.StoreItem item, View view) {
		dialog.dismiss();
		if (deviceIsKindle) {
			return;
		}
		mGoogleBillingServiceConnection.purchaseStoreItem(edition, item, true);
	}

	void onSubscriberLoginClicked(Dialog dialog, Context context, View view) {
		dialog.dismiss();
		showSubscriberLogin(context);
	}

}
