/*
 * Reads the app's settings from one XML configuration element into fields of a single AppConfig
 * object and hands them to the rest of the app. parse(Element, Context) walks the root's children
 * section by section; most sections sit in their own try/catch that logs and moves on, so one bad
 * section leaves its fields at defaults or half filled while later sections still run. Some
 * lookups sit outside any try, and an exception there leaves parse early. Nested classes hold the
 * parsed groups (store items, editions, ad spaces, share settings, ticker and weather, fonts,
 * table of contents). Image-backed members fill their bitmaps later from MainActivity's cache or
 * through ImageLoadingTask callbacks.
 */
package inews.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.galrirex.inewshd.DataSource;
import cz.galrirex.inewshd.FontResolver;
import cz.galrirex.inewshd.IDebug;
import cz.galrirex.inewshd.ImageLoadingTask;
import cz.galrirex.inewshd.MainActivity;
import cz.galrirex.inewshd.R;
import cz.galrirex.inewshd.Tools;

import de.zalrevex.inews.util.CommonUtils;
import de.zalrevex.inews.util.LogUtils;
import de.zalrevex.inews.util.MeteredPaywallUtil;

import inews.XmlUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;

/**
 * App Config data
 */
public class AppConfig implements IDebug {

	public static float displayFontSizeCorrection = 1.0F;
	public static int editonStringType;
	/**
	 * Static and final, so every instance and thread shares this one table; Hashtable synchronizes
	 * each call and rejects null keys and values.
	 */
	public static final Hashtable<String, String> soundName2FileName = new Hashtable<String, String>();

    public boolean elasticSearch;
	 public boolean localSearch;

    /**
     * Filled from the url_android attribute of ivw/article in parse, with "" passed as the
     * fallback; stays null when that element is absent.
     */
    public String ivwAricleCountUrl;

	/**
	 * Stays "" unless parse finds a text2speech element with an android child.
	 */
	public String text2SpeechLanguage ="";

    /**
     * parse maps the amazon_type attribute to these constants with valueOf, so the attribute text
     * must match a constant name exactly; items without the attribute keep none.
     */
    public enum AmazonStoreItemType{none, consumable, entitlement, subscription};

	/** <purchase custom check editions =...> */
	public boolean check_checkEditions;

	/** <abotext... */
	public String abotext;
	/** <purchase custom unreg... */
	public String unreg_URL;
	/** <purchase custom checkall... */
	public String checkAll_URL;
	/** <purchase custom check... */
	public String check_URL;

	/** <purchase custom check layout... */
	public int subscriberFormW_p;
	/** <purchase custom check layout... */
	public int subscriberFormH_p;
	/** <purchase custom check layout... */
	public int subscriberFormW_l;
	/** <purchase custom check layout... */
	public int subscriberFormH_l;

	/* <purchase method> */
	public String purchaseMethod;

	/** SmartphoneLayoutDef */
	public String layoutURLPhone;
	/** TabletLayoutDef */
	public String layoutURLTablet;

	/** splashscreen background color */
	public int splashscreenBackground;

    /**
     * Each of the three splashscreen URLs stays null unless the matching tablet or smartphone
     * child exists under splashscreen/android.
     */
    public String splashscreenLandscapeUrl;
    public String splashscreenPortraitUrl;
    public String splashscreenSmartphoneUrl;

    /**
     * parse assigns it twice from the same ecms/externalUrl element; makeUrl prefixes it to
     * root-relative paths, so it must be set before any makeUrl call.
     */
    public String baseURL;

	/** smartphone bar */
	private BarInfo barInfoPhone;
    /** tablet bar */
    private BarInfo barInfoTablet;

	/**
	 * true selects the smartphone bar, false the tablet bar. Both are null before parse; parse
	 * assigns both even when their panel fails to parse, so neither is null afterwards.
	 */
	public BarInfo getBarInfo(boolean phoneLayout){
		return phoneLayout ? this.barInfoPhone : this.barInfoTablet;
	}

    /** <info item*> */
	public HashMap<String, InfoItem> infos = new HashMap<String, InfoItem>();
    /** <message item*> */
    public ArrayList<UserMessage> userMessages = new ArrayList<UserMessage>();

	/**
	 * Package-private, starts as "" and is replaced only when parse finds message/construction.
	 */
	String constructionUrl = "";

    /** <ecms externalUrl> */
    public String ecms_image_uri;
    /** <ecms channel name="" */
    public String ecmsChannel;
    /** <ecms channel epaper="" */
    public String ecmsEPaperChannel;
    /** <ecms tenant name="" */
    public String ecmsTenantName;
    /** <ecms search status="" */
    public String ecms_search_status = "";
    /** <ecms search package-size="" */
    public String ecms_search_package_size = "10";
    /** <ecms search max-size="" */
    public String ecms_search_max_size = "50";
    /** <ecms search query="" */
    public String ecms_search_query = "";
    /** <ecms search maxPeriod="" */
    public String ecms_search_max_period = "";

    /**
     * These two keep "" unless an ecms/search element exists; when one exists, every search field
     * is taken from it instead of its default.
     */
    public String ecms_search_locale = "";
    public String ecms_search_section = "";

	/** new mode */
	public boolean retrieveTitlesNewMode = false;

	/** Show interstitials. */
	public boolean showInterstitials = false;

	/** Max count of interstitials. */
	public int interstitialsCount = -1;

	/** <titles mode */
	public String mode = "";
	/** <titles offsethours */
	public float offsethours = 0;
	/** <titles startDay */
	public int startDay = 0;

	/** <publicationCount value */
	public int publicationCount = -1;

	/** <publicationCount maxDaysRemoveArchive */
	public int maxDaysRemoveArchive = -1;

	/** URL für PDF-Titel */
	public String pdfTitlesURL;
	/** <titles object */
	public String pdfTitlesObject;
	/** <titles publicationCount */
	public int pdfTitlesPublicationCount = -1;

	/** <titles edPreviewDefault */
	public String editionPreviewDefault;

	/** <toc enabled>; Default: true */
	public boolean toc_enable = true;

    /** <media min-elements count=  */
    public int mediaMinelementsCount;
    /** <media min-elements in-article count=  */
    public int mediaMinElementsArticleCount;
    /** <media min-elements imagecount=  */
    public int mediaMinImageCount = 1;
    /** <media icon*>  */
    public ArrayList<MediaIcon> media = new ArrayList<MediaIcon>();

	 /** Url of video player */
	 public String videoPlayerUrl = "";
	 /**
	  * Both are set together with videoPlayerUrl, and only when media/videoPlayer exists.
	  */
	 public String videoPlayerUrlMatch = "";
	 public String videoPlayerVideoIdParamName = "";
	 /**
	  * Static although parse writes it per instance, so the config parsed last decides the value
	  * for every instance.
	  */
	 public static String videoProcessingUrlKindle = "";

    /** <toc */
    public TOCInfo toc;

	/** <Editions Edition* */
	public ArrayList<Edition> editions = new ArrayList<Edition>();

	/** globalpurchase */
	public boolean globalPurchase_enabled = false;
	/**
	 * Filled with Boolean.parseBoolean, so any text other than "true" in any letter case gives
	 * false.
	 */
	public boolean globalPurchase_noAuth = false;
	/** globalpurchase.serverurl */
	public String globalPurchase_serverurl;
	/** globalpurchase.tenant */
	public String globalPurchase_tenant;
	/** globalpurchase.user */
	public String globalPurchase_user;
	/** globalpurchase.password */
	public String globalPurchase_password;
	/** globalpurchase.application */
	public String globalPurchase_application;
	/** globalpurchase.userlabel */
	public String globalPurchase_userlabel = "";
	/** globalpurchase.edition */
	public String globalPurchase_edition = "";
	/** globalpurchase.object */
	public String globalPurchase_object = "";
	/** globalpurchase.descr */
	public String globalPurchase_descr;
	/** globalpurchase.appledescr */
	public String globalPurchase_appledescr;

	/**
	 * parse passes "false" as the default string, so a missing uppercase value keeps this false.
	 */
	public boolean globalPurchase_SendLoginDataInUpperCase = false;

	/**
	 * Each of these globalpurchase strings keeps "" when parse finds no globalpurchase element,
	 * and also gets "" from the default passed to getString.
	 */
	public String globalPurchase_PasswordEncryption = "";

	public String globalPurchase_ForgotPwdText = "";

    public String globalPurchase_ForgotPwdUrl = "";

    public String globalPurchase_interstitial = "";

    /**
     * Like the other globalpurchase flags, only the text "true" (any case) makes this true.
     */
    public boolean globalPurchase_weekdays = false;

    /**
     * These three are read with "" as the fallback and only when a globalpurchase element exists.
     */
    public String globalPurchase_aboServiceTitle = "";
    public String globalPurchase_aboServiceButton = "";
    public String globalPurchase_aboServiceUrl = "";

	/** <globalpurchaseMsg> */
	public ArrayList<Message> messages = new ArrayList<Message>();

	/** <purchase enabled> */
	public boolean purchaseEnabled;

    
    /** Show all editions. */
    public boolean showAllEditions;
    
	/**
	 * Read from the oldest_free attribute of the purchase element; stays false without one.
	 */
	public boolean purchaseOldestFree;

	/**
	 * Both come from the msg and regex paths under an account element and keep "" without it.
	 */
	public String accountWrongNameMessage = "";
	public String accountCheckPattern = "";

	/**
	 * Filled from advertising/adspaces/android; the list object is created once and appended to.
	 */
	private ArrayList<AdSpace> adSpaces = new ArrayList<AdSpace>();

	/**
	 * Filled from the kindle sibling of the android ad spaces element.
	 */
	private ArrayList<AdSpace> adSpacesKindle = new ArrayList<AdSpace>();

	/**
	 * Returns the list itself rather than a copy, so changes made by a caller show up in this
	 * config.
	 */
	public ArrayList<AdSpace> getAdSpaces(boolean kindle){
		return kindle ? adSpacesKindle : adSpaces;
	}



    // Ad Tech Parameter
    public String mAdTechSiteID;

	/** <weather element */
	public WeatherConfig weather;

	/** <ticker element */
	public TickerConfig ticker;

	/**
	 * Derived in parse from the first media icon's URL, cut back to its last slash;
	 * getWeatherIconBaseURL returns it as is.
	 */
	public String weatherIconBaseURL;

	/** <store element */
	public String storeURL;
	/** enabled */
	public boolean storeEnabled;
	/** androidStoreEnabled */
	public boolean androidStoreEnabled;

	/** content of <id */
	public ArrayList<StoreItem> storeItems = new ArrayList<StoreItem>();

	/** <share....> */
	HashMap<ShareType, ShareInfo> shareinfos = new HashMap<ShareType, ShareInfo>();

	/**
	 * Static table-header font settings shared by all instances, each starting as "".
	 */
	public static String tableHeaderFontName = "";
	public static String tableHeaderFontColor = "";
	public static String tableHeaderFontBgColor = "";
	public static String tableHeaderFontSize = "";

	/**
	 * Set to "" when the channelContent lookup under ecms throws.
	 */
	public String ecmsChannelContent;

    /**
     * Prefix that makeUrl puts before URLs that are neither absolute nor start with a slash.
     */
    public String defaultURL;

    /** <store id*> */
    public static class StoreItem{
        /**
         * Purchase product id; parse takes the android_value attribute and falls back to iOsId
         * when it is missing.
         */
        public String id;
	      /**
	       * Text made of a number and a unit letter, turned into days by getDurationInDays.
	       */
	      public String duration;
	      /**
	       * parse defaults it to storeEnabled when android_active is missing.
	       */
	      public boolean active;
        public boolean renewable;
        public String editionName;
        public String globalPurchaseName;
        public String globalPurchaseAccessType;
        public String title;
        public String iOsId;
        public AmazonStoreItemType amazonType = AmazonStoreItemType.none;
	     
        /**
         * Turns duration into days using fixed month and year lengths: null gives 1, "14d" gives
         * 14, "3m" gives 90, "2y" gives 730 and "2w" gives 14. A text ending in any other letter
         * gives -1, and a non-numeric prefix such as "xd" throws NumberFormatException from
         * Integer.valueOf.
         */
        public int getDurationInDays()
        {
            if (duration==null) return 1;
            if (duration.toLowerCase().endsWith("d"))
            {
                return Integer.valueOf(duration.substring(0,duration.indexOf("d")));
            }
            else if (duration.toLowerCase().endsWith("m"))
            {
                return 30*Integer.valueOf(duration.substring(0,duration.indexOf("m")));
            }
            else if (duration.toLowerCase().endsWith("y"))
            {
                return 365*Integer.valueOf(duration.substring(0,duration.indexOf("y")));
            }
            else if (duration.toLowerCase().endsWith("w"))
            {
                return 7*Integer.valueOf(duration.substring(0,duration.indexOf("w")));
            }
            
            return -1;
        }
        
        /**
         * Counts from midnight of startDate, not from its time of day; with duration "1w" the end
         * is 7 days after that midnight.
         */
        public Date getEndDate(Date startDate){
            return CommonUtils.addDays(CommonUtils.getDateForMidnight(startDate), getDurationInDays());
        }
    }

    /** weekli url */
    public String weekliUrl; 
    /**
     * Both this and zippedArticlesUrl come from the NewsStandBaseURL element and stay null without
     * it.
     */
    public String newsStandBaseURL;
    public String zippedArticlesUrl;

	/** weekli separator */
	public Seperator separatorWeekli = new Seperator();
	/** editions separator */
	public Seperator separatorEditions = new Seperator();

    /** <pushNotifications> */
    public boolean pushServerEnabled;
	/** <pushNotifications pushMessages> */
	public boolean pushMessagesEnabled;
    public String pushServerExternalUrl;
    public String pushServerTenantName;
    public String pushServerAppName;
    public String pushServerUserName;
    public String pushServerUserPassword;
    public String pushServerDeviceIdExtension;
	public String pushServerGoogleProjectId;
	/** <pushNotifications categories> */
	public List<String> pushCategories = new ArrayList<String>();
	/** <pushNotifications message> */
	public String pushMessage = "";
	/** <pushNotifications message> */
	public String pushErrorMessage = "";
	/** <pushNotifications pushMessages register> */
	public String pushRegisterAll = "";
	public String newsStandLedColor;
	/** <demo_mode .... */
	public boolean demo_reload_layout = false;
	public boolean article_as_html_view = false;
	/** <reference_device .... */
	public float screen_size_reference_tablet = -1;
	/** <reference_device .... */
	public float screen_size_reference_smartphone = -1;
	/** <articleProcessing .... */
	public String original_dynamic_stylesheet = null;
	/** <articleProcessing .... */
	public String replace_dynamic_stylesheet = null;
	/** <articleProcessing .... */
	public String original_story_stylesheet = null;
	/** <articleProcessing .... */
	public String replace_story_stylesheet = null;
	/** <article_list_smartphone .... */
	public boolean article_list_smartphone_as_tableview = false;

	/** <general userlayouts> */
	public boolean userLayoutsEnabled = false;

	/** <general defaultadweb> */
	public String defaultadweb;

	/** crop image */
	public boolean cropImage = false;

	/** centerVertical */
	public boolean centerVertical = false;

	/** <general scaleimageonserver> */
	public boolean scaleOnServer;

	/**
	 * Set from amazon_purchase/enabled; the three namespace strings below come from the same
	 * element.
	 */
	public boolean amazon_purchase_enabled = false;

    public String amazon_subsciption_namespace;

    public String amazon_entitlement_namespace;

    public String amazon_consumable_namespace;

	/** number of listed publications in epaper  */
	public int epaperListedPublications;

	/** <startuprequest label title ...>  */
	public WelcomeScreenItem welcomeTitle  = new WelcomeScreenItem();

	/** <startuprequest label text ...> */
	public WelcomeScreenItem welcomeText  = new WelcomeScreenItem();

	/** <analytics label ...> */
	public WelcomeScreenItem welcomeAnalyticsLabel  = new WelcomeScreenItem();

	/** <welcomeWeekliLabel  ...> */
	public WelcomeScreenItem welcomeWeekliLabel  = new WelcomeScreenItem();

	/** <welcomeAdsLabel  ...> */
	public WelcomeScreenItem welcomeAdsLabel  = new WelcomeScreenItem();

	/** <link ...> */
	public List<WelcomeScreenItem> welcomeLinkList  = new ArrayList<WelcomeScreenItem>();

	/** <okall ...> */
	public WelcomeScreenItem welcomeAllLabel  = new WelcomeScreenItem();

	/** <ok ...> */
	public WelcomeScreenItem welcomeOKLabel  = new WelcomeScreenItem();

	/** show  startuprequest dialog */
	public boolean showWelcomeDialog = false;

	/** pro user tracking  */
	public boolean trackUserId = false;
	/** confirm analytics */
	public boolean confirmTracking = false;
	/** confirm analytics default */
	public boolean confirmTrackingDefault = false;

	/** Check if a new Edition is available if epaper is loaded */
	public boolean epaperCheckForUpdate = false;

	/** allow epaperview */
	public boolean epaperViewActive;

	/** allow archive */
	public boolean epaperArchiveActive;

	/** supplement available */
	public boolean epaperSupplementActive;

	/** supplement type */
	public String epaperSupplementType;

	/** supplement url */
	public String epaperSupplementUrl;

	/** supplement filter */
	public boolean epaperSupplementFilter = true;

	/** supplement pages url */
	public String epaperSupplementPagesUrl;

	/** supplement title */
	public String epaperSupplementTitle;

	/** supplement free access */
	public boolean epaperSupplementFreeAccess;

	/**
	 * Filled only when the epaper archive element is enabled; otherwise stays "".
	 */
	public String epaperArchiveMinDate = "";

	public boolean epaperStatistics = false;

	/** google dfp */
	public String googleAdID;

	/** dims */
	public int googleAdHeight;
	/**
	 * googleAdHeight and googleAdWidth default to 0 from the value passed when epaper/addfp lacks
	 * them.
	 */
	public int googleAdWidth;

	/** ad in epaperview */
	public boolean epaperAdvActive;

	/**
	 * These three URLs are read with "" as the fallback when epaper/advertisement exists, which
	 * also sets epaperAdvActive.
	 */
	public String epaperAdvUrl;
	public String epaperAdvCodeUrl;
	public String epaperAdvImageUrl;

	/** show edit mode enabled */
	public boolean epaperShowEditMode = false;

	public String versionTxt = "";

	/** adnuntius */
	public String adnuntiusID;
	public String adnuntiusURL;

	/** html->text, abstract  */
	public int summaryLength = 1000;

	/** feedback email */
	public String feedbackEmail;
	/** <settings email subject> */
	public String feedbackEmailSubject = "";
	/** <settings email textprefix> */
	public String feedbackEmailPrefix = "";
	/**
	 * Default caption element name, replaced when media/caption.element yields a non-null string.
	 */
	public String mediaCaptionName = "Unterschrift";

	/**
	 * Inner (non-static) class, so each instance belongs to an AppConfig. thickness comes from the
	 * separator's width attribute for editions and its height attribute for weekli, 1 when
	 * missing; color stays as text.
	 */
	public class Seperator {
		public int thickness;
		public String color;
		public boolean show = false;
	}

	/**
	 * Starts a lazy load for each media icon in list order; the first exception ends the loop for
	 * the rest and is swallowed.
	 */
	public void ensureMediaIcons(){
		try {
			for (MediaIcon mi : media) {
				mi.ensureImage();
			}
		}catch (Exception ignore){
		}
	}

	/**
	 * Pairs the i-th bar item with the i-th target view; items beyond the targets, or all items
	 * when targets is null, get null. With 4 items and 2 targets, items 2 and 3 get no view. The
	 * bar is picked by MainActivity.PHONE_LAYOUT, and any exception ends the loop silently.
	 */
	public void ensureBarIcons(final boolean loadIfMissing, ImageView... targets) {

		try {
			BarInfo bars = this.getBarInfo(MainActivity.PHONE_LAYOUT);

			int i=0;
			for (BarInfo.BarItem bi : bars.items) {

				bi.ensureImage(this, loadIfMissing, targets == null || targets.length<=i ? null : targets[i]);
				i++;
			}
		}catch (Exception ignore){
		}
	}

	public String getConstructionUrl(){
		return constructionUrl;
	}

	/**
	 * Returns the bitmap of the first icon with that type, which is still null while its download
	 * is pending; returns null when no icon has the type.
	 */
	public Bitmap getMediaIcon(MediaIconType type){
		for(MediaIcon mi:media){
			if (mi.type==type) return mi.getImage();
		}
		return null;
	}
	/**
	 * Maps a title media type onto an icon type; audio uses the plus icon, and any type not listed
	 * gives null.
	 */
	public Bitmap getMediaIcon(PDFTitle.MediaType type){
        if (type == PDFTitle.MediaType.image) return getMediaIcon(MediaIconType.image);
        if (type == PDFTitle.MediaType.gallery) return getMediaIcon(MediaIconType.gallery);
        if (type == PDFTitle.MediaType.video) return getMediaIcon(MediaIconType.video);
        if (type == PDFTitle.MediaType.link) return getMediaIcon(MediaIconType.link);
        if (type == PDFTitle.MediaType.audio) return getMediaIcon(MediaIconType.plus);
		if (type == PDFTitle.MediaType.ad) return getMediaIcon(MediaIconType.ad);
		return null;
	}
	/**
	 * Same first-match search as getMediaIcon but returns the icon object itself, or null.
	 */
	public MediaIcon getMediaIconByType(MediaIconType mediaIconType){
		for(MediaIcon mi:media){
			if (mi.type==mediaIconType) return mi;
		}
		return null;
	}

	/**
	 * Only reads MainActivity's image cache under "wea_" plus the name; it never starts a
	 * download, so a missing entry gives whatever the cache returns for it.
	 */
	public Bitmap getWeatherIcon(String name){
		return MainActivity.getCachedImage(WEATHER_IMG_PREF + name);
	}
	public String getWeatherIconBaseURL(){
		return weatherIconBaseURL;
	}

	/** absolute urls stay, "/..." is relative to baseURL, else relative to defaultURL */
	public String makeUrl(String url){
		// url must not be null. "http" also matches "https". Example: "/img/a.png" becomes baseURL
		// + "/img/a.png", and "img/a.png" becomes defaultURL + "img/a.png".
		if (url.startsWith("http")) {
			return url;
		}
		if (url.startsWith("/")) {
			return baseURL + url;
		}
		return defaultURL + url;
	}

	/**
	 * getShareInfo yields null for any type parseShareConfig did not store; the
	 * NullPointerException is caught, so such types report false.
	 */
	public boolean getShareEnabled(ShareType type){
		try{
			return getShareInfo(type).show;
		}catch (Exception ignore){}
		return false;
	}

	/** count of the enabeled social channels */
	public int getShareEnabledChannelsCount()
	{
		// parseShareConfig only stores entries whose show was true, so this normally equals
		// shareinfos.size(); the check still matters if a caller changes show on an entry.
		int count = 0;
		for(ShareInfo si:shareinfos.values())
		{
			if (si.show) 
			{
				count++;
			}
		}
		return count;
	}
	
	/**
	 * null for every share type that was absent from the config or had show false.
	 */
	public ShareInfo getShareInfo(ShareType type){
		return shareinfos.get(type);
	}

	/**
	 * Concatenates prefix, MainActivity.build and the id, for example "MEDIAICON_" + build +
	 * "video", so cache entries stay separate per build value.
	 */
	public static String getImageCacheID(String prefix, Object objId){
		return prefix + MainActivity.build + objId;
	}
	public static final String WEATHER_IMG_PREF = "wea_";

	/**
	 * unknown is what MediaIcon.parse falls back to when the type attribute matches no constant.
	 */
	public enum MediaIconType{image, video, gallery, link, plus, ad, unknown}

	/**
	 * Cache-key prefixes passed to getImageCacheID for media icons and bar images.
	 */
	public static final String CACHEPREFIX_MEDIA = "MEDIAICON_";

	public static final String CACHEPREFIX_BAR = "BAR_";

	/** <media icon */
	public class MediaIcon{

		/**
		 * Overwritten only when the showIcon attribute is present; the default is true.
		 */
		public boolean showIcon = true;
    	public MediaIconType type;
		public String url;
		public String label_DE;
		public String label_US;
    	public String openMode = "";

		/**
		 * Written from the download callback, possibly after ensureImage has returned; getImage
		 * returns it as is.
		 */
		public Bitmap imageLoaded;

		/**
		 * Holds the icon's lock while checking, but does not wait for the download. It returns at
		 * once when a bitmap is loaded or url is null. Unless DataSource.RELOAD_UI is set, it
		 * tries the cache first; on a miss it posts a download to the UI thread that saves under
		 * the same cache key and sets imageLoaded from the callback. A second call before that
		 * callback runs posts a second download.
		 */
		public void ensureImage(){
            synchronized (this){
                if (imageLoaded!=null || url==null) return;
                if (!DataSource.RELOAD_UI) {
                    imageLoaded = MainActivity.getCachedImage(getImageCacheID(CACHEPREFIX_MEDIA, type));
                }
                if (imageLoaded == null) {

                    // MainActivity.instance must be set by the time this runs, because the task is
                    // created and started from its UI thread.
                    MainActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoadingTask ilt = new ImageLoadingTask(null, false, 0);
                            ilt.saveImageName = getImageCacheID(CACHEPREFIX_MEDIA, type);
                            ilt.onResultCall = new ImageLoadingTask.ResultCall2() {
                                @Override
                                public void imageDownloaded(Bitmap img, byte[] imgData, boolean result) {
                                    imageLoaded = img;
                                }
                            };

                            // The URL goes through makeUrl, so relative icon URLs need baseURL or
                            // defaultURL to be set.
                            ilt.executeNowOrLater(makeUrl(url));
                        }
                    });
                }
            }
		}

    	public Bitmap getImage(){
    		return imageLoaded;
    	}

		public String getLabel(String textLang){
            // null and "de_DE" pick label_DE; any other code, such as "en_US" or "fr_FR", picks
            // label_US, which stays null when the element had no en_US attribute.
            if (textLang!=null && !XmlAttributeName.de_DE.toString().equals(textLang)) return label_US;
			return label_DE;
		}

		public void parse(Element e){

			try{
				// A missing type attribute reads as "" from the DOM, valueOf then throws, and the
				// icon becomes unknown; a misspelled type ends the same way.
				type = MediaIconType.valueOf(e.getAttribute(XmlAttributeName.type.toString()));
			}catch (Exception ignore){
				type = MediaIconType.unknown;
			}

			// DOM getAttribute returns "" rather than null for a missing attribute, so url is ""
			// in that case.
			url = e.getAttribute(XmlAttributeName.url.toString());

            // Each label is overwritten only when its attribute exists, so a missing language
            // keeps the label null.
            if (e.hasAttribute(XmlAttributeName.de_DE.toString())){
                label_DE = e.getAttribute(XmlAttributeName.de_DE.toString());
            }
            if (e.hasAttribute(XmlAttributeName.en_US.toString())){
                label_US = e.getAttribute(XmlAttributeName.en_US.toString());
            }
			if (e.hasAttribute(XmlAttributeName.showIcon.toString())){
				showIcon = XmlUtils.getAttributeBool(e, XmlAttributeName.showIcon, true);
			}
			if (e.hasAttribute(XmlAttributeName.open.toString())){
				openMode = XmlUtils.getAttributeOpt(e, XmlAttributeName.open.toString(), "");
			}
		}
	}

	/**
	 * Text and font size shown under a startup-dialog option; size 16 unless parse reads one.
	 */
	public class Explanation{
		public String label = "";
		public int size = 16;
	}

	/**
	 * One label or link of the startup request dialog; parse fills these from the startuprequest
	 * element.
	 */
	public class WelcomeScreenItem{
		public String label = "";
		public String url = "";
		public int size = 16;
		public boolean defaultValue = false;
		public Explanation explanation = new Explanation();
	}

	/**
	 * parse stores each item in infos keyed by label, so a later item with the same label replaces
	 * the earlier one.
	 */
	public static class InfoItem{
		public String label;
		public String url;
		public int width;
		public int height;
		public boolean navigation;

		/**
		 * width, height and navigation are read in order inside one try; if width fails, height
		 * and navigation keep 0 and false and only the error is logged.
		 */
		public InfoItem(Element e){
			label = XmlUtils.getAttribute(e, XmlAttributeName.label);
			url =XmlUtils.getAttribute(e, XmlAttributeName.url);

			try{
				width = XmlUtils.getAttributeInt(e, XmlAttributeName.width);
				height = XmlUtils.getAttributeInt(e, XmlAttributeName.height);

				navigation = XmlUtils.getAttributeBool(e, XmlAttributeName.navigation);
			}catch(Exception ex){
				LogUtils.e(ex);
			}
		}
	}

	enum YesValue{
		YES
	}

	/**
	 * One entry of the message element's item list, rebuilt on every parse because userMessages is
	 * cleared first.
	 */
	public static class UserMessage {
		public int no;
		public int width;
		public int height;
        public boolean suppress;
		public String url;
		public boolean openExternal;
		public boolean closeOnReload;
		public boolean suppressOnReload;
	}

	/**
	 * Default message number used when an item has no no attribute; parse forces suppress to false
	 * for such items.
	 */
	public static final int EMPTY_USER_MESSAGE_NO = -42;

	/**
	 * A globalpurchaseMsg entry built from its id and value attributes.
	 */
	public static class Message{
		public int id;
		public String value;

		public Message(){
		}

		/**
		 * The id goes through XmlUtils.getAttributeInt, so any exception from it leaves this
		 * constructor and is not caught in parse.
		 */
		public Message(Element e){
			id = XmlUtils.getAttributeInt(e, XmlAttributeName.id);
			value = XmlUtils.getAttribute(e, XmlAttributeName.value);
		}
	}

	public static class Edition{
		public String name;
		public String title;
		public String subtitle;
		public String city;
		public String weekli;
		public String fullname;

		public Edition(){
		}

		/**
		 * fullname joins title and subtitle with one space when subtitle is not empty, so title
		 * "Daily" and subtitle "Evening" give "Daily Evening"; otherwise it is the title alone.
		 */
		public Edition(Element e){
			name = XmlUtils.getAttribute(e, XmlAttributeName.name);
			title = XmlUtils.getAttribute(e, XmlAttributeName.title);
			subtitle = XmlUtils.getAttribute(e, XmlAttributeName.subtitle);
			city = XmlUtils.getAttribute(e, "city");
			weekli = XmlUtils.getAttribute(e, "weekli-location");
			if (weekli == "") {
				try {
					weekli = XmlUtils.getAttribute(e, "weekliname");
				}catch (Exception ex){
					weekli = "";
				}
			}

			if (CommonUtils.notEmpty(subtitle)){
				fullname = title +" " + subtitle;
			}else{
				fullname = title;
			}
         // Defaults to true when the show attribute is missing.
         this.isShown = XmlUtils.getAttributeBool(e, "show", true);

		}
        
        public boolean isShown;
	}

	/**
	 * Shared base of the ticker and weather configs. parse reads the label, background color,
	 * background image URLs and label font, and keeps the content child for the subclass;
	 * ensureImages then fills the two background bitmaps under keys built from imgpKeyPrefix.
	 */
	static class AbstractTickerConfig{

        /**
         * Cache-key suffixes; with prefix "Ticker_" they give "Ticker__b1" for imageClosed and
         * "Ticker__b2" for imageBG.
         */
        public static final String BG1 = "_b1";
        public static final String BG2 = "_b2";

		public boolean show = true;
        public String label;

		/**
		 * Subclass constructors must set this before parse, and before ensureImages, which builds
		 * cache keys from it.
		 */
		protected String imgpKeyPrefix;

		public FontInf labelFont;
		public String imagePos;
		public String imageAlign;
		public Bitmap imageClosed;
		public String imageOpenedURL;
		public Bitmap imageBG;
		public String imageCloseURL;
        public int bgColor;

		/**
		 * Kept only so subclass constructors can read their own children; they set it to null once
		 * done.
		 */
		protected Element content;
		
		/**
		 * true only when both background bitmaps are present, whether they came from the cache or
		 * a download.
		 */
		public boolean hasImages(){
			return imageClosed!=null && imageBG!=null;
		}
		
		/**
		 * Returns true when at least one download was started. For each bitmap it tries the cache
		 * unless DataSource.RELOAD_UI is set, and downloads only when applyUI is true and the URL
		 * is not null. Callbacks store the bitmap and, when result is true and a view was given,
		 * set it as that view's background. Bitmaps already present are applied right away.
		 */
		public boolean ensureImages(AppConfig host, boolean applyUI, View vClosed, View vBG){
            synchronized (this){
                boolean needsDL = false;

                if (imageClosed==null) {
                    if (!DataSource.RELOAD_UI) {
                        imageClosed = MainActivity.getCachedImage(imgpKeyPrefix + BG1);
                    }
                    if (imageClosed == null && applyUI && imageOpenedURL != null) {
                        ImageLoadingTask ilt = new ImageLoadingTask(null, false, 0);
                        ilt.saveImageName = imgpKeyPrefix + BG1;
                        ilt.onResultCall = new ImageLoadingTask.ResultCall2() {
                            @Override
                            public void imageDownloaded(Bitmap img, byte[] imgData, boolean result) {
                                imageClosed = img;
                                if (result && vClosed != null) {
                                    vClosed.setBackgroundDrawable(new BitmapDrawable(MainActivity.instance.getResources(), imageClosed));
                                }
                            }
                        };
                        // The same callback is registered for both result hooks of the task.
                        ilt.onPostResultCall = ilt.onResultCall;
                        ilt.reportCode = 1;

                        // After the swap at the end of parse, imageOpenedURL holds the URL read
                        // from image_closed_android, so imageClosed is fetched from the closed
                        // image's address.
                        ilt.executeNowOrLater(host.makeUrl(imageOpenedURL));
                        needsDL = true;
                    }
                }
                // Runs even when the bitmap was already loaded, so a new view gets the background
                // without a new download.
                if (applyUI && vClosed != null && imageClosed != null) {
                    vClosed.setBackgroundDrawable(new BitmapDrawable(MainActivity.instance.getResources(), imageClosed));
                }

					if (imageBG==null) {
						if (!DataSource.RELOAD_UI) {
							imageBG = MainActivity.getCachedImage(imgpKeyPrefix + BG2);
						}
						if (imageBG == null && applyUI && imageCloseURL != null) {
							ImageLoadingTask ilt = new ImageLoadingTask(null, false, 0);
							ilt.saveImageName = imgpKeyPrefix + BG2;
							ilt.onResultCall = new ImageLoadingTask.ResultCall2() {
								@Override
								public void imageDownloaded(Bitmap img, byte[] imgData, boolean result) {
									imageBG = img;
									if (result && vBG != null) {
										vBG.setBackgroundDrawable(new BitmapDrawable(MainActivity.instance.getResources(), imageBG));
									}
								}
							};
							ilt.onPostResultCall = ilt.onResultCall;
							ilt.reportCode = 1;

							// imageCloseURL now holds the URL read from image_opened_android,
							// because parse swapped the two.
							ilt.executeNowOrLater(host.makeUrl(imageCloseURL));
							needsDL = true;
						}
					}
					if (applyUI && vBG!=null && imageBG!=null) {
						vBG.setBackgroundDrawable(new BitmapDrawable(MainActivity.instance.getResources(), imageBG));
					}

                return needsDL;
            }
		}

		/**
		 * The label child must exist, since its name attribute is read without a null check. The
		 * background child gives bgColor and optional image children; the font child under label
		 * is optional.
		 */
		protected void parse(Element t){
			Element labelEl = XmlUtils.getSingleChildElement(t, XmlElementName.label);
			content = XmlUtils.getSingleChildElement(t, XmlElementName.content);

			// background
			Element bg = XmlUtils.getSingleChildElement(t, XmlElementName.background);
           bgColor = XmlUtils.getAttributeOpaqueHexColor(bg, XmlAttributeName.color);

			// DOM getAttribute gives "" when the label has no name attribute.
			label = labelEl.getAttribute(XmlAttributeName.name.toString());

			Element e = XmlUtils.getSingleChildElement(bg, XmlElementName.image);
			if (e!=null){
				imagePos = e.getAttribute(XmlAttributeName.position.toString());
				imageAlign = e.getAttribute(XmlAttributeName.align.toString());
			}
			e = XmlUtils.getSingleChildElement(bg, XmlElementName.image_closed_android);
			if (e!=null){
				imageCloseURL = e.getAttribute(XmlAttributeName.url.toString());
			}
			e = XmlUtils.getSingleChildElement(bg, XmlElementName.image_opened_android);
			if (e!=null){
				imageOpenedURL = e.getAttribute(XmlAttributeName.url.toString());
			}
			// attr
			if (t.hasAttribute("show")){
				// show is changed only when the attribute exists and stays true otherwise; parse
				// in AppConfig drops the config when it ends up false.
				show = Tools.parseBool(t.getAttribute("show"));
			}

			// font Android, else font
			Element efa = XmlUtils.getSingleChildElement(labelEl, "font-android");
			if (efa == null){
				efa = XmlUtils.getSingleChildElement(labelEl, XmlElementName.font);
			}

			if (efa!=null){
				labelFont = FontInf.parse(MainActivity.PHONE_LAYOUT && XmlUtils.getSingleChildElement(efa, "smartphone") != null ? XmlUtils.getSingleChildElement(efa, "smartphone") : efa);
			}else{
				labelFont = FontInf.getDefault();
			}

			// umkehren
			String imageClosedURLTmp = imageCloseURL;
			imageCloseURL = imageOpenedURL;
			imageOpenedURL = imageClosedURLTmp;
		}
	}

	/**
	 * Ticker settings: an rss feed URL, optional login parameter, its own font and the refresh
	 * pause taken from content.
	 */
	public static class TickerConfig extends AbstractTickerConfig{

		public String feedUrl;

		public String parameter;

		public int sleepMs;
		public FontInf tickerFont;

		/**
		 * Only sets the cache-key prefix; every other field stays at its default.
		 */
		public TickerConfig(){
            imgpKeyPrefix = "Ticker_";
		}
		
		public TickerConfig(Element t){
            imgpKeyPrefix = "Ticker_";
			parse(t);
			// A hidden ticker stops here with no feed, font or sleep time, and keeps content;
			// AppConfig.parse then drops it.
			if (!show){
				return;
			}

			// content must have an rss child, otherwise the getAttribute call throws and the
			// constructor fails.
			Element e= XmlUtils.getSingleChildElement(content, "rss");
			feedUrl = e.getAttribute(XmlAttributeName.url.toString());

       		// The login child is optional; its absence shows up as a NullPointerException, which
       		// is caught and logged at debug level.
       		try {
           		e = XmlUtils.getSingleChildElement(content, "login");
           		parameter = e.getAttribute("parameter");
	       	} catch (NullPointerException ne) {
	       		Log.d("Ticker", "Could not parse login");
        	}

			// font
			e = XmlUtils.getSingleChildElement(content, "font-android");
			if (e == null){
				e = XmlUtils.getSingleChildElement(content, XmlElementName.font);
			}

			if (e!=null){
				tickerFont = FontInf.parse(MainActivity.PHONE_LAYOUT && XmlUtils.getSingleChildElement(e, "smartphone") != null ? XmlUtils.getSingleChildElement(e, "smartphone") : e);
			}else{
				tickerFont = FontInf.getDefault();
			}

			e = XmlUtils.getSingleChildElement(content, "sleep");
			// Converts seconds to milliseconds, for example seconds="5" gives 5000; the sleep
			// child and a numeric seconds value are both required.
			sleepMs = Integer.parseInt(e.getAttribute(XmlAttributeName.seconds.toString())) * 1000;

			// Drops the reference to the XML subtree once all values are copied out.
			content = null; // GC
		}

	}

	/**
	 * Weather settings read from the WOEID child (feed URL and xcity) plus their own font.
	 */
	public static class WeatherConfig extends AbstractTickerConfig{
		public String feedUrl;

		public String city;
        public FontInf weatherFont;

		/**
		 * Unlike the ticker, this does not stop early when show is false; AppConfig.parse discards
		 * the object afterwards. The WOEID child is required.
		 */
		public WeatherConfig(Element t){
           imgpKeyPrefix = "Weather_";
			parse(t);
			Element e;
			e = XmlUtils.getSingleChildElement(content, XmlElementName.WOEID);
			feedUrl = e.getAttribute(XmlAttributeName.url.toString());
			city = e.getAttribute("xcity");

			// font
			e = XmlUtils.getSingleChildElement(content, "font-android");
			if (e == null){
				e = XmlUtils.getSingleChildElement(content, XmlElementName.font);
			}

			if (e!=null){
				weatherFont = FontInf.parse(MainActivity.PHONE_LAYOUT && XmlUtils.getSingleChildElement(e, "smartphone") != null ? XmlUtils.getSingleChildElement(e, "smartphone") : e);
			}else{
				weatherFont = FontInf.getDefault();
			}

			content = null; // GC
		}
	}

	/**
	 * Font settings read from XML: name and size text plus color, resolved by apply into a
	 * Typeface, style and pixel size.
	 */
	public static class FontInf{
		public String name;
		public String size;
		public int color;

		/**
		 * applyTo does nothing while this is true.
		 */
		public boolean empty;

		public Typeface typeface;
		public int typefaceStyle;

		public float sizePixels;

		/**
		 * Sets size 16, black, the default typeface and normal style; name and size text are left
		 * untouched.
		 */
		private void createDefaults(){
			sizePixels = 16;
			color = Color.BLACK;

			typeface = Typeface.DEFAULT;
			typefaceStyle = Typeface.NORMAL;
		}

		public static FontInf getDefault(){
			FontInf fi = new FontInf();
			fi.createDefaults();
			return fi;
		}

		/**
		 * A null element gives the defaults. Otherwise it reads the name (lower-cased), size text
		 * and color; a failure while reading is logged and apply still runs on whatever was read.
		 */
		public static FontInf parse(Element fontElement){

			if (fontElement==null){
				return getDefault();
			}

			FontInf fi = new FontInf();
			try {
				fi.name = fontElement.getAttribute(XmlAttributeName.name.toString());

				if (fi.name!=null){
					fi.name = fi.name.toLowerCase();
				}
				// font
				fi.size = fontElement.getAttribute(XmlAttributeName.size.toString());
				fi.color = XmlUtils.getAttributeOpaqueHexColor(fontElement, XmlAttributeName.color);

			} catch (Exception e) {
				LogUtils.e(e);
			}
			fi.apply();
			return fi;
		}

		/**
		 * Turns size text into pixels: "18px" and "18" both give 18, then a phone layout
		 * multiplies by 0.9 to give 16.2. A null size gives 16 without that factor. Unparseable
		 * text such as "" throws, and createDefaults resets size, color and typeface. The HST
		 * build on a phone then divides by 1.5, so 16.2 becomes 10.8 and the default 16 becomes
		 * about 10.67.
		 */
		public void apply(){
			try {
				if (size != null) {
					if (size.endsWith("px")) {
						sizePixels = Float.parseFloat(size.substring(0, size.length() -2 ));
					} else {
						sizePixels = Float.parseFloat(size);
					}
                    if (MainActivity.PHONE_LAYOUT) {
                        // reduce font size on smartphone
                        sizePixels = (float) (sizePixels * 0.9);
                    }
				} else {
					sizePixels = 16;
				}

				// Typeface and style both come from FontResolver by the lower-cased name.
				typeface = FontResolver.getFont(name);
				typefaceStyle = FontResolver.getFontStyle(name);
			} catch (Exception e) {
				LogUtils.e(e);

				createDefaults();
			}

			if (MainActivity.PHONE_LAYOUT && MainActivity.isBuild(MainActivity.ABuild.HST)){
				sizePixels = sizePixels / 1.5f;
			}
		}

		/**
		 * Sets typeface and color whenever the font is not empty, but the text size only when
		 * applyUI is true and the size is above zero, in scaled-pixel units.
		 */
		public void applyTo(TextView tv, boolean applyUI){
			if (empty) return;

			if (typeface!=null) {
				tv.setTypeface(typeface, typefaceStyle);
			}
			tv.setTextColor(color);
			if (!applyUI) return;
			if (sizePixels>0) {
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizePixels);
			}
		}
	}

	/**
	 * Gradient settings: color, alpha and size text, with active marking a parsed gradient.
	 */
	public static class Gradient{
		public boolean active;
		public float alpha;
		public int color;
		public int orientation;
		public String size;

		/**
		 * A null element gives a transparent, inactive gradient with orientation 3. Otherwise
		 * size, color and alpha are read in order; active becomes true only after all three
		 * succeed, orientation stays 0, and a failure leaves active false.
		 */
		public static Gradient parse(Element e){
			Gradient gradient = new Gradient();
			if (e == null){
				gradient.color = Color.parseColor("#00000000");
				gradient.alpha = 0;
				gradient.orientation = 3;
				gradient.active = false;
				return gradient;
			}
			try {
				gradient.size = e.getAttribute(XmlAttributeName.size.toString());
				gradient.color = XmlUtils.getAttributeOpaqueHexColor(e, XmlAttributeName.color);
				gradient.alpha = XmlUtils.getAttributeFloat(e, "alpha");
				gradient.active = true;
			} catch (Exception ex) {
				LogUtils.e(ex);
			}
			return gradient;
		}
	}

	/**
	 * Font, separator color and data-source name for one kind of row in the table of contents.
	 */
	public static class TOCInfoItem {
		public FontInf font;
		public int separatorColor;
		public String dataSource;

		/**
		 * Reads dataSource from the dotted path and the font from the font-android child, with
		 * defaults when it is absent. A failing separator color becomes fully transparent (alpha
		 * 0); any other failure is logged and gives null, which callers must expect.
		 */
		public static TOCInfoItem parse(Element e){

			try {

				TOCInfoItem result = new TOCInfoItem();
				result.dataSource = XmlUtils.getString(e, "dataSource.elementName");

				Element efa = XmlUtils.getSingleChildElement(e, "font-android");

				result.font = FontInf.parse( efa );

				try{result.separatorColor = XmlUtils.getOpaqueColor(e, "separator.color");
                }catch(Exception ex){
                    result.separatorColor = Color.argb(0,0,0xff,0);
                }

				return result;
			} catch (Exception ex) {
				LogUtils.e(ex);
				return null;
			}
		}
	}

	/**
	 * Table of contents appearance: background and divider colors, a label, and fonts for section
	 * and article rows.
	 */
	public static class TOCInfo{
		public FontInf font;
		public String label;
		public int bgColor;
		public int divColor;
		public TOCInfoItem section;
		public TOCInfoItem article;

		/**
		 * A null element leaves every field at its Java default, including null fonts and items.
		 */
		public TOCInfo(Element t){
			if (t == null) return;

            // background.color is read outside any try, so a failure here leaves the constructor
            // and parseTOC sets toc to null.
            bgColor = XmlUtils.getOpaqueColor(t, "background.color");

			label = t.getAttribute("label");

			Element efa = XmlUtils.getSingleChildElement(t, "font-android");

			font = FontInf.parse(efa);

			section = TOCInfoItem.parse( XmlUtils.getElement(t, "section.item") );
			article = TOCInfoItem.parse( XmlUtils.getElement(t, "article.item") );

			// On failure the divider gets alpha 0, which makes it invisible whatever its other
			// channels are.
			try{divColor = XmlUtils.getOpaqueColor(t, "article.item.separator.color");
            }catch(Exception e){
            	    divColor = Color.argb(0, 0xff,0,0);
            }

			// An article font that came out pure black is replaced by the app's toc_perex color;
			// the empty catch also covers article being null when TOCInfoItem.parse failed.
			try{
				if (article.font.color==Color.BLACK){
					article.font.color = MainActivity.instance.getResources().getColor(R.color.toc_perex);
				}
			}catch(Exception e){
				;
			}

		}
	}

	/** <article */
	public boolean articleShowfullimage;

	/**
	 * Each article font stays null unless parseArticleViewInfo finds its element.
	 */
	public FontInf articleTitleFont;
	public FontInf articleStoryFont;
	public FontInf articleSubtitleFont;
	public FontInf articlePubDateFont;

	/** <articleview ads */
	public String mArticleAdType = "";
	public String mArticleAdID = "";
	public String mArticleAdID2 = "";
	public String mArticleAdID3 = "";
	public String mArticleParagraphTag = "";
	public int mArticleParagraphCount = 1;

	/**
	 * For title, subtitle, story and publication date it first tries the font-android path under
	 * articleview, then the plain font path, and parses whichever exists. The caller only calls
	 * this when an articleview element is present, which the showfullimage read relies on.
	 */
	private void parseArticleViewInfo(Element e){
		Element e2 = XmlUtils.getSingleChildElement(e, XmlElementName.articleview);
		articleShowfullimage = XmlUtils.getAttributeBool(e2, XmlAttributeName.showfullimage, false);

		Element eTitle = null;
		Element eSubTitle = null;

		Element eStory = null;

		Element ePublicationDate = null;

		eTitle = XmlUtils.getElement(e, "articleview.Title.font-android");
		if (eTitle==null) {
			eTitle = XmlUtils.getElement(e, "articleview.Title.font");
		}

		eSubTitle = XmlUtils.getElement(e, "articleview.subtitle.font-android");
		if (eSubTitle==null) {
			eSubTitle = XmlUtils.getElement(e, "articleview.subtitle.font");
		}

		eStory = XmlUtils.getElement(e, "articleview.Story.font-android");
		if (eStory==null) {
			eStory = XmlUtils.getElement(e, "articleview.Story.font");
		}

		ePublicationDate = XmlUtils.getElement(e, "articleview.publicationdate.font-android");
		if (ePublicationDate==null) {
			ePublicationDate = XmlUtils.getElement(e, "articleview.publicationdate.font");
		}

		if (eTitle!=null){
			articleTitleFont = FontInf.parse(eTitle);
		}

		if (eStory!=null){
			articleStoryFont = FontInf.parse(eStory);
		}

		if (eSubTitle!=null){
			articleSubtitleFont = FontInf.parse(eSubTitle);
		}

		if (ePublicationDate!=null){
			Element ePubDate =XmlUtils.getElement(e, "articleview.publicationdate");
			// A date format is built only when articleview/publicationdate has show true; its
			// pattern comes from dateformat and uses the German locale.
			if (ePubDate!=null && XmlUtils.getAttributeBool(ePubDate, "show")){
				String dateFormat = XmlUtils.getAttribute(ePubDate, "dateformat");
				sdf_publication_date = new SimpleDateFormat(dateFormat, Locale.GERMAN);
			}
			articlePubDateFont = FontInf.parse(ePublicationDate);
		}

		Element eAd = XmlUtils.getElement(e, "articleview.ads");
		if (eAd!=null){
			mArticleAdType = XmlUtils.getAttribute(eAd, "type");
			mArticleAdID = XmlUtils.getAttribute(eAd, "id0");
			mArticleAdID2 = XmlUtils.getAttribute(eAd, "id1");
			mArticleAdID3 = XmlUtils.getAttribute(eAd, "id4");
			mArticleParagraphTag = XmlUtils.getAttribute(eAd, "paragraphtag");
			// The paragraph count defaults to 1 when the attribute is missing.
			mArticleParagraphCount = XmlUtils.getAttributeInt(eAd, "count", 1);
		}
	}

	/**
	 * Stays null unless the article view config enables a publication date.
	 */
	public SimpleDateFormat sdf_publication_date;

	/**
	 * First reads the texts shared by all channels (footer, portal URL, caption text and header),
	 * each in its own try so a missing one keeps "". Then, for every ShareType, a child element of
	 * the same name with show true gets a ShareInfo. The entry goes into the map before it is
	 * filled, so a failure midway leaves a partly filled entry that still counts as enabled.
	 */
	private void parseShareConfig(Element e){

		String footerStr = "";
		try{
			footerStr = XmlUtils.getSingleChildElement(e, XmlElementName.footer.name()).getAttribute(XmlAttributeName.text_android.toString());
			if (CommonUtils.isEmpty(footerStr)) {
				footerStr = XmlUtils.getSingleChildElement(e, XmlElementName.footer.name()).getAttribute("text");
			}else {
				// Only the text_android footer is changed: each occurrence of two backslashes
				// followed by n becomes a "<br/>" tag plus a newline; the plain text fallback is
				// kept as is.
				footerStr = footerStr.replace("\\\\n", "<br/>\n");
			}
		}catch (Exception ce){
			LogUtils.e("Footer for shares not found");
		}

		String portalUrlStr = "";
		try{
			// The url attribute is preferred, and the text attribute is used when url is empty.
			Element iportal = XmlUtils.getSingleChildElement(e, XmlElementName.portal.name() );
			if (iportal!=null) {
				portalUrlStr = iportal.getAttribute(XmlAttributeName.url.toString());
				if (CommonUtils.isEmpty(portalUrlStr)){
					portalUrlStr = XmlUtils.getSingleChildElement(e, XmlElementName.portal.name()).getAttribute("text");
				}
			}
		}catch (Exception ce){
			LogUtils.e(ce);
		}

		String captionTextStr = "";
		try {
			captionTextStr = XmlUtils.getSingleChildElement(e, XmlElementName.caption.name()).getAttribute(XmlAttributeName.text.toString());
		} catch (Exception ce) {
			LogUtils.e("Caption for shares not found");
		}

		String headerStr = "";
		try{
			headerStr = XmlUtils.getSingleChildElement(e, XmlElementName.header.name()).getAttribute("text");
		}catch (Exception ce){
			LogUtils.e("Headers for shares not found");
		}

		for(ShareType st:ShareType.values()){
			try {
				ShareInfo sinfo = null;

				Element shareEl = XmlUtils.getSingleChildElement(e, st.name());
				// The show attribute defaults to false, so a channel without it is skipped
				// entirely.
				if (shareEl!=null && XmlUtils.getAttributeBool(shareEl, XmlAttributeName.show, false)) {

					sinfo = new ShareInfo();

					shareinfos.put(st, sinfo);

					sinfo.type = st;

					// Starts from the channel's own maxcount (0 when missing); a positive linkPost
					// maxcount replaces it further down.
					sinfo.maxcount = XmlUtils.getAttributeInt(shareEl, XmlAttributeName.maxcount.name(), 0);

					sinfo.label = XmlUtils.getAttribute(shareEl, XmlAttributeName.label);

					sinfo.subject = XmlUtils.getAttribute(shareEl, XmlAttributeName.subject);
						/* story/title => must have this settings for every element */
					sinfo.title = XmlUtils.getAttributeBool(shareEl, XmlAttributeName.title);
					sinfo.story = XmlUtils.getAttributeBool(shareEl, XmlAttributeName.story);
					sinfo.show = XmlUtils.getAttributeBool(shareEl, XmlAttributeName.show);
					sinfo.icoStr = XmlUtils.getAttribute(shareEl, XmlAttributeName.icon);

					// The shared header is the default; a non-empty header text under linkPost
					// replaces it for this channel only.
					sinfo.header = headerStr;

					
					sinfo.caption = XmlUtils.getAttributeBool(shareEl, XmlAttributeName.caption);
					sinfo.onlyShareImagesWithCaption = XmlUtils.getAttributeBool(shareEl, XmlAttributeName.onlyShareImagesWithCaption);
					sinfo.captionText = captionTextStr;

					Element linkpost = XmlUtils.getSingleChildElement(shareEl, XmlElementName.linkPost.name());
					if (linkpost != null) {
						Element df = XmlUtils.getSingleChildElement(linkpost, XmlElementName.defaultImage.name());
						if (df != null) {
							String defimage = XmlUtils.getAttribute(df, XmlAttributeName.image);
							if (CommonUtils.notEmpty(defimage)) {
								sinfo.defaultImage = defimage;
							}
						}

						Element header_el = XmlUtils.getSingleChildElement(linkpost, XmlElementName.header.name());
						if (header_el != null) {
							String header_txt = XmlUtils.getAttribute(header_el, XmlAttributeName.text);
							if (CommonUtils.notEmpty(header_txt)) {
								sinfo.header = header_txt;
							}
						}
						int maxcount = XmlUtils.getAttributeInt(linkpost, XmlAttributeName.maxcount);
						if (maxcount > 0){
							sinfo.maxcount = maxcount;
						}
						// url is set only when a linkPost child exists and stays null otherwise.
						sinfo.url = XmlUtils.getAttribute(linkpost, XmlAttributeName.url);
					}
					sinfo.footer = footerStr;
					sinfo.portalUrl = portalUrlStr;
				}
			}catch(Exception ex){
				LogUtils.e(ex);
			}
		}
	}

	/**
	 * TOCInfo accepts a null element, so a missing toc still gives a non-null TOCInfo with empty
	 * fields; only an exception sets toc to null. Whether the TOC is shown is decided separately
	 * through toc_enable further on.
	 */
	private void parseTOC(Element e){

		Element toc = XmlUtils.getSingleChildElement(e, "toc");
		try{
			this.toc = new TOCInfo(toc);
		}catch(Exception ex){
			LogUtils.e(ex);
			this.toc = null;
		}
	}

	/**
	 * Sections are read in an order some of them rely on: baseURL before the media icons that call
	 * makeUrl, storeEnabled before the store items whose active flag defaults to it, purchase
	 * before globalpurchase, which can force purchaseEnabled on. userMessages and media are
	 * cleared first, but editions, messages, storeItems, infos, ad spaces, push categories and
	 * welcome links are only appended to, so parsing twice into one instance duplicates them.
	 */
	public void parse(Element e, Context context){

		// Runs outside any try: if the ecms/externalUrl path cannot be read, the exception leaves
		// parse before anything else is set.
		baseURL = XmlUtils.getElementForPath(e, XmlElementName.ecms, XmlElementName.externalUrl).getAttribute(XmlAttributeName.url.toString());

		// ECMS
		try {

			Element ecms = XmlUtils.getSingleChildElement(e, XmlElementName.ecms);
			if (ecms != null) {
				Element channel = XmlUtils.getSingleChildElement(ecms, XmlElementName.channel);
				Element tenant = XmlUtils.getSingleChildElement(ecms, XmlElementName.tenant);

				Element externalUrl = XmlUtils.getSingleChildElement(ecms, XmlElementName.externalUrl);
				baseURL = XmlUtils.getAttribute(externalUrl, 	XmlAttributeName.url);
				ecmsChannel = XmlUtils.getAttribute(channel, XmlAttributeName.name);

				ecmsEPaperChannel = XmlUtils.getAttribute(channel, XmlAttributeName.epaper);
				try {
					Log.i("AppConfig", "setze baseURL: " + baseURL);
					Log.i("AppConfig", "setze ecmsChannel: " + ecmsChannel);
					Log.i("AppConfig", "setze ecmsEPaperChannel: " + ecmsEPaperChannel);
				} catch (Exception exc) {
					exc.printStackTrace();
				}
				try {
					Element content = XmlUtils.getSingleChildElement(ecms, XmlElementName.channelContent);
					ecmsChannelContent = XmlUtils.getAttribute(content, XmlAttributeName.name);
					Log.i("AppConfig", "setze ecmsChannelContent: " + ecmsChannelContent);
				} catch (Exception exc) {
					ecmsChannelContent = "";
				}
				// With no epaper attribute on the channel, the epaper channel reuses the normal
				// channel name.
				if (ecmsEPaperChannel == null) {
					ecmsEPaperChannel = ecmsChannel;
				}

				ecmsTenantName = XmlUtils.getAttribute(tenant,XmlAttributeName.name);

				// The defaults "10" and "50" hold only without a search element; with one, every
				// search field is taken from it.
				Element search = XmlUtils.getSingleChildElement(ecms, XmlElementName.search);
				if (search != null) {
					ecms_search_status = XmlUtils.getAttribute(search,XmlAttributeName.status);
					ecms_search_package_size = XmlUtils.getAttribute(search,"package-size");
					ecms_search_max_size = XmlUtils.getAttribute(search,"max-size");
					ecms_search_query = XmlUtils.getAttribute(search,XmlAttributeName.query);
					ecms_search_max_period = XmlUtils.getAttribute(search,XmlAttributeName.maxPeriod);
					ecms_search_locale = XmlUtils.getAttribute(search,XmlAttributeName.locale);
					ecms_search_section = XmlUtils.getAttribute(search,"section");
				}
			}

		}catch(Exception ex){
			LogUtils.e(ex);
		}

		// PDF titles URL
		try{
			Element titles = XmlUtils.getSingleChildElement(e, XmlElementName.titles);
			// A failure anywhere in the titles section sets pdfTitlesURL to "" but keeps any title
			// fields read before the failure.
			pdfTitlesURL = titles.getAttribute(XmlAttributeName.url.toString());
			mode = XmlUtils.getAttribute(titles,XmlAttributeName.mode.toString());
         retrieveTitlesNewMode = (CommonUtils.notEmpty(mode) && mode.equalsIgnoreCase("elastic")) || mode.equalsIgnoreCase("atlas") || mode.equalsIgnoreCase("rss");
			editionPreviewDefault = XmlUtils.getAttribute(titles,XmlAttributeName.edPreviewDefault.toString());
			pdfTitlesObject = XmlUtils.getAttribute(titles,XmlAttributeName.object.toString());
			offsethours = XmlUtils.getAttributeFloat(titles,XmlAttributeName.offsethours.toString());
			showInterstitials = XmlUtils.getAttributeBool(titles,"interstitials");

            try{
				// Keeps -1 when interstitialMaxCount is missing or unreadable.
				interstitialsCount = XmlUtils.getAttributeInt(titles,"interstitialMaxCount");
            }catch (Exception ignore){
            }

			// A bad startDay falls back to 0, and a bad publicationCount falls back to -1, without
			// ending the titles section.
			try{
				startDay = XmlUtils.getAttributeInt(titles,XmlAttributeName.startDay.toString());
			}catch (Exception ignore){
				startDay = 0;
                ignore.printStackTrace();
			}
			try{
				pdfTitlesPublicationCount = XmlUtils.getAttributeInt(titles,XmlAttributeName.publicationCount.toString());
			}catch (Exception ignore){
				pdfTitlesPublicationCount = -1;
			}
		}catch(Exception ex){
			pdfTitlesURL = "";
		}
		// Read here but used only after the layout definitions, when the info items are stored.
		Element info = XmlUtils.getSingleChildElement(e, XmlElementName.info);

		// TOC
		parseTOC(e);

		// Construction URL
		try{
			// Cleared so that a new parse replaces the messages instead of adding to them; the
			// clear happens even if the message element is missing.
			userMessages.clear();
			Element message = XmlUtils.getSingleChildElement(e, XmlElementName.message);
			if (message!=null){
				Element construction = XmlUtils.getElement(message, XmlElementName.construction.toString());
				if (construction!=null) {
					constructionUrl = XmlUtils.getAttribute(construction, XmlAttributeName.url.toString());
				}
				List<Element>items = XmlUtils.getElementByTagName(message, XmlElementName.item.toString());
		        if (items.size()>0){
		        	for(Element i:items){
		        		UserMessage um = new UserMessage();
		        		// Items without a no attribute get EMPTY_USER_MESSAGE_NO, and the next
		        		// line keeps their suppress flag false.
		        		um.no = XmlUtils.getAttributeInt(i, XmlAttributeName.no.toString(),EMPTY_USER_MESSAGE_NO);
		        		um.width = XmlUtils.getAttributeInt(i, XmlAttributeName.width.toString());
		        		um.height = XmlUtils.getAttributeInt(i, XmlAttributeName.height.toString());
            			um.suppress = um.no == EMPTY_USER_MESSAGE_NO ? false : XmlUtils.getAttributeBool(i, XmlAttributeName.suppress.toString());
		        		um.url = XmlUtils.getAttribute(i, XmlAttributeName.url.toString());
		        		um.openExternal = XmlUtils.getAttributeBool(i, XmlAttributeName.openExternal, false);
		        		um.closeOnReload = XmlUtils.getAttributeBool(i, XmlAttributeName.closeOnReload, false);
		        		um.suppressOnReload = XmlUtils.getAttributeBool(i, XmlAttributeName.suppressOnReload, false);
		        		userMessages.add(um);
		        	}
		        }

			}
		}catch(Exception ex){
			LogUtils.e(ex);
		}
		// Share
		try{
			Element share = XmlUtils.getSingleChildElement(e, XmlElementName.share);
			if (share!=null) {
				parseShareConfig(share);
			}
		}catch(Exception ex){
			;
		}

        // Feedback
        try{
           // Both email settings are optional; the empty catch keeps any values read before a
           // failure.
           feedbackEmail = XmlUtils.getString(e, "feedback.email");
            Element email = XmlUtils.getSingleChildElement(XmlUtils.getSingleChildElement(e, XmlElementName.settings), XmlElementName.email);
            if (email!=null) {
            	feedbackEmailSubject = XmlUtils.getAttribute(email, XmlAttributeName.subject);
            	feedbackEmailPrefix = XmlUtils.getAttribute(email, "textprefix");
            }
        }catch(Exception ex){
        	;
        }
		// available ressources
		layoutURLPhone = XmlUtils.getSingleChildElement(e, XmlElementName.LayoutDefinitionSmartphoneAndroid).getAttribute(XmlAttributeName.name.toString());
		layoutURLTablet = XmlUtils.getSingleChildElement(e, XmlElementName.LayoutDefinitionTabletAndroid).getAttribute(XmlAttributeName.name.toString());


		if (info!=null){
			// Items are stored by label, so a duplicate label keeps only the last item.
			for(Element i:XmlUtils.getElementByTagName(info, XmlElementName.item)){
				InfoItem ii = new InfoItem(i);
				infos.put(ii.label, ii);
			}
		}

		// media
        Element mediaEl = XmlUtils.getSingleChildElement(e, XmlElementName.media);
		// videoplayer
		Element vp = XmlUtils.getSingleChildElement(mediaEl, XmlElementName.videoPlayer);
		if (vp != null) {
			this.videoPlayerUrlMatch = XmlUtils.getAttribute(vp, XmlAttributeName.urlMatch);
			this.videoPlayerUrl = XmlUtils.getAttribute(vp, XmlAttributeName.playerUrl);
			this.videoPlayerVideoIdParamName = XmlUtils.getAttribute(vp, XmlAttributeName.videoIdParamName);
		}

		// media min-elements
		Element mme = XmlUtils.getSingleChildElement(mediaEl, XmlElementName.minelements);
		if (mme!=null){
			String countStr = mme.getAttribute(XmlAttributeName.count.toString());
			// count must be a number, since a bad value throws out of parse. imagecount is
			// optional: a missing attribute reads as "", parseInt throws NumberFormatException,
			// and mediaMinImageCount keeps its default of 1.
			mediaMinelementsCount = Integer.parseInt(countStr);
            try {
                countStr = mme.getAttribute(XmlAttributeName.imagecount.toString());
                mediaMinImageCount = Integer.parseInt(countStr);
            } catch (java.lang.NumberFormatException ignore) {
            }
		}
		mme = XmlUtils.getSingleChildElement(mediaEl, XmlElementName.minelementsinarticle);
		if (mme!=null){
			String countStr = mme.getAttribute(XmlAttributeName.count.toString());
			mediaMinElementsArticleCount = Integer.parseInt(countStr);
		}else{
			// Without a separate in-article rule, the general minimum count applies to articles
			// too.
			mediaMinElementsArticleCount = mediaMinelementsCount;
		}

		// media icon
		List<Element>las = XmlUtils.getElementByTagName(mediaEl, XmlElementName.icon);
		// Cleared so a new parse replaces the icons instead of adding to them.
		media.clear();
		for(Element i:las){
			MediaIcon mi = new MediaIcon();
			mi.parse(i);
			media.add(mi);

			// Only the first icon sets the base. For example, makeUrl("/icons/video.png") gives
			// baseURL + "/icons/video.png", which is cut after the last slash to baseURL +
			// "/icons/".
			if (weatherIconBaseURL==null && mi.url!=null){
				weatherIconBaseURL = makeUrl(mi.url);
				weatherIconBaseURL = weatherIconBaseURL.substring(0, weatherIconBaseURL.lastIndexOf('/')+1);
			}

		}

		// media caption element
		String ce = XmlUtils.getString(mediaEl, "caption.element");

		if (ce != null){
			this.mediaCaptionName = ce;
		}

        // artcleview
		if (XmlUtils.getSingleChildElement(e, XmlElementName.articleview)!=null){
			parseArticleViewInfo(e);
		}

		// purchase?
		Element purchase = XmlUtils.getSingleChildElement(e, XmlElementName.purchase);
		if (purchase!=null){
			// Without a purchase element, purchaseEnabled keeps its value; globalpurchase can
			// still turn it on below.
			purchaseEnabled = XmlUtils.getAttributeBool(purchase, XmlAttributeName.enabled);
			purchaseMethod = XmlUtils.getAttribute(purchase, XmlAttributeName.method);
			purchaseOldestFree = XmlUtils.getAttributeBool(purchase, XmlAttributeName.oldest_free);

            Element custom = XmlUtils.getSingleChildElement(purchase, XmlElementName.custom);
			// The custom and check children are read without a null check on custom.
			Element check = XmlUtils.getSingleChildElement(custom, XmlElementName.check);
			check_URL = XmlUtils.getAttribute(check, XmlAttributeName.url);

            check_checkEditions = XmlUtils.getAttributeBool(check, XmlAttributeName.check_editions);

			// Each size is parsed as a float and truncated, so "320.7" gives 320; the four are
			// read in order, and a failure keeps the ones already set while the rest stay 0.
			try{
				subscriberFormW_p = (int)Float.parseFloat(XmlUtils.getString(check, "layout.portrait.size.width"));
				subscriberFormH_p = (int)Float.parseFloat(XmlUtils.getString(check, "layout.portrait.size.height"));
				subscriberFormW_l = (int)Float.parseFloat(XmlUtils.getString(check, "layout.landscape.size.width"));
				subscriberFormH_l = (int)Float.parseFloat(XmlUtils.getString(check, "layout.landscape.size.height"));
			}catch(Exception ex){
				LogUtils.e(ex);
			}

			Element checkAll = XmlUtils.getSingleChildElement(custom, XmlElementName.checkAll);
			checkAll_URL = XmlUtils.getAttribute(checkAll, XmlAttributeName.url);

			Element unreg = XmlUtils.getSingleChildElement(custom, XmlElementName.unreg);
			unreg_URL = XmlUtils.getAttribute(unreg, XmlAttributeName.url);

			// abotext is read from the root element, not from purchase, but only when a purchase
			// element exists.
			Element abotext = XmlUtils.getSingleChildElement(e, XmlElementName.abotext);
			this.abotext = XmlUtils.getAttribute(abotext, XmlAttributeName.text);

		}


		Element account = XmlUtils.getSingleChildElement(e, "account");
		if (account!=null){
           accountWrongNameMessage = XmlUtils.getString(account,"msg");
           accountCheckPattern = XmlUtils.getString(account,"regex");
	     }

		// purchase?
		Element globalpurchase = XmlUtils.getSingleChildElement(e, XmlElementName.globalpurchase);
		if (globalpurchase!=null){
			String enabledStr = XmlUtils.getString(globalpurchase, XmlAttributeName.enabled.name());
			// globalpurchase can only switch purchaseEnabled on, never off.
			globalPurchase_enabled = Boolean.parseBoolean(enabledStr);

            if (globalPurchase_enabled){
                purchaseEnabled = true;
            }

			enabledStr = XmlUtils.getString(globalpurchase, "noauth");
			globalPurchase_noAuth = Boolean.parseBoolean(enabledStr);

			globalPurchase_serverurl = XmlUtils.getString(globalpurchase, XmlAttributeName.serverurl.name());
			globalPurchase_tenant = XmlUtils.getString(globalpurchase, XmlAttributeName.tenant.name());
			globalPurchase_user =  XmlUtils.getString(globalpurchase, XmlAttributeName.user.name());
			globalPurchase_password =  XmlUtils.getString(globalpurchase, XmlAttributeName.password.name());
			globalPurchase_userlabel =  XmlUtils.getString(globalpurchase, "userlabel");
			globalPurchase_application =  XmlUtils.getString(globalpurchase, XmlAttributeName.application.name());
			// object and edition keep their "" defaults when getString gives null.
			String tmpstring = XmlUtils.getString(globalpurchase, XmlAttributeName.object.name());
			if (tmpstring !=null){
				globalPurchase_object =  tmpstring;
			}
			tmpstring = XmlUtils.getString(globalpurchase, "edition");
			if (tmpstring !=null){
				globalPurchase_edition =  tmpstring;
			}
			globalPurchase_descr =  XmlUtils.getString(globalpurchase, XmlAttributeName.descr.name());
			globalPurchase_appledescr =  XmlUtils.getString(globalpurchase, XmlAttributeName.appledescr.name());
 			globalPurchase_SendLoginDataInUpperCase = Boolean.parseBoolean( XmlUtils.getString(globalpurchase, XmlAttributeName.uppercase.name(), "false"));
			globalPurchase_PasswordEncryption = XmlUtils.getString(globalpurchase, XmlAttributeName.encryption.name(),"");
			globalPurchase_ForgotPwdText = XmlUtils.getString(globalpurchase, XmlAttributeName.forgotpwdtext.name(),"");
			globalPurchase_ForgotPwdUrl = XmlUtils.getString(globalpurchase, XmlAttributeName.forgotpwdurl.name(),"");
            globalPurchase_interstitial = XmlUtils.getString(globalpurchase, "interstitialUrl","");

            globalPurchase_weekdays = Boolean.parseBoolean(XmlUtils.getString(globalpurchase, "weekdays","false"));

            globalPurchase_aboServiceTitle = XmlUtils.getString(globalpurchase, "aboServiceTitle","");
            globalPurchase_aboServiceButton = XmlUtils.getString(globalpurchase, "aboServiceButton","");
            globalPurchase_aboServiceUrl = XmlUtils.getString(globalpurchase, "aboServiceUrl","");
		}

		// metered paywall
		Element meteredpw = XmlUtils.getSingleChildElement(e, XmlElementName.meteredpaywall);
		// Built every time but passed to MeteredPaywallUtil.init only when the enabled value
		// parses as true.
		MeteredPaywallUtil.MeteredPaywallConfigData mecd = new MeteredPaywallUtil.MeteredPaywallConfigData();
		if (meteredpw!=null){
			String enabledStr = XmlUtils.getString(meteredpw, XmlAttributeName.enabled.name());
			mecd.metered_paywall_model = Boolean.parseBoolean(enabledStr);
			if (mecd.metered_paywall_model) {

				mecd.registrationform = XmlUtils.getString(meteredpw, XmlAttributeName.registrationform.name());
				mecd.checkUrl = XmlUtils.getString(meteredpw, XmlAttributeName.checkurl.name());
				mecd.checkurl_login = XmlUtils.getString(meteredpw, XmlAttributeName.checkurl_login.name());

				mecd.meteredPaywallSections = new Hashtable<String, MeteredPaywallUtil.MeteredPaywallSection>();
				Element articlesSections = XmlUtils.getSingleChildElement(meteredpw, XmlElementName.articles);
				if (articlesSections!=null) {
					for (Element i : XmlUtils.getElementByTagName(articlesSections, XmlElementName.section)) {
						MeteredPaywallUtil.MeteredPaywallSection mec = new MeteredPaywallUtil.MeteredPaywallSection();
						mec.name = XmlUtils.getAttribute(i, XmlAttributeName.name);
						mec.free_articles_until_registration = XmlUtils.getAttributeInt(i, XmlAttributeName.free_articles_until_registration);
						mec.free_articles_until_purchase = XmlUtils.getAttributeInt(i, XmlAttributeName.free_articles_until_purchase);
						mec.trial_period = XmlUtils.getAttribute(i, XmlAttributeName.trial_period);

						// Sections are stored by name, so a duplicate name keeps the last one.
						mecd.meteredPaywallSections.put(mec.name, mec);
					}
				}
				mecd.meteredPaywallRights = new Hashtable<String, MeteredPaywallUtil.MeteredPaywallRight>();
				Element articlesRights = XmlUtils.getSingleChildElement(meteredpw, XmlElementName.rights);
				if (articlesRights!=null) {
					for (Element i : XmlUtils.getElementByTagName(articlesRights, XmlElementName.right)) {
						MeteredPaywallUtil.MeteredPaywallRight mec = new MeteredPaywallUtil.MeteredPaywallRight();
						mec.name = XmlUtils.getAttribute(i, XmlAttributeName.name);
						String typestring = XmlUtils.getAttribute(i, XmlAttributeName.type);
						// The type text must match a RightType constant exactly; valueOf throws
						// otherwise, and nothing in this section catches it.
						mec.type = MeteredPaywallUtil.MeteredPaywallRight.RightType.valueOf(typestring);
						mec.iconUrl = XmlUtils.getAttribute(i, XmlAttributeName.iconUrl);
						mecd.meteredPaywallRights.put(mec.name, mec);
						// Each right is stored twice, under its name and under its type text, so
						// lookups work by either key; when two rights share a type, the later one
						// owns that key.
						mecd.meteredPaywallRights.put(typestring, mec);
					}
				}

				MeteredPaywallUtil.init(context,mecd);
			}
		}

		// msg
		Element msg = XmlUtils.getSingleChildElement(e, XmlElementName.globalpurchaseMsg);
		if (msg!=null){
			for(Element i:XmlUtils.getElementByTagName(msg, XmlElementName.msg)){
				// Appended without clearing, like the editions list below.
				messages.add(new Message(i));
			}
		}

		// editions...
		Element editionsEl = XmlUtils.getSingleChildElement(e, XmlElementName.Editions);
		for(Element i:XmlUtils.getElementByTagName(editionsEl, XmlElementName.Edition)){
			editions.add(new Edition(i));
		}

		Element store = XmlUtils.getSingleChildElement(e, XmlElementName.store);
		storeURL = XmlUtils.getAttribute(store, XmlAttributeName.url);
		// storeEnabled defaults to true and must be set before the store items, whose active flag
		// defaults to it.
		storeEnabled = XmlUtils.getAttributeBool(store, XmlAttributeName.enabled, true);

		// Android Store enabled

		try {
			// A failure reading enableAndroid also gives true.
			androidStoreEnabled = XmlUtils.getAttributeBool(store, XmlAttributeName.enableAndroid, true);
		}catch (Exception ignore){
			androidStoreEnabled = true;
		}
		Log.d("AppConfig", "StoreEl androidStoreEnabled: " + androidStoreEnabled);

		try{
			Log.d("AppConfig", "Purchase Element storeURL: " + storeURL);
		}catch (Exception exc){
		}

		try{
			List<Element>lids = XmlUtils.getElementByTagName(store, XmlElementName.id);
			for(Element el:lids){
				StoreItem iItem = new StoreItem();
				iItem.duration = XmlUtils.getAttribute(el, XmlAttributeName.duration);
				iItem.editionName = XmlUtils.getAttribute(el, XmlAttributeName.editon_name);
          iItem.iOsId = XmlUtils.getAttribute(el, XmlAttributeName.value);
          // android_value wins; without it the item uses the same id as iOsId.
          iItem.id = XmlUtils.getAttributeOpt(el,XmlAttributeName.android_value.name(), iItem.iOsId);
        	iItem.renewable = XmlUtils.getAttributeBool(el, XmlAttributeName.auto_renewable);
        	iItem.title = XmlUtils.getAttribute(el, XmlAttributeName.purchase_title);
           iItem.globalPurchaseName = XmlUtils.getAttribute(el, XmlAttributeName.globalpurchasename);
       		iItem.globalPurchaseAccessType = el.hasAttribute(XmlAttributeName.globalpurchase_accesstType.name()) ? XmlUtils.getAttribute(el, XmlAttributeName.globalpurchase_accesstType) : "";
        	String tString = XmlUtils.getAttribute(el, XmlAttributeName.amazon_type);
        	// A missing amazon_type gives none; any other text must match a constant name.
        	iItem.amazonType = tString == null ? AmazonStoreItemType.none : AmazonStoreItemType.valueOf(tString);
	         iItem.active = XmlUtils.getAttributeBool(el, XmlAttributeName.android_active, storeEnabled);
	          
	         
            // An exception on one item ends the loop; items added before it stay in storeItems.
            this.storeItems.add(iItem);
			}
		}catch(Exception ex){
			LogUtils.e(ex);
		}

		try{
			// splashscreen
			Element ecs = XmlUtils.getSingleChildElement(e, XmlElementName.splashscreen);
			if (ecs!=null){
				Element ea = XmlUtils.getSingleChildElement(ecs, XmlElementName.android);
				if (ea!=null){
					// The splash background is read as an opaque hex color from the background
					// attribute of splashscreen/android.
					splashscreenBackground = XmlUtils.getAttributeOpaqueHexColor(ea, XmlAttributeName.background.name());

					Element et = XmlUtils.getSingleChildElement(ea, XmlElementName.tablet);
					if (et!=null){
						splashscreenLandscapeUrl = XmlUtils.getAttributeOpt(et, XmlAttributeName.landscape.name(),	"");
						splashscreenPortraitUrl = XmlUtils.getAttributeOpt(et, XmlAttributeName.portrait.name(), "");
					}
					Element esp = XmlUtils.getSingleChildElement(ea, XmlElementName.smartphone);
					if (esp!=null){
						splashscreenSmartphoneUrl = XmlUtils.getAttributeOpt(esp, XmlAttributeName.portrait.name(), "");
					}
				}
			}
		}catch(Exception ex){
			LogUtils.e(ex);
		}

		try{
			// ivw
			Element ecs = XmlUtils.getSingleChildElement(e, XmlElementName.ivw);
			if (ecs!=null){
				Element ea = XmlUtils.getSingleChildElement(ecs, XmlElementName.article);
				if (ea!=null){
					this.ivwAricleCountUrl = XmlUtils.getAttributeOpt(ea, XmlAttributeName.url_android.name(), "");
				}
			}
		}catch(Exception ex){
			LogUtils.e(ex);
		}

		try{
			Element eweather = XmlUtils.getSingleChildElement(e, XmlElementName.weather);
			if (eweather != null) {
				// A weather config whose show came out false is dropped, so callers can treat null
				// as "no weather".
				weather = new WeatherConfig(eweather);
				if (!weather.show) weather = null;
			}
		}catch(Exception ex){
			LogUtils.e(ex);
		}

		try{
			Element eticker = XmlUtils.getSingleChildElement(e, XmlElementName.ticker);
			if (eticker!=null){
				// Same rule as weather: a hidden ticker becomes null.
				ticker = new TickerConfig(eticker);
				if (!ticker.show) ticker = null;
			}
		}catch(Exception ex){
			LogUtils.e(ex);
		}

		try{
			// On any failure a fresh empty BarInfo is stored, so getBarInfo never returns null
			// after parse.
			Element ep = XmlUtils.getSingleChildElement(XmlUtils.getSingleChildElement(e, "panel"), "tablet");
			barInfoTablet = new BarInfo();
			barInfoTablet.parse(ep);
		}catch(Exception ex){
			LogUtils.e(ex);
			barInfoTablet = new BarInfo();
		}

		try{
			Element ep = XmlUtils.getSingleChildElement(XmlUtils.getSingleChildElement(e, "panel"), "smartphone");
			barInfoPhone = new BarInfo();
			barInfoPhone.parse(ep);
		}catch(Exception ex){
			LogUtils.e(ex);
			barInfoPhone = new BarInfo();
		}

		try{
			Element ePublicationCount = XmlUtils.getSingleChildElement(e, XmlElementName.publicationCount);
			if (ePublicationCount != null) {
				// Missing attributes default to 10 publications and 100 days; a missing element
				// sets the same values.
				this.publicationCount = XmlUtils.getAttributeInt(ePublicationCount, XmlAttributeName.value.name(), 10);
				this.maxDaysRemoveArchive = XmlUtils.getAttributeInt(ePublicationCount, XmlAttributeName.maxDaysRemoveArchive.name(), 100);
			} else {
				this.publicationCount = 10;
				this.maxDaysRemoveArchive = 100;
			}
		}catch(Exception ex){
			LogUtils.e(ex);
		}

		try{
			Element edm = XmlUtils.getSingleChildElement(e, XmlElementName.demo_mode);
			demo_reload_layout = XmlUtils.getAttributeBool(edm, XmlAttributeName.reload_layout);
		}catch(Exception ex){
			LogUtils.e(ex);
		}

        // Set to true first so that it stays true if reading article_list_smartphone below throws.
        article_list_smartphone_as_tableview = true;

		// Ends true when a toc element exists and its enabled attribute is not false, and false
		// when there is no toc element at all.
		toc_enable = true;
        
		try{
			Element etoc = XmlUtils.getSingleChildElement(e, "toc");
         if (etoc!=null)
         {
        		toc_enable = XmlUtils.getAttributeBool(etoc, "enabled", true);
         }else{
	        	toc_enable = false;
         }
		}catch(Exception ex){
			LogUtils.e(ex);
		}
        
        try{
            Element al = XmlUtils.getSingleChildElement(e, XmlElementName.article_list_smartphone);
            article_list_smartphone_as_tableview = XmlUtils.getAttributeBool(al, XmlAttributeName.table_view);
        }catch(Exception ex){
            LogUtils.e(ex);
        }

		try{
			Element al = XmlUtils.getSingleChildElement(e, XmlElementName.articleProcessing);
			if (al != null){
				Element oc = XmlUtils.getSingleChildElement(al, XmlElementName.dynamicContentXsl);
				if (oc != null){
					// The original and replacement stylesheet names are read as pairs, each
					// defaulting to "" when its element exists but the attribute does not.
					this.original_dynamic_stylesheet = XmlUtils.getAttributeOpt(oc, XmlAttributeName.original.name(), "");
					this.replace_dynamic_stylesheet = XmlUtils.getAttributeOpt(oc, XmlAttributeName.replacement.name(), "");
				}
				oc = XmlUtils.getSingleChildElement(al, XmlElementName.articleDetailXsl);
				if (oc != null){
					this.original_story_stylesheet = XmlUtils.getAttributeOpt(oc, XmlAttributeName.original.name(), "");
					this.replace_story_stylesheet = XmlUtils.getAttributeOpt(oc, XmlAttributeName.replacement.name(), "");
				}
			}
		}catch(Exception ex){
			LogUtils.e(ex);
		}

		try{
			Element al = XmlUtils.getSingleChildElement(e, XmlElementName.NewsStandBaseURL);

			if (al != null){
				this.newsStandBaseURL = XmlUtils.getAttribute(al, XmlAttributeName.name);
				this.zippedArticlesUrl = XmlUtils.getAttribute(al, XmlAttributeName.zippedArticlesUrl);
				Log.i("AppConfig", "newsStandBaseURL url: " + this.newsStandBaseURL);
				Log.i("AppConfig", "zippedArticlesUrl url: " + this.zippedArticlesUrl);
			}
		}catch(Exception ex){
			LogUtils.e(ex);
		}

		try{
			Element al = XmlUtils.getSingleChildElement(e, XmlElementName.pushNotifications);
			if (al!=null){
				String pushServer = XmlUtils.getAttribute(al, "server");
				// Push is on only when enabled is true and the server attribute is exactly
				// "firebase".
				this.pushServerEnabled = XmlUtils.getAttributeBool(al, XmlAttributeName.enabled) && pushServer.equals("firebase");

				Element ea = XmlUtils.getSingleChildElement(al, "categories");

				if (ea != null){
					for(Element ie:XmlUtils.getElementByTagName(ea, "category")){
						// Category names are taken from element text with surrounding whitespace
						// trimmed, and appended to the list.
						this.pushCategories.add(ie.getTextContent().trim());
					}
				}

				// <pushMessages enabled="true" register="...">
				ea = XmlUtils.getSingleChildElement(al, XmlElementName.pushMessages);

				if (ea != null){
					// pushMessages/enabled defaults to false when the attribute is missing.
					this.pushMessagesEnabled = XmlUtils.getAttributeBool(ea, XmlAttributeName.enabled, false);
					this.pushRegisterAll = XmlUtils.getAttribute(ea, "register");
				}

				ea = XmlUtils.getSingleChildElement(al, "message");

				if (ea != null){
					this.pushMessage = XmlUtils.getAttribute(ea, "text");
					this.pushErrorMessage = XmlUtils.getAttribute(ea, "errtext");
				}
			}
		}catch(Exception ex){
			LogUtils.e(ex);
		}

		try{
			Element al = XmlUtils.getSingleChildElement(e, XmlElementName.amazon_purchase);
			if (al != null){
				this.amazon_purchase_enabled = XmlUtils.getAttributeBool(al, XmlAttributeName.enabled);
				this.amazon_subsciption_namespace = XmlUtils.getAttribute(al, XmlAttributeName.subsciption_namespace);
				this.amazon_entitlement_namespace = XmlUtils.getAttribute(al, XmlAttributeName.entitlement_namespace);
				this.amazon_consumable_namespace = XmlUtils.getAttribute(al, XmlAttributeName.consumable_namespace);
			}
		}catch(Exception ex){
			LogUtils.e(ex);
		}

		try{
			Element al = XmlUtils.getSingleChildElement(e, XmlElementName.reference_device);
			if (al != null){
				this.screen_size_reference_tablet = XmlUtils.getAttributeFloat(al, XmlAttributeName.screen_size_reference_tablet);
				this.screen_size_reference_smartphone = XmlUtils.getAttributeFloat(al, XmlAttributeName.screen_size_reference_smartphone);
			}
		}catch(Exception ex){
			LogUtils.e(ex);
		}

		try{
			Element al = XmlUtils.getSingleChildElement(e, XmlElementName.mediaProcessing);
			if (al != null){
              Element vel = XmlUtils.getSingleChildElement(al,XmlElementName.video);
              // Writes the static field, so the last parsed config sets it for all instances.
              videoProcessingUrlKindle = XmlUtils.getAttribute(vel, XmlAttributeName.urlKindle);
			}
		}catch(Exception ex){
			LogUtils.e(ex);
		}

		/** <advertising ....> */
		try{
Log.i("AppConfig", "adSpace xml config");
			// The android and kindle ad space lists are built the same way from sibling elements.
			// One rule differs: a bad android refresh falls back to 60, while a bad kindle refresh
			// ends the kindle loop and the rest of this section.
			Element el = XmlUtils.getSingleChildElement(e, XmlElementName.advertising);
			if (el != null){
				mAdTechSiteID = XmlUtils.getAttribute(el, "adtech-siteid");
				Element adSpacesParent = XmlUtils.getSingleChildElement(el, XmlElementName.adspaces);

				if (adSpacesParent != null){
					Element androidElement = XmlUtils.getSingleChildElement(adSpacesParent, XmlElementName.android);
Log.i("AppConfig", "adSpace xml androidElement" + androidElement);


					if (androidElement != null){
						for(Element ie:XmlUtils.getElementByTagName(androidElement, XmlElementName.adspace.toString())){
                        	AdSpace adSpace = new AdSpace();
                        	adSpace.section = XmlUtils.getAttribute(ie, XmlAttributeName.section);
                        	adSpace.subsection = XmlUtils.getAttribute(ie, XmlAttributeName.subsection);

                        	adSpace.type = XmlUtils.getAttribute(ie, XmlAttributeName.type);

							adSpace.xpos = XmlUtils.getAttributeInt(ie, XmlAttributeName.xpos);
							adSpace.ypos = XmlUtils.getAttributeInt(ie, XmlAttributeName.ypos);

							adSpace.image = XmlUtils.getAttribute(ie, XmlAttributeName.image);

							adSpace.url =  XmlUtils.getAttribute(ie, XmlAttributeName.url);

							String orientation =  XmlUtils.getAttribute(ie, XmlAttributeName.orientation);

							// A missing orientation counts as "", so only the exact text
							// "landscape" marks an ad space as landscape.
							orientation = orientation == null ? "" : orientation;

							adSpace.landscape = XmlAttributeName.landscape.toString().equals(orientation);

							adSpace.deviceclass =  XmlUtils.getAttribute(ie, XmlAttributeName.deviceclass);

							adSpace.provider =  XmlUtils.getAttribute(ie, XmlAttributeName.provider);
                            // An empty provider falls back to the name of provider.alfa.
                            if (CommonUtils.isEmpty(adSpace.provider)) adSpace.provider = provider.alfa.toString();

							adSpace.placementID =  XmlUtils.getAttribute(ie, "placementid");

          					try{
                        		adSpace.refresh = XmlUtils.getAttributeInt(ie, "refresh");
          					}catch (Exception ignore){
          						adSpace.refresh = 60;
          					}

                        	adSpace.alias = XmlUtils.getAttribute(ie, XmlAttributeName.alias);
Log.i("AppConfig", "adSpace adSpace.subsection: " + adSpace.subsection + " adSpace.image: " + adSpace.image);
							adSpaces.add(adSpace);
						}
					}
					Log.i("AppConfig", "adSpace count: " + adSpaces.size());

					// The variable is reused here for the kindle element.
					androidElement = XmlUtils.getSingleChildElement(adSpacesParent, XmlElementName.kindle);

					if (androidElement != null){
						for(Element ie:XmlUtils.getElementByTagName(androidElement, XmlElementName.adspace.toString())){
							AdSpace adSpace = new AdSpace();
                        	adSpace.section = XmlUtils.getAttribute(ie, XmlAttributeName.section);
                        	adSpace.subsection = XmlUtils.getAttribute(ie, XmlAttributeName.subsection);

                        	adSpace.type = XmlUtils.getAttribute(ie, XmlAttributeName.type);

							adSpace.xpos = XmlUtils.getAttributeInt(ie, XmlAttributeName.xpos);
							adSpace.ypos = XmlUtils.getAttributeInt(ie, XmlAttributeName.ypos);

							adSpace.image = XmlUtils.getAttribute(ie, XmlAttributeName.image);

							adSpace.url = XmlUtils.getAttribute(ie, XmlAttributeName.url);

							String orientation =  XmlUtils.getAttribute(ie, XmlAttributeName.orientation);

							orientation = orientation == null ? "" : orientation;

							adSpace.landscape = XmlAttributeName.landscape.toString().equals(orientation);

							adSpace.deviceclass =  XmlUtils.getAttribute(ie, XmlAttributeName.deviceclass);

							adSpace.provider = XmlUtils.getAttribute(ie, XmlAttributeName.provider);
							if (CommonUtils.isEmpty(adSpace.provider)) adSpace.provider = provider.alfa.toString();

							adSpace.placementID = XmlUtils.getAttribute(ie, "placementid");

                        	adSpace.refresh = XmlUtils.getAttributeInt(ie, "refresh");

                        	adSpace.alias = XmlUtils.getAttribute(ie, XmlAttributeName.alias);
Log.i("AppConfig", "adSpace Kindle adSpace.subsection: " + adSpace.subsection + " adSpace.image: " + adSpace.image);
							adSpacesKindle.add(adSpace);
						}
					}
				}
			}
		}catch(Exception ex){
Log.d("Appconfig", "ads Exception bei den Ads: " + ex.getMessage());
			LogUtils.e(ex);
		}

		try{
			Element al = XmlUtils.getSingleChildElement(e, XmlElementName.general);
			if (al != null){
				Element userlayouts = XmlUtils.getSingleChildElement(al, XmlElementName.userlayouts);
				if (userlayouts != null) {
					// User layouts are always off on phone layouts, whatever the config says.
					this.userLayoutsEnabled = MainActivity.PHONE_LAYOUT ? false : XmlUtils.getAttributeBool(userlayouts, XmlAttributeName.value, false);
				}
				Element defaultadweb = XmlUtils.getSingleChildElement(al, XmlElementName.defaultadweb);
				if (defaultadweb != null) {
					this.defaultadweb = XmlUtils.getAttributeOpt(defaultadweb, XmlAttributeName.value.toString(), "");
				}
				Element cropimage = XmlUtils.getSingleChildElement(al, XmlElementName.cropimage);
				if (cropimage != null) {
					this.cropImage = XmlUtils.getAttributeBool(cropimage, XmlAttributeName.value, false);
                   // centerVertical is read from the same cropimage element and defaults to false.
                   this.centerVertical = XmlUtils.getAttributeBool(cropimage, "centervertical", false);
				}
				Element siofs = XmlUtils.getSingleChildElement(al, XmlElementName.scaleimageonserver);
				if (siofs != null) {
					this.scaleOnServer = XmlUtils.getAttributeBool(siofs, XmlAttributeName.value, false);
				}
			}

		}catch(Exception ceh){
			LogUtils.e(ceh);
		}

		// Each part of the dialog is optional. showWelcomeDialog is set only after every part is
		// read, so an exception in any of them leaves the dialog off.
		try{
			Element al = XmlUtils.getSingleChildElement(e, "startuprequest");
			if (al != null){

				Element el = XmlUtils.getSingleChildElement(al, "title");
				if (el!=null) {
					welcomeTitle.label = XmlUtils.getAttribute(el, "label");
					welcomeTitle.size = XmlUtils.getAttributeInt(el, "size");
				}

				el = XmlUtils.getSingleChildElement(al, "text");
				if (el!=null) {
					welcomeText.label = XmlUtils.getAttribute(el, "label");
					welcomeText.size = XmlUtils.getAttributeInt(el, "size");
				}

				el = XmlUtils.getSingleChildElement(al, "analytics");
				if (el!=null) {
					welcomeAnalyticsLabel.label = XmlUtils.getAttribute(el, "label");
					welcomeAnalyticsLabel.size = XmlUtils.getAttributeInt(el, "size");
					welcomeAnalyticsLabel.defaultValue = XmlUtils.getAttributeBool(el, "default");
					Element el_explanation = XmlUtils.getSingleChildElement(el, "explanation");
					if (el_explanation!=null) {
						welcomeAnalyticsLabel.explanation.label = XmlUtils.getAttribute(el_explanation, "label");
						welcomeAnalyticsLabel.explanation.size = XmlUtils.getAttributeInt(el_explanation, "size");
					}
				}

				el = XmlUtils.getSingleChildElement(al, "weekli");
				if (el!=null) {
					welcomeWeekliLabel.label = XmlUtils.getAttribute(el, "label");
					welcomeWeekliLabel.size = XmlUtils.getAttributeInt(el, "size");
					welcomeWeekliLabel.defaultValue = XmlUtils.getAttributeBool(el, "default");
					Element el_explanation = XmlUtils.getSingleChildElement(el, "explanation");
					if (el_explanation!=null) {
						welcomeWeekliLabel.explanation.label = XmlUtils.getAttribute(el_explanation, "label");
						welcomeWeekliLabel.explanation.size = XmlUtils.getAttributeInt(el_explanation, "size");
					}
				}

				el = XmlUtils.getSingleChildElement(al, "ads");
				if (el!=null) {
					welcomeAdsLabel.label = XmlUtils.getAttribute(el, "label");
					welcomeAdsLabel.size = XmlUtils.getAttributeInt(el, "size");
					welcomeAdsLabel.defaultValue = XmlUtils.getAttributeBool(el, "default");
					Element el_explanation = XmlUtils.getSingleChildElement(el, "explanation");
					if (el_explanation!=null) {
						welcomeAdsLabel.explanation.label = XmlUtils.getAttribute(el_explanation, "label");
						welcomeAdsLabel.explanation.size = XmlUtils.getAttributeInt(el_explanation, "size");
					}
				}

				// Links are appended in document order, one WelcomeScreenItem each.
				for (Element li: XmlUtils.getElementByTagName(al, "link")){
					WelcomeScreenItem iwc = new WelcomeScreenItem();
					iwc.label = XmlUtils.getAttribute(li, "label");
					iwc.url = XmlUtils.getAttribute(li, "url");
					iwc.size = XmlUtils.getAttributeInt(li, "size");

					welcomeLinkList.add(iwc);
				}

				el = XmlUtils.getSingleChildElement(al, "okall");
				if (el!=null) {
					welcomeAllLabel.label = XmlUtils.getAttribute(el, "label");
					welcomeAllLabel.size = XmlUtils.getAttributeInt(el, "size");
				}

				el = XmlUtils.getSingleChildElement(al, "ok");
				if (el!=null) {
					welcomeOKLabel.label = XmlUtils.getAttribute(el, "label");
					welcomeOKLabel.size = XmlUtils.getAttributeInt(el, "size");
				}

				showWelcomeDialog = true;

			}

		}catch(Exception ceh){
			LogUtils.e(ceh);
		}

		// text to speech
		try{
			Element al = XmlUtils.getSingleChildElement(e, XmlElementName.text2speech);
			if (al != null){
				Element xn = XmlUtils.getSingleChildElement(al, XmlElementName.android);
				if (xn != null) {
					this.text2SpeechLanguage = XmlUtils.getAttributeOpt(xn, XmlAttributeName.language.name(), "");
				}
			}

		}catch(Exception ceh){
			LogUtils.e(ceh);
		}


		try{
			Element xe = XmlUtils.getSingleChildElement(e, XmlElementName.tracking);
			if (xe != null) {
				// The three flags default to false when their attributes are missing.
				this.trackUserId = XmlUtils.getAttributeBool(xe, XmlAttributeName.trackuserid, false);
				this.confirmTracking = XmlUtils.getAttributeBool(xe, XmlAttributeName.confirm, false);
				this.confirmTrackingDefault = XmlUtils.getAttributeBool(xe, XmlAttributeName.defaultconfirm, false);
			   // The config default is stored only while the data source has no tracking choice
			   // yet (null), so an earlier user choice is kept.
			   if (MainActivity.instance!=null && MainActivity.instance.getDataSource().getGaTrackingEnabled() == null) MainActivity.instance.getDataSource().setGaTrackingEnabled(this.confirmTrackingDefault);
			}else{
			   // Without a tracking element, tracking is switched on unconditionally; this branch
			   // does not check MainActivity.instance for null, and the catch below logs any
			   // failure.
			   MainActivity.instance.getDataSource().setGaTrackingEnabled(true);				
			}
		}catch(Exception ceh){
			LogUtils.e(ceh);
		}

		try{
			Element xite = XmlUtils.getSingleChildElement(e, XmlElementName.epaper);
			if (xite != null) {

				// mode
				Element mite = XmlUtils.getSingleChildElement(xite, XmlElementName.mode);
				if (mite != null) {

					String modeValue = XmlUtils.getAttributeOpt(mite, XmlAttributeName.value.name(), "");

					// Only "publication" turns the e-paper view on; any other value, including a
					// missing one, selects kiosk mode.
					if (modeValue.equals("publication")){
						this.epaperViewActive = true;
					}else{
						this.epaperViewActive = false; // Kiosk Mode
					}

					String showAll = XmlUtils.getAttributeOpt(mite, XmlAttributeName.editionslist.name(), "");
               // Only "all" shows all editions; any other value hides the rest.
               if (showAll.equals("all")){
						this.showAllEditions = true;
					}else{
						this.showAllEditions = false;
					}
				}

				// archive
				Element xarchive = XmlUtils.getSingleChildElement(xite, XmlElementName.archive);
				if (xarchive != null) {
					// The minimum archive date is read only when the archive is enabled.
					this.epaperArchiveActive = XmlUtils.getAttributeBool(xarchive, XmlAttributeName.enable.name(), false);
					if (this.epaperArchiveActive){
						this.epaperArchiveMinDate = XmlUtils.getAttributeOpt(xarchive, XmlAttributeName.mindate.name(), "");
					}
				}

				// listed publications
				Element xlistedpages = XmlUtils.getSingleChildElement(xite, XmlElementName.listedPublications);
				if (xlistedpages != null) {
					// The listed publication count defaults to 10 when the element has no value.
					this.epaperListedPublications =  XmlUtils.getAttributeInt(xlistedpages, XmlAttributeName.value.name(), 10);
				}

				// edit mode
				Element showEditMode = XmlUtils.getSingleChildElement(xite, XmlElementName.showEditMode);
				if (showEditMode != null) {
					this.epaperShowEditMode = XmlUtils.getAttributeBool(showEditMode, XmlAttributeName.value.name());
				}

				// check for updates
				Element checkforupdates = XmlUtils.getSingleChildElement(xite, XmlElementName.checkforupdates);
				if (checkforupdates != null) {
					this.epaperCheckForUpdate = XmlUtils.getAttributeBool(checkforupdates, XmlAttributeName.value.name());
				}

				// no edit mode if not epaper Mode
				if (!this.epaperViewActive){
					this.epaperShowEditMode = false;
				}

				// ADSERVER
				Element xAdServer= XmlUtils.getSingleChildElement(xite, "addfp");
				if (xAdServer != null) {
					this.googleAdID = XmlUtils.getAttributeOpt(xAdServer, "unitid","");
					this.googleAdHeight = XmlUtils.getAttributeInt(xAdServer, "height",0);
					this.googleAdWidth = XmlUtils.getAttributeInt(xAdServer, "width",0);
				}


				Element xSuppl = XmlUtils.getSingleChildElement(xite, XmlElementName.supplement);
				if (xSuppl != null) {
					this.epaperSupplementActive = true;
					try {
						// Free access needs access="always"; a missing attribute throws on equals
						// and the catch sets false.
						this.epaperSupplementFreeAccess = XmlUtils.getAttribute(xSuppl, "access").equals("always");
					}catch (Exception ign){
						this.epaperSupplementFreeAccess = false;
					}
					this.epaperSupplementType = XmlUtils.getAttributeOpt(xSuppl, XmlAttributeName.type.name(),"");
					this.epaperSupplementUrl = XmlUtils.getAttributeOpt(xSuppl, XmlAttributeName.url.name(),"");
					// Publication filtering for supplements defaults to true.
					this.epaperSupplementFilter = XmlUtils.getAttributeBool(xSuppl, "filterpublication", true);
					this.epaperSupplementPagesUrl = XmlUtils.getAttributeOpt(xSuppl, "supplementurl", "");
					try {
						this.epaperSupplementTitle = XmlUtils.getAttributeOpt(xSuppl, "title", "");
					}catch (Exception ign){
						this.epaperSupplementTitle = "";
					}
					LogUtils.i("Supplement epaperSupplementTitle: " + this.epaperSupplementTitle);
					LogUtils.i("Supplement epaperSupplementActive: " + this.epaperSupplementActive);
					LogUtils.i("Supplement epaperSupplementType: " + this.epaperSupplementType);
					LogUtils.i("Supplement epaperSupplementUrl: " + this.epaperSupplementUrl);
					LogUtils.i("Supplement epaperSupplementFilter: " + this.epaperSupplementFilter);
					LogUtils.i("Supplement epaperSupplementPagesUrl: " + this.epaperSupplementPagesUrl);
				}


				// advertisement
				Element xAdv = XmlUtils.getSingleChildElement(xite, XmlElementName.advertisement);
				if (xAdv != null) {
					this.epaperAdvCodeUrl = XmlUtils.getAttributeOpt(xAdv, XmlAttributeName.codeUrl.name(),"");
					this.epaperAdvImageUrl = XmlUtils.getAttributeOpt(xAdv, XmlAttributeName.image.name(),"");
					this.epaperAdvUrl = XmlUtils.getAttributeOpt(xAdv, XmlAttributeName.url.name(),"");
					// Advertising in the e-paper view is on exactly when the advertisement element
					// exists.
					this.epaperAdvActive = true;
				}else{
					this.epaperAdvActive = false;
				}

				// editions separator
				Element xSeparatorEditions = XmlUtils.getSingleChildElement(xite, "separator");
				if (xSeparatorEditions != null) {
					separatorEditions.show = true;
					// The editions separator is shown once its element exists; a missing width
					// gives 1 and a missing color gives the default text.
					separatorEditions.thickness = XmlUtils.getAttributeInt(xSeparatorEditions, "width", 1);
					separatorEditions.color = XmlUtils.getAttributeOpt(xSeparatorEditions, "color", "0xafafaf");
				}

				// WEEKLI
				Element xWeekli = XmlUtils.getSingleChildElement(xite, "weekli");
				if (xWeekli != null) {
					Element wurl = XmlUtils.getSingleChildElement(xWeekli, "url");
					if (wurl != null) {
						// The weekli URL comes from the android attribute of weekli/url and
						// defaults to "".
						this.weekliUrl = XmlUtils.getAttributeOpt(wurl, "android","");
					}
					Element xSeparatorWeekli = XmlUtils.getSingleChildElement(xWeekli, "separator");
					if (xSeparatorWeekli != null) {
						separatorWeekli.show = true;
						separatorWeekli.thickness = XmlUtils.getAttributeInt(xSeparatorWeekli, "height", 1);
						separatorWeekli.color = XmlUtils.getAttributeOpt(xSeparatorWeekli, "color", "0xafafaf");
					}
				}


			}

			// Runs even without an epaper element: a supplement is switched off and its type
			// cleared unless both type and URL are non-empty.
			if (CommonUtils.isEmpty(this.epaperSupplementType) || CommonUtils.isEmpty(this.epaperSupplementUrl)){
				this.epaperSupplementActive = false;
				this.epaperSupplementType = "";
			}
		}catch(Exception ceh){
			LogUtils.e(ceh);
		}

	}

	/**
	 * Constant names are used as the XML tag names, so a constant's spelling and case must match
	 * the tag, and renaming one changes which element is looked up.
	 */
	enum XmlElementName{

		ecms,

		externalUrl,

		channel,

		titles,

		info,
		showcase,
		item,

		purchase,
		custom,
		check,
		param,

		layout,

		portrait,
		size,
		position,

		landscape,
		checkAll,
		unreg,
		abotext,

		Editions,
		Edition,

		store,
		id,

		tenant,
		app,

		grid,
		column,
		distance,

		caption,

		LayoutDefinitionTabletAndroid,
		LayoutDefinitionSmartphoneAndroid,

		icon,

		WOEID,

		label,

		content,
		background,
		image,
		image_closed_android,
		image_opened_android,
		font,
              
		ticker,
		weather,
		panel,
		tablet,
		smartphone,
		top,
		home,
		bottom,
		archive,
		bookmarks,

		minelementsinarticle,
		channelContent,

		message,
		construction,

		android,
		kindle,

		articleview,

		share,
		email,
		twitter,
		facebook,
		footer,
		header,
		portal,
		linkPost,
		defaultImage,
		globalpurchase,

		publicationCount,
		demo_mode,
		article_as_html_view,
		article_list_smartphone,

		globalpurchaseMsg,
		msg,
		articleProcessing,
		dynamicContentXsl,
		articleDetailXsl,

		meteredpaywall,
		rights,
		right,
		articles,
		section,
		amazon_purchase,
		reference_device,
		settings,
      
      media,
      minelements,
      videoPlayer,
      mediaProcessing,
      video,
		advertising,
		adspaces,
		adspace,

		search,

		general,
		cropimage,
		userlayouts,
		defaultadweb,
		scaleimageonserver,

		text2speech,
		NewsStandBaseURL,

		pushNotifications,
		sounds,
		sound,
		user,
		pushMessages,

		tracking,
		epaper,
		mode,
		listedPublications,
		supplement,
		advertisement,
		showEditMode,
		checkforupdates,
		splashscreen,
		ivw,
	    article
	}

	/**
	 * Same rule as the element names: toString() and name() both return the constant's name, which
	 * must match the attribute's spelling and case.
	 */
	enum XmlAttributeName{
		url,
		label,
		subject,
		width,
		height,
		element,

		value,
		android_value,
		text,
		name,
		title,
		subtitle,

		top,
		left,
		enabled,
		method,
		oldest_free,
		check_editions,

		duration,
		editon_name,
		globalpurchasename,
		android_active,
		auto_renewable,
		purchase_title,

		color,
		align,
		position,

		size,

		seconds,

		de_DE,
		en_US,

		type,

		count,
		mode,
		offsethours,
		startDay,
		publicationCount,

		zippedArticlesUrl,

		globalpurchase_accesstType,
		epaper,
		original,
		replacement,
		portrait,
		landscape,

		background,
		showIcon,
		open,
		imagecount,
		editionslist,

		channelContent,
		enableAndroid,
		maxcount,
		story,
		show,
		icon,

		caption,
		onlyShareImagesWithCaption,

		text_android,

		maxDaysRemoveArchive,
		showfullimage,

		no,
		suppress,
		openExternal,
		closeOnReload,
		suppressOnReload,

		serverurl,
		tenant,
		user,
		password,
		application,
		object,
		descr,
		appledescr,
		forgotpwdtext,
		forgotpwdurl,
		id,
		registrationform,
		checkurl,
		free_articles_until_registration,
		free_articles_until_purchase,
		trial_period,
		uppercase,
		encryption,
		iconUrl,
		checkurl_login,
		reload_layout,

		replace_stylesheet,
		table_view,

		goolgeProjectId,
		androidname,
		ledColor,
        deviceIdExtension,
        amazon_type,
        subsciption_namespace,
        entitlement_namespace,
        consumable_namespace,
        screen_size_reference_tablet,
        screen_size_reference_smartphone,
        urlMatch,
        playerUrl,
        videoIdParamName,
        urlKindle,
        internView,
        navigation,

		textprefix,

		section,
		subsection,

		image,
		xpos,
		ypos,

		orientation,
		deviceclass,
		provider,
		networkid,
		subnetworkid,
		alias,

		status,
		query,
		maxPeriod,
		locale,
		edPreviewDefault,

		language,
		file,
		enable,
		mindate,
		trackuserid,
		confirm,
		defaultconfirm,
		codeUrl,
		url_ios,
		url_android
	}

	/**
	 * One ad placement from the android or kindle ad space list, with its position, orientation,
	 * provider and refresh interval.
	 */
	public static class AdSpace {
		public String alias;
		public String deviceclass;
		public String image;
		public boolean landscape;
		public String placementID;
		public String provider;
		/**
		 * Android ad spaces fall back to 60 when refresh cannot be read.
		 */
		public int refresh;
		public String section;
		public String subsection;
		public String type;
		public String url;
		public int xpos;
		public int ypos;
	}

	/**
	 * alfa is the provider given to ad spaces without one.
	 */
	public enum provider{
		alfa,
		adtech,
		dfp,
		adnuntius
	}

	public enum supplementTypes{
		cominto
	}

	public enum deviceclass{
		smartphone,
		tablet
	}

	public enum section{
		head,
		content,
		table,
		toc
	}

	/**
	 * Settings for one share channel; parseShareConfig stores only channels whose show was true.
	 */
	public static class ShareInfo{
		public ShareType type;
		public boolean show;
		public boolean story;
		public boolean title;
		public String label;
		public String subject;
		public String icoStr;

		public Bitmap ico;

		public String url;

		public boolean caption = false;
      public String captionText;
		public boolean onlyShareImagesWithCaption = false;
		public String header;
		public String footer;
		/**
		 * The channel's own maxcount, replaced by a positive linkPost maxcount.
		 */
		public int maxcount;

		public String portalUrl;

		public String defaultImage;
	}

	/**
	 * Each constant name is also the child element name that parseShareConfig looks up under
	 * share, in the order values() returns them.
	 */
	public static enum ShareType{
		twitter,
		email,
		facebook,
		copyToPasteboard,
		copyUrlToPasteboard,
		whatsapp,
		threema,
		print,
		googleplus
	}

}
