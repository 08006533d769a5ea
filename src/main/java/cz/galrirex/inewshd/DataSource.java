package cz.galrirex.inewshd;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;

import de.zalrevex.inews.util.AndroidUtils;
import de.zalrevex.inews.util.CommonUtils;
import de.zalrevex.inews.util.LogUtils;
import de.zalrevex.inews.util.NetUtil;
import de.zalrevex.inews.util.OrderedPurchase;

import inews.IBuildInfo;
import inews.XmlUtils;
import inews.build.BuildInfo;
import inews.model.AppConfig;
import inews.model.Box;
import inews.model.IPDFDataSource;
import inews.model.NewsSite;
import inews.model.PDFTitle;
import inews.model.PDFTitle.PublicationDate;
import inews.model.PDFTitle.PublicationDate.PDFEdition;
import inews.model.PDFTitle.PublicationDate.PDFEdition.PDFPage;
import inews.model.Page;
import inews.model.PageSet;
import inews.model.QueryData;
import inews.model.SavedArticleInfo;
import inews.model.tickers.ParseWeather;
import inews.model.tickers.TickerEntry;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * All model data of the app: the app config, the parsed site with its page data, articles,
 * bookmarks, ticker and weather, the e-paper tree with the downloaded editions, and the purchase
 * records. Server documents are fetched through NetUtil and kept in the NetCache table; the rest
 * lives in the tables DatabaseHelper creates.
 */
public class DataSource implements IPDFDataSource, IDebug {

	/** Set by init when the server's config version differs from the stored one: cached UI images are loaded again. */
	public static boolean RELOAD_UI = false;
	/** Article path after the base URL when the config names no ecms/channelContent. */
	public static final String DATA_SRC_CHANNELOBJECTS_PDF = "/channelObjects/pdf/";

	/**
	 * Maximum age in ms of a NetCache copy served without asking the server, by tier: 0 always asks,
	 * 1 five minutes (page queries, articles, page lists), 2 a quarter hour (ticker, supplement
	 * pages), 3 an hour (e-paper titles, weather), 4 three hours, 5 twelve hours, 6 a day (layout
	 * templates). Whatever the tier, a stored copy stands in when the server can't be reached.
	 */
	private static final long[] TIER_MAX_AGE = {0, 5 * 60000L, 15 * 60000L, 3600000L, 3 * 3600000L, 12 * 3600000L, 24 * 3600000L};
	/** clearNetCache(false) keeps a week of copies for offline use. */
	private static final long NETCACHE_KEEP = 7 * 24 * 3600000L;

	public AppConfig config;
	public NewsSite site;
	public String constructionUrl = "";
	public final String DATA_DIR;
	public final String DATADIR_PUBLICATIONS;
	public PDFManager pdfManager;
	public ArrayList<PDFTitle> pdfTitles = new ArrayList<>();

	public Boolean gaTrackingEnabled;
	public boolean tickerGuiInitalized;
	public boolean weatherGuiInitalized;
	public String weatherUrlForLaterReload;

	/** Names and covered editions of the device's subscriptions, as the custom purchase check reports them. */
	public ArrayList<String> activeAbos = new ArrayList<>();
	public ArrayList<String> activeAbos2 = new ArrayList<>();
	/** Store items sold through global purchase (those with a globalpurchasename). */
	public ArrayList<AppConfig.StoreItem> globalPurchaseItems = new ArrayList<>();

	private final Context usedContext;
	private final DatabaseHelper dbHelper;
	private String appconfigUrl;
	private String appconfigUrlVer;
	private List<TickerEntry> tickerData;
	private ParseWeather weatherData;
	private float fontSize;
	private float fontSizeSubtitle;
	private float fontSizeTitle;
	private float fontSizePubDate;
	private final Map<String, QueryData> cachedQueryData = new HashMap<>();
	private List<Box> lastTocSearchResult = new ArrayList<>();
	private String pdfRootDay;
	private boolean olderTitlesFetched;

	public DataSource(Context ctx) {
		usedContext = ctx;
		File dir = ctx.getExternalFilesDir(null);
		if (dir == null)
			dir = ctx.getFilesDir();
		DATA_DIR = dir.getAbsolutePath() + File.separator;
		DATADIR_PUBLICATIONS = DATA_DIR + "publications";
		dbHelper = new DatabaseHelper(ctx);
		dbHelper.updateTables(dbHelper.getWritableDatabase());

		SharedPreferences ds = ctx.getSharedPreferences("data_settings", Context.MODE_PRIVATE);
		if (ds.contains("gaTrackingEnabled"))
			gaTrackingEnabled = "true".equals(ds.getString("gaTrackingEnabled", "false"));
		fontSize = parseFloat(getData("settings", "fontSize"));
		fontSizeSubtitle = parseFloat(getData("settings", "fontSizeSubtitle"));
		fontSizeTitle = parseFloat(getData("settings", "fontSizeTitle"));
		fontSizePubDate = parseFloat(getData("settings", "fontSizePubDate"));
	}

	private SQLiteDatabase db() {
		return dbHelper.getWritableDatabase();
	}

	// ------------------------------------------------------------------ config

	/**
	 * Loads the app config from the manifest's APPCONFIG_URL. A config version (APPCONFIG_URL_ver)
	 * other than the stored one sets RELOAD_UI and fetches the config afresh.
	 */
	public void init(Context ctx) {
		IBuildInfo bi = MainActivity.buildInfo != null ? MainActivity.buildInfo : new BuildInfo();
		appconfigUrl = bi.getString(ctx, "1");
		appconfigUrlVer = bi.getString(ctx, "2");
		String ver = "";
		if (CommonUtils.notEmpty(appconfigUrlVer))
			ver = new String(NetUtil.getUrlData(appconfigUrlVer)).trim();
		RELOAD_UI = ver.length() > 0 && !ver.equals(getData("appconfig", "ver"));

		Document doc = retrieveXmlDocument(appconfigUrl, RELOAD_UI ? 0 : 1);
		if (doc == null) {
			LogUtils.e("no app config from " + appconfigUrl);
			return;
		}
		AppConfig c = new AppConfig();
		c.parse(doc.getDocumentElement(), ctx);
		config = c;
		if (RELOAD_UI)
			putData("appconfig", "ver", ver);
		constructionUrl = CommonUtils.notEmpty(c.getConstructionUrl()) ? makeUrl(c.getConstructionUrl()) : "";
		globalPurchaseItems = new ArrayList<>();
		for (AppConfig.StoreItem si : c.storeItems) {
			if (CommonUtils.notEmpty(si.globalPurchaseName))
				globalPurchaseItems.add(si);
		}
	}

	public AppConfig getConfig() {
		return config;
	}

	public String getBaseURL() {
		return config != null ? config.baseURL : "";
	}

	public String makeUrl(String url) {
		return config.makeUrl(url);
	}

	public String getAPPCONFIG_URL_ver() {
		return appconfigUrlVer;
	}

	public Context getUsedContext() {
		return usedContext;
	}

	public boolean isNetWorkAvailable() {
		return AndroidUtils.isNetworkConnected(usedContext);
	}

	@Override
	public String getImageSubElemName() {
		return config != null ? config.mediaCaptionName : "Unterschrift";
	}

	/** Saves the settings; the database stays open for background work still running. */
	public void finish() {
		saveSettings();
	}

	// ------------------------------------------------------------------ fetching and NetCache

	/** "/…" is taken relative to the config's base URL; anything else is used as it is. */
	String resolveUrl(String url) {
		if (url != null && url.startsWith("/") && config != null)
			return config.baseURL + url;
		return url;
	}

	@Override
	public Document retrieveXmlDocument(String url) {
		return retrieveXmlDocument(url, 1);
	}

	/** The parsed document, or null. A copy that does not parse is dropped from the cache. */
	public Document retrieveXmlDocument(String url, int tier) {
		byte[] data = httpReq(url, tier);
		if (data == null)
			return null;
		try {
			return XmlUtils.parseXml(new ByteArrayInputStream(data));
		} catch (Exception e) {
			LogUtils.e("not XML: " + url, e);
			clearCache(url);
			return null;
		}
	}

	public InputStream httpReqIS(String url, int tier) {
		byte[] data = httpReq(url, tier);
		return data == null ? null : new ByteArrayInputStream(data);
	}

	/**
	 * A cached copy younger than the tier's age is returned as it is. Otherwise the server is asked
	 * and a non-empty answer replaces the copy; without an answer the stored copy, however old, is
	 * returned (null when there is none).
	 */
	private byte[] httpReq(String url, int tier) {
		if (CommonUtils.isEmpty(url))
			return null;
		String u = resolveUrl(url);
		byte[] cached = null;
		long cas = 0;
		Cursor c = db().rawQuery("SELECT data, cas FROM NetCache WHERE url=?", new String[]{u});
		try {
			if (c.moveToFirst()) {
				cached = c.getBlob(0);
				cas = c.getLong(1);
			}
		} finally {
			c.close();
		}
		long now = System.currentTimeMillis();
		long maxAge = TIER_MAX_AGE[Math.max(0, Math.min(tier, TIER_MAX_AGE.length - 1))];
		if (cached != null && now - cas < maxAge)
			return cached;

		byte[] data = NetUtil.getUrlData(u);
		if (data.length > 0) {
			ContentValues cv = new ContentValues();
			cv.put("url", u);
			cv.put("cas", now);
			cv.put("tier", tier);
			cv.put("data", data);
			db().insertWithOnConflict("NetCache", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
			return data;
		}
		return cached;
	}

	/** Drops the cached copy of one URL. */
	public void clearCache(String url) {
		if (url != null)
			db().delete("NetCache", "url=?", new String[]{resolveUrl(url)});
	}

	/** Makes the cached copy of one URL stale: the next fetch asks the server, the copy stays. */
	private void expireCache(String url) {
		if (url != null)
			db().execSQL("UPDATE NetCache SET cas=0 WHERE url=?", new Object[]{resolveUrl(url)});
	}

	public void clearCached(String url) {
		clearCache(url);
	}

	/** all drops every copy; otherwise only those older than a week. */
	public void clearNetCache(boolean all) {
		if (all)
			db().delete("NetCache", null, null);
		else
			db().delete("NetCache", "cas<?", new String[]{"" + (System.currentTimeMillis() - NETCACHE_KEEP)});
	}

	// ------------------------------------------------------------------ site and pages

	public void initParse(int bg, boolean force) {
		initParse(bg, force, false);
	}

	/**
	 * Parses the layout definition the config names for this device class. force fetches it anew
	 * even when a site is parsed; fromCache lets a copy up to a day old do (the background job).
	 */
	public void initParse(int bg, boolean force, boolean fromCache) {
		if (config == null || (!force && isSiteParsed()))
			return;
		String url = MainActivity.PHONE_LAYOUT ? config.layoutURLPhone : config.layoutURLTablet;
		Document doc = retrieveXmlDocument(url, force ? 0 : (fromCache ? 6 : 2));
		if (doc == null)
			return;
		try {
			NewsSite s = new NewsSite();
			s.parse(doc, bg, getBaseURL());
			s.parsed = true;
			site = s;
		} catch (Exception e) {
			LogUtils.e("layout " + url, e);
		}
	}

	public NewsSite getSite() {
		return site;
	}

	public boolean isSiteParsed() {
		return site != null && site.parsed;
	}

	/** The page of the wanted orientation: its paired front page, or the follow page of the same name and index. */
	public Page findCorrectOrientation(Page page, boolean landscape) {
		if (page == null || page.mParent == null || page.mParent.landscape == landscape)
			return page;
		if (page.mType == Page.PageType.follow && site != null) {
			Page f = site.getFollowPage(page.name, landscape, page.followPageIndex);
			return f != null ? f : page;
		}
		return page.mOrientationPairedPage != null ? page.mOrientationPairedPage : page;
	}

	/** The boxes a page lists: the rows of the dynamic layout on phones, else its layout boxes. */
	private static List<Box> boxesOf(Page page) {
		List<Box> l = MainActivity.PHONE_LAYOUT ? page.mLayoutBoxes : page.mBoxes;
		return l != null ? l : new ArrayList<Box>();
	}

	/** Front and follow pages of both orientations, portrait first. */
	private List<Page> allPages() {
		List<Page> pages = new ArrayList<>();
		if (site == null || site.layouts == null)
			return pages;
		for (boolean landscape : new boolean[]{false, true}) {
			PageSet ps = landscape ? site.getLandscapeLayout() : site.getPortraitLayout();
			if (ps == null)
				continue;
			for (Page front : ps.pages) {
				pages.add(front);
				for (int i = 0; site.getFollowPage(front.name, landscape, i) != null; i++)
					pages.add(site.getFollowPage(front.name, landscape, i));
			}
		}
		return pages;
	}

	/** The page whose boxes hold this article (same object or same id), or null. */
	public Page getNavArrFor(QueryData qd) {
		if (qd == null)
			return null;
		for (Page p : allPages()) {
			for (Box b : boxesOf(p)) {
				if (b.boxData == qd || (b.hasData() && qd.nodeXmlId != null && qd.nodeXmlId.equals(b.boxData.nodeXmlId)))
					return p;
			}
		}
		return null;
	}

	public boolean isPageLoading(Page page) {
		return page != null && page.isLoading;
	}

	/** True while a box with a query has no data yet. */
	public boolean needFetchData(Page page) {
		if (page == null || page.mBoxes == null)
			return false;
		for (Box b : page.mBoxes) {
			if (b.querySection != null && b.boxData == null)
				return true;
		}
		return false;
	}

	public boolean areFollowUpDataEnsured(Page page) {
		return !needFetchData(page) && !isPageLoading(page);
	}

	public void clearPageData(Page page) {
		if (page == null || page.mBoxes == null)
			return;
		// the list rows of a dynamic page stay until the next fetch replaces them
		for (Box b : page.mBoxes)
			b.boxData = null;
	}

	/**
	 * Fills the boxes of a page from its queries. A box takes the rows of its own query section, or
	 * of the page's first query when it names none; it takes row resultRow, or row index when
	 * resultRow is unset. In the dynamic phone layout each box gives one list row per result from
	 * index on, at most max rows.
	 */
	public void fetchDataForPage(Page page) {
		if (page == null || page.mBoxes == null)
			return;
		synchronized (page) {
			if (page.isLoading)
				return;
			page.isLoading = true;
		}
		try {
			Map<String, List<QueryData>> results = new HashMap<>();
			String pageQuery = CommonUtils.notEmpty(page.mQueries) ? page.mQueries.get(0) : null;
			List<Box> rows = new ArrayList<>();
			for (Box box : page.mBoxes) {
				if (box.querySection == null)
					continue;
				String section = box.querySection.length() > 0 ? box.querySection : pageQuery;
				if (section == null) {
					box.boxData = QueryData.NO_DATA;
					continue;
				}
				List<QueryData> result = results.get(section);
				if (result == null) {
					result = parseQueryData(retrieveXmlDocument(section, 1));
					results.put(section, result);
				}
				if (page.mLayoutBoxImage != null) {
					int end = box.queryMax > 0 ? Math.min(result.size(), box.queryIndex + box.queryMax) : result.size();
					for (int i = box.queryIndex; i < end; i++) {
						Box row = box.getCopy();
						row.boxData = result.get(i);
						rows.add(row);
					}
					box.boxData = result.size() > box.queryIndex ? result.get(box.queryIndex) : QueryData.NO_DATA;
				} else {
					int row = box.queryResultRow >= 0 ? box.queryResultRow : box.queryIndex;
					box.boxData = row < result.size() ? result.get(row) : QueryData.NO_DATA;
				}
			}
			page.mLayoutBoxes = page.mLayoutBoxImage != null ? rows : page.mBoxes;
		} finally {
			page.isLoading = false;
		}
	}

	/**
	 * Drops the page data of every page, makes the cached query documents stale (the server is
	 * asked again; a copy stays for when it does not answer), and fetches the first count front
	 * pages (of both orientations) again.
	 */
	public void forceDataUpdates(int count) {
		for (Page p : allPages()) {
			if (p.mBoxes != null)
				for (Box b : p.mBoxes)
					if (CommonUtils.notEmpty(b.querySection))
						expireCache(b.querySection);
			if (p.mQueries != null)
				for (String q : p.mQueries)
					expireCache(q);
			clearPageData(p);
		}
		for (boolean landscape : new boolean[]{false, true}) {
			PageSet ps = site == null ? null : (landscape ? site.getLandscapeLayout() : site.getPortraitLayout());
			if (ps != null)
				for (int i = 0; i < count && i < ps.pages.size(); i++)
					fetchDataForPage(ps.pages.get(i));
		}
	}

	public QueryData getCachedQueryData(String articleID) {
		synchronized (cachedQueryData) {
			return articleID == null ? null : cachedQueryData.get(articleID);
		}
	}

	// ------------------------------------------------------------------ articles, search, galleries

	/** One article element as QueryData, with its story URL made absolute. */
	private QueryData toQueryData(Element article) {
		QueryData qd = QueryData.parse(article, this);
		if (CommonUtils.isEmpty(qd.storyURL)) {
			if (qd.nodeXmlId != null)
				qd.storyURL = getBaseURL() + (CommonUtils.notEmpty(config.ecmsChannelContent) ? config.ecmsChannelContent : DATA_SRC_CHANNELOBJECTS_PDF) + qd.nodeXmlId;
		} else {
			qd.storyURL = resolveUrl(qd.storyURL);
		}
		return qd;
	}

	/** The rows of an article list document; they are remembered by id for getCachedQueryData. */
	private List<QueryData> parseQueryData(Document doc) {
		List<QueryData> list = new ArrayList<>();
		if (doc == null)
			return list;
		for (Element e : XmlUtils.getElementByTagName(doc.getDocumentElement(), "article")) {
			QueryData qd = toQueryData(e);
			list.add(qd);
			if (qd.nodeXmlId != null)
				synchronized (cachedQueryData) {
					cachedQueryData.put(qd.nodeXmlId, qd);
				}
		}
		return list;
	}

	public List<QueryData> parseSearchedQueryData(Document doc) {
		return parseQueryData(doc);
	}

	/** The first article of a document, or null. */
	private QueryData parseArticle(Document doc, boolean asHtml) {
		if (doc == null)
			return null;
		List<Element> l = XmlUtils.getElementByTagName(doc.getDocumentElement(), "article");
		if (l.isEmpty())
			return null;
		QueryData qd = toQueryData(l.get(0));
		if (asHtml && qd.html == null)
			qd.html = qd.summary;
		return qd;
	}

	/** The article at a story URL (the config's story stylesheet applied), or null. */
	public QueryData getStoryData(String url, boolean asHtml) {
		if (url == null)
			return null;
		return parseArticle(retrieveXmlDocument(getCorrectedStoryUrl(url), 1), asHtml);
	}

	/** The article of an edition's a.<id>.xml or h.<id>.xml file, or null. */
	public QueryData getStoryData(File file, boolean asHtml) {
		try {
			return parseArticle(XmlUtils.parseXml(file), asHtml);
		} catch (Exception e) {
			LogUtils.e("article file " + file, e);
			return null;
		}
	}

	/** "/…" against the base URL, and the articleDetailXsl stylesheet replaced. */
	public String getCorrectedStoryUrl(String url) {
		String u = resolveUrl(url);
		if (config != null && CommonUtils.notEmpty(config.original_story_stylesheet) && config.replace_story_stylesheet != null)
			u = u.replace("&stylesheet=" + config.original_story_stylesheet, "&stylesheet=" + config.replace_story_stylesheet);
		return u;
	}

	/** The media of a gallery document as MediaNode JSON objects; empty when it can't be read. */
	public JSONArray parseGallery(String url) {
		JSONArray array = new JSONArray();
		QueryData qd = parseArticle(retrieveXmlDocument(url, 1), false);
		if (qd != null) {
			try {
				array = new JSONArray(qd.getMediaJSON(0));
			} catch (JSONException e) {
				LogUtils.e(e);
			}
		}
		return array;
	}

	private static boolean matches(QueryData qd, String text) {
		String t = text.toLowerCase(Locale.getDefault());
		return (qd.title != null && qd.title.toLowerCase(Locale.getDefault()).contains(t))
				|| (qd.summary != null && qd.summary.toLowerCase(Locale.getDefault()).contains(t));
	}

	/** Loaded articles whose title or summary holds the text, each once; none for an empty text. */
	public List<QueryData> searchArticles(ArticleSearchActivity activity, String text) {
		List<QueryData> found = new ArrayList<>();
		if (CommonUtils.isEmpty(text))
			return found;
		HashSet<String> ids = new HashSet<>();
		for (Page p : allPages()) {
			for (Box b : boxesOf(p)) {
				if (b.hasData() && matches(b.boxData, text) && (b.boxData.nodeXmlId == null || ids.add(b.boxData.nodeXmlId)))
					found.add(b.boxData);
			}
		}
		return found;
	}

	// ------------------------------------------------------------------ table of contents

	/**
	 * One section header and one list per portrait front page with loaded articles, follow pages
	 * included. A search text of two or more characters keeps only matching articles; those are
	 * kept for getLastTocSearchResult.
	 */
	public MergeAdapter accumulateTOCData(TOCActivity activity, int bgColor, String title, String searchText) {
		MergeAdapter adapter = new MergeAdapter();
		List<Box> searched = new ArrayList<>();
		boolean search = CommonUtils.notEmpty(searchText);
		PageSet ps = site == null ? null : site.getPortraitLayout();
		if (ps != null) {
			for (Page front : ps.pages) {
				ArrayList<Box> boxes = new ArrayList<>();
				HashSet<String> ids = new HashSet<>();
				Page p = front;
				for (int i = 0; p != null; p = site.getFollowPage(front.name, false, i++)) {
					for (Box b : boxesOf(p)) {
						if (b.hasData() && (!search || matches(b.boxData, searchText))
								&& (b.boxData.nodeXmlId == null || ids.add(b.boxData.nodeXmlId)))
							boxes.add(b);
					}
				}
				if (boxes.isEmpty())
					continue;
				TextView header = new TextView(activity);
				header.setText(front.name);
				header.setBackgroundColor(bgColor);
				try {
					config.toc.section.font.applyTo(header, false);
				} catch (Exception ignored) {
					// without a toc section font the header keeps the default text style
				}
				adapter.addView(header);
				adapter.addAdapter(front.getTocAdapter(activity, config, bgColor, boxes));
				if (search)
					searched.addAll(boxes);
			}
		}
		lastTocSearchResult = searched;
		return adapter;
	}

	public List<Box> getLastTocSearchResult() {
		return lastTocSearchResult;
	}

	// ------------------------------------------------------------------ bookmarks

	public void saveArticle(QueryData qd) {
		if (qd == null || qd.getArticleID() == null)
			return;
		ContentValues cv = new ContentValues();
		cv.put("articleID", qd.getArticleID());
		cv.put("title", qd.title);
		cv.put("imgtitle", qd.imageSubtitle);
		cv.put("data", qd.summary);
		cv.put("imageurl", qd.imageURL);
		cv.put("added", System.currentTimeMillis());
		cv.put("media", qd.hasMedia() ? qd.getMediaJSON(0) : null);
		cv.put("html", qd.html);
		cv.put("articleDate", qd.publicationDate != null ? qd.publicationDate.getTime() : 0);
		db().insertWithOnConflict("ARTICLES", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void removeFromSaved(String articleID) {
		if (articleID != null)
			db().delete("ARTICLES", "articleID=?", new String[]{articleID});
	}

	public boolean isArticleSaved(String articleID) {
		if (articleID == null)
			return false;
		Cursor c = db().rawQuery("SELECT 1 FROM ARTICLES WHERE articleID=?", new String[]{articleID});
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/** The bookmarks, newest first. */
	public List<SavedArticleInfo> getSavedArticleList() {
		List<SavedArticleInfo> list = new ArrayList<>();
		Cursor c = db().rawQuery("SELECT articleID, title, data, imageurl, articleDate FROM ARTICLES ORDER BY added DESC", null);
		try {
			while (c.moveToNext()) {
				long date = c.getLong(4);
				list.add(new SavedArticleInfo(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
						date > 0 ? new Date(date) : null));
			}
		} finally {
			c.close();
		}
		return list;
	}

	public QueryData getSavedArticleData(String articleID) {
		Cursor c = db().rawQuery("SELECT title, imgtitle, data, imageurl, media, html, articleDate FROM ARTICLES WHERE articleID=?", new String[]{articleID});
		try {
			if (!c.moveToFirst())
				return null;
			QueryData qd = new QueryData();
			qd.nodeXmlId = articleID;
			qd.title = c.getString(0);
			qd.titleTrimmed = qd.title == null ? null : qd.title.replaceAll("<[^>]*>", "").trim();
			qd.imageSubtitle = c.getString(1);
			qd.summary = c.getString(2) == null ? "" : c.getString(2);
			qd.imageURL = c.getString(3);
			qd.html = c.getString(5);
			if (c.getLong(6) > 0)
				qd.publicationDate = new Date(c.getLong(6));
			if (c.getString(4) != null) {
				try {
					qd.mediasFromJSON(c.getString(4));
				} catch (JSONException e) {
					LogUtils.e(e);
				}
			}
			return qd;
		} finally {
			c.close();
		}
	}

	// ------------------------------------------------------------------ ticker and weather

	/** Reads the ticker feed and the weather of the config; force reads them again past the cache. */
	public void loadTickerAndWeather(boolean force) {
		if (config == null)
			return;
		if (config.ticker != null && (force || tickerData == null)) {
			if (force)
				clearCache(config.ticker.feedUrl);
			tickerData = TickerEntry.parse(config.ticker.feedUrl, config.ticker.parameter, this);
		}
		if (config.weather != null && (force || weatherData == null)) {
			weatherUrlForLaterReload = config.weather.feedUrl;
			if (force)
				clearCache(weatherUrlForLaterReload);
			ParseWeather pw = new ParseWeather(weatherUrlForLaterReload);
			try {
				pw.parse(this);
				pw.locationEdition = weatherCity();
				weatherData = pw;
			} catch (Exception e) {
				LogUtils.e("weather " + weatherUrlForLaterReload, e);
			}
		}
	}

	/** The city the weather panel names: that of the chosen edition ("selection"), else the weather's own (xcity). */
	private String weatherCity() {
		String selection = usedContext.getSharedPreferences("", Context.MODE_PRIVATE).getString("selection", "");
		for (AppConfig.Edition e : config.editions)
			if (e.name.equals(selection) && CommonUtils.notEmpty(e.city))
				return e.city;
		return config.weather.city == null ? "" : config.weather.city;
	}

	/** Puts the ticker and weather backgrounds and weather icons on their views, loading what is missing. */
	public void loadTickerAndWeatherImages(View tickerBG1, View tickerBG2, View weatherBG1, View weatherBG2, ImageView[] weatherViews) {
		if (config == null)
			return;
		if (config.ticker != null && (!tickerGuiInitalized || !config.ticker.hasImages())) {
			config.ticker.ensureImages(config, true, tickerBG1, tickerBG2);
			tickerGuiInitalized = true;
		}
		if (config.weather != null && (!weatherGuiInitalized || !config.weather.hasImages())) {
			config.weather.ensureImages(config, true, weatherBG1, weatherBG2);
			if (weatherData != null && !weatherData.isEmpty())
				weatherData.ensureAll(config, true, weatherViews);
			weatherGuiInitalized = true;
		}
	}

	public List<TickerEntry> getTickerData() {
		return tickerData;
	}

	public ParseWeather getWeatherData() {
		return weatherData;
	}

	public boolean isTickerReady() {
		return config != null && config.ticker != null && tickerData != null && !tickerData.isEmpty() && config.ticker.hasImages();
	}

	public boolean isWeatherReady() {
		return config != null && config.weather != null && weatherData != null && !weatherData.isEmpty() && config.weather.hasImages();
	}

	// ------------------------------------------------------------------ settings

	/** Analytics consent goes to the data_settings preferences, the article font sizes to the DATA table. */
	public void saveSettings() {
		if (gaTrackingEnabled != null)
			usedContext.getSharedPreferences("data_settings", Context.MODE_PRIVATE).edit()
					.putString("gaTrackingEnabled", String.valueOf(gaTrackingEnabled)).apply();
		if (isFontSizeSet()) {
			putData("settings", "fontSize", "" + fontSize);
			putData("settings", "fontSizeSubtitle", "" + fontSizeSubtitle);
			putData("settings", "fontSizeTitle", "" + fontSizeTitle);
			putData("settings", "fontSizePubDate", "" + fontSizePubDate);
		}
	}

	public boolean isFontSizeSet() {
		return fontSize > 0;
	}

	public float getFontSize() {
		return fontSize;
	}

	public void setFontSize(float text, float subtitle, float title, float pubDate) {
		fontSize = text;
		fontSizeSubtitle = subtitle;
		fontSizeTitle = title;
		fontSizePubDate = pubDate;
	}

	public Boolean getGaTrackingEnabled() {
		return gaTrackingEnabled;
	}

	public void setGaTrackingEnabled(boolean enabled) {
		gaTrackingEnabled = enabled;
	}

	// ------------------------------------------------------------------ e-paper tree

	/**
	 * Loads the e-paper titles with their days and editions (the config's titles mode decides which
	 * chain of documents), for the range around year/month/day (month zero-based). Without force a
	 * tree already loaded for that day stays. The loaded days are saved; when the server gives
	 * nothing and no tree is held, the saved tree stands in.
	 */
	public void parsePDFRoot(boolean force, int year, int month, int day) {
		if (config == null || CommonUtils.isEmpty(config.pdfTitlesURL))
			return;
		String key = year + "-" + month + "-" + day;
		if (!force && !pdfTitles.isEmpty() && key.equals(pdfRootDay))
			return;
		if (force)
			db().delete("NetCache", "url LIKE ?", new String[]{resolveUrl(config.pdfTitlesURL) + "%"});
		ArrayList<PDFTitle> titles = new ArrayList<>();
		try {
			if (config.retrieveTitlesNewMode) {
				PDFTitle.parseTitlesAndDatesNew(config.pdfTitlesURL, this, titles, config.pdfTitlesObject, year, month, day);
			} else {
				titles = PDFTitle.parseTitlesAndDates(config.pdfTitlesURL, this);
				for (PDFTitle t : titles)
					t.parse(this, true);
			}
		} catch (Exception e) {
			LogUtils.e("e-paper titles", e);
			titles = new ArrayList<>();
		}
		if (titles.isEmpty()) {
			if (pdfTitles.isEmpty())
				pdfTitles = loadPDFTreeFromDB();
			return;
		}
		for (PDFTitle t : titles)
			for (PublicationDate pd : t.publDates)
				savePDFInfoTree(pd);
		pdfTitles = titles;
		pdfRootDay = key;
	}

	/** Loads the titles anew for today (the reload of the e-paper screen). */
	public static void downloadPublicationDates() {
		Calendar now = Calendar.getInstance();
		MainActivity.dataSource.parsePDFRoot(true, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
	}

	public ArrayList<PDFTitle> getPDFTitles() {
		return pdfTitles;
	}

	public PDFTitle getMainPDFTitle() {
		return pdfTitles.isEmpty() ? null : pdfTitles.get(0);
	}

	/** The first edition of the newest day that has editions, or null. */
	public PDFEdition getPDFNewestEdition() {
		PDFTitle main = getMainPDFTitle();
		if (main != null)
			for (PublicationDate pd : main.publDates)
				if (!pd.editions.isEmpty())
					return pd.editions.get(0);
		return null;
	}

	public boolean isOlderTitlesFetched() {
		return olderTitlesFetched;
	}

	public void setOlderTitlesFetched(boolean fetched) {
		olderTitlesFetched = fetched;
	}

	/**
	 * Loads the editions of the main title's older days (the old titles mode fetches them day by
	 * day; the new mode has them with the titles already).
	 */
	public void fetchLatestPDFPubDates(BgRunnable task) {
		PDFTitle main = getMainPDFTitle();
		if (main == null) {
			if (task != null)
				task.fail("no e-paper title");
			return;
		}
		if (!config.retrieveTitlesNewMode) {
			main.parse(this, false);
			for (PublicationDate pd : main.publDates)
				savePDFInfoTree(pd);
		}
	}

	/**
	 * Loads all editions of one day: the old mode from the day's href, the new mode from the titles
	 * of that single day. Without an answer the saved editions stand in; with none at all the task
	 * (if any) is marked failed.
	 */
	public void fetchAllDateEditions(PublicationDate pd, BgRunnable task) {
		try {
			if (!config.retrieveTitlesNewMode) {
				if (CommonUtils.notEmpty(pd.href))
					pd.fetchFromServer(this, false, false);
			} else if (!pd.loadedAllEditions && pd.date != null) {
				int dayOffset = (int) ((CommonUtils.getDateForMidnight(null).getTime() - CommonUtils.getDateForMidnight(pd.date).getTime() + 3600000L) / 86400000L);
				for (PublicationDate other : PDFTitle.parseTitlesOfDay(config.pdfTitlesURL, this, config.pdfTitlesObject, dayOffset)) {
					if (!other.name.equals(pd.name))
						continue;
					for (PDFEdition e : other.editions) {
						if (getEditionByID(e.name) == null || pd.getEditionByID(e.id) != null)
							continue;
						PDFEdition ed = pd.new PDFEdition();
						ed.id = e.id;
						ed.name = e.name;
						ed.title = e.title;
						ed.href = e.href;
						ed.previewSmall = config.editionPreviewDefault;
						ed.previewMedium = ed.previewSmall;
						synchronized (pd.editions) {
							pd.editions.add(ed);
						}
					}
				}
				if (!pd.editions.isEmpty())
					pd.loadedFirstEdition = pd.loadedAllEditions = true;
			}
		} catch (Exception e) {
			LogUtils.e("editions of " + pd.name, e);
		}
		if (pd.editions.isEmpty()) {
			ArrayList<PublicationDate> l = new ArrayList<>();
			l.add(pd);
			loadPDFInfo(pd.getOwner(), l);
		} else {
			savePDFInfoTree(pd);
		}
		if (pd.editions.isEmpty() && task != null)
			task.fail("no editions for " + pd.name);
	}

	/** The pages of an edition: the saved ones, else from the server (then saved). */
	public void fetchAllPages(PDFEdition edition) {
		if (!edition.pages.isEmpty())
			return;
		loadPDFPagesInfo(edition);
		if (!edition.pages.isEmpty())
			return;
		try {
			if (config.retrieveTitlesNewMode)
				edition.getOwner().getOwner().loadEditionPages(this, edition);
			else
				edition.fetchPagesFromServer(this);
		} catch (Exception e) {
			LogUtils.e("pages of " + edition.name, e);
		}
		if (!edition.pages.isEmpty())
			savePDFInfoTree(edition);
	}

	/** The config edition of that name, or null. */
	public AppConfig.Edition getEditionByID(String id) {
		if (config != null && id != null)
			for (AppConfig.Edition e : config.editions)
				if (id.equals(e.name))
					return e;
		return null;
	}

	/** The full name of a config edition; the id itself for an unknown one. */
	public String getEditionNameByID(String id) {
		AppConfig.Edition e = getEditionByID(id);
		return e != null && e.fullname != null ? e.fullname : id;
	}

	/** Updates the row that where selects, or inserts it when there is none. */
	private void upsert(String table, ContentValues cv, String where, String[] args) {
		if (db().update(table, cv, where, args) == 0)
			db().insert(table, null, cv);
	}

	private void saveTitle(PDFTitle t) {
		ContentValues cv = new ContentValues();
		cv.put("id", t.id);
		cv.put("name", t.name);
		cv.put("title", t.title);
		cv.put("href", t.href);
		upsert("PDF_TITLES", cv, "id=?", new String[]{t.id});
	}

	private void saveDate(PublicationDate pd) {
		ContentValues cv = new ContentValues();
		cv.put("titleID", pd.getOwner().id);
		cv.put("id", pd.id);
		cv.put("name", pd.name);
		cv.put("href", pd.href);
		cv.put("pubdate", pd.date != null ? pd.date.getTime() : 0);
		cv.put("flags", (pd.loadedFirstEdition ? 1 : 0) | (pd.loadedAllEditions ? 2 : 0));
		upsert("PDF_PUBDATES", cv, "titleID=? AND id=?", new String[]{pd.getOwner().id, pd.id});
	}

	private void saveEdition(PDFEdition ed) {
		PublicationDate pd = ed.getOwner();
		ContentValues cv = new ContentValues();
		cv.put("titleID", pd.getOwner().id);
		cv.put("pubdateID", pd.id);
		cv.put("id", ed.id);
		cv.put("name", ed.name);
		cv.put("title", ed.title);
		cv.put("href", ed.href);
		cv.put("previewSmall", ed.previewSmall);
		cv.put("previewMedium", ed.previewMedium);
		upsert("PDF_EDITIONS", cv, "titleID=? AND pubdateID=? AND id=?", new String[]{pd.getOwner().id, pd.id, ed.id});
		for (PDFPage p : ed.pages) {
			ContentValues pv = new ContentValues();
			pv.put("editionID", ed.id);
			pv.put("id", pageKey(p));
			pv.put("name", p.name);
			pv.put("pdf_url", p.url);
			pv.put("preview", p.previewMedium);
			pv.put("previewSmall", p.previewSmall);
			pv.put("pageNo", p.index);
			pv.put("href", p.hrefEmpty);
			pv.put("section", p.section);
			pv.put("panosnr", p.panoSnr);
			pv.put("pagetype", p.pageType);
			upsert("PDF_PAGES", pv, "editionID=? AND id=?", new String[]{ed.id, pageKey(p)});
		}
	}

	private static String pageKey(PDFPage p) {
		return p.id != null ? p.id : "" + p.index;
	}

	/** Saves a day with all its editions and their pages. */
	public void savePDFInfoTree(PublicationDate pd) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			saveTitle(pd.getOwner());
			saveDate(pd);
			synchronized (pd.editions) {
				for (PDFEdition ed : pd.editions)
					saveEdition(ed);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.e("savePDFInfoTree " + pd.name, e);
		} finally {
			db.endTransaction();
		}
	}

	/** Saves one edition with its pages, and its day and title. */
	public void savePDFInfoTree(PDFEdition ed) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			saveTitle(ed.getOwner().getOwner());
			saveDate(ed.getOwner());
			saveEdition(ed);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.e("savePDFInfoTree " + ed.name, e);
		} finally {
			db.endTransaction();
		}
	}

	/** The saved titles with their days (newest first) and editions. */
	private ArrayList<PDFTitle> loadPDFTreeFromDB() {
		ArrayList<PDFTitle> titles = new ArrayList<>();
		Cursor c = db().rawQuery("SELECT id, name, title, href FROM PDF_TITLES ORDER BY rowid", null);
		try {
			while (c.moveToNext()) {
				PDFTitle t = new PDFTitle();
				t.id = c.getString(0);
				t.name = c.getString(1);
				t.title = c.getString(2);
				t.href = c.getString(3);
				Cursor d = db().rawQuery("SELECT id, name, href, pubdate, flags FROM PDF_PUBDATES WHERE titleID=? ORDER BY pubdate DESC", new String[]{t.id});
				try {
					while (d.moveToNext()) {
						PublicationDate pd = t.new PublicationDate();
						pd.id = d.getString(0);
						pd.name = d.getString(1);
						pd.href = d.getString(2);
						pd.date = new Date(d.getLong(3));
						pd.loadedFirstEdition = (d.getInt(4) & 1) != 0;
						pd.loadedAllEditions = (d.getInt(4) & 2) != 0;
						t.publDates.add(pd);
					}
				} finally {
					d.close();
				}
				loadPDFInfo(t, t.publDates);
				t.numberOfPublDates = t.publDates.size();
				titles.add(t);
			}
		} finally {
			c.close();
		}
		return titles;
	}

	/** Fills days that have no editions with the saved editions (and their saved pages). */
	public void loadPDFInfo(PDFTitle title, ArrayList<PublicationDate> dates) {
		for (PublicationDate pd : dates) {
			if (!pd.editions.isEmpty())
				continue;
			Cursor c = db().rawQuery("SELECT id, name, title, href, previewSmall, previewMedium FROM PDF_EDITIONS WHERE titleID=? AND pubdateID=? ORDER BY rowid",
					new String[]{title.id, pd.id});
			try {
				while (c.moveToNext()) {
					PDFEdition ed = pd.new PDFEdition();
					ed.id = c.getString(0);
					ed.name = c.getString(1);
					ed.title = c.getString(2);
					ed.href = c.getString(3);
					ed.previewSmall = c.getString(4);
					ed.previewMedium = c.getString(5);
					ed.fromDB = true;
					loadPDFPagesInfo(ed);
					synchronized (pd.editions) {
						pd.editions.add(ed);
					}
				}
			} finally {
				c.close();
			}
		}
	}

	/** Fills an edition without pages with its saved pages. */
	public void loadPDFPagesInfo(PDFEdition edition) {
		if (!edition.pages.isEmpty())
			return;
		Cursor c = db().rawQuery("SELECT id, name, pdf_url, preview, previewSmall, pageNo, href, section, panosnr, pagetype FROM PDF_PAGES WHERE editionID=? ORDER BY rowid",
				new String[]{edition.id});
		try {
			while (c.moveToNext()) {
				PDFPage p = edition.new PDFPage();
				p.id = c.getString(0);
				p.name = c.getString(1);
				p.url = c.getString(2);
				p.previewMedium = c.getString(3);
				p.previewSmall = c.getString(4);
				p.index = c.getInt(5);
				p.hrefEmpty = c.getString(6);
				p.section = c.getString(7);
				p.panoSnr = c.getInt(8);
				p.pageType = c.getString(9);
				edition.pages.add(p);
			}
		} finally {
			c.close();
		}
		edition.setIndexes();
		edition.setPreviews();
	}

	private void deleteEditionRows(String editionID) {
		deleteBoxRows(editionID);
		db().delete("PDF_PAGES", "editionID=?", new String[]{editionID});
		db().delete("PDF_EDITIONS", "id=?", new String[]{editionID});
	}

	private void deleteBoxRows(String editionID) {
		db().delete("PDF_PAGEBOXES", "editionID=?", new String[]{editionID});
		db().delete("PDF_PAGEBOXES_INFO", "editionID=?", new String[]{editionID});
	}

	/**
	 * Prunes the saved tree: editions of days published before the border go with their pages and
	 * boxes unless they are downloaded; then days without editions, and titles without days.
	 */
	public void cleanPDFTreeFromOldData(long border) {
		String b = "" + border;
		ArrayList<String> old = new ArrayList<>();
		Cursor c = db().rawQuery("SELECT e.id FROM PDF_EDITIONS e JOIN PDF_PUBDATES d ON e.titleID=d.titleID AND e.pubdateID=d.id"
				+ " WHERE d.pubdate<? AND e.id NOT IN (SELECT editionID FROM PDFINF)", new String[]{b});
		try {
			while (c.moveToNext())
				old.add(c.getString(0));
		} finally {
			c.close();
		}
		for (String id : old)
			deleteEditionRows(id);
		db().delete("PDF_PUBDATES", "pubdate<? AND NOT EXISTS (SELECT 1 FROM PDF_EDITIONS e WHERE e.titleID=PDF_PUBDATES.titleID AND e.pubdateID=PDF_PUBDATES.id)", new String[]{b});
		db().delete("PDF_TITLES", "id NOT IN (SELECT titleID FROM PDF_PUBDATES)", null);
	}

	/** Drops the saved edition with its pages and boxes. */
	public void removeEditionFromPDFTree(PDFEdition edition) {
		deleteEditionRows(edition.id);
	}

	public void removeEditionsFromPDFTree(ArrayList<PDFEdition> editions) {
		for (PDFEdition ed : editions)
			removeEditionFromPDFTree(ed);
	}

	// ------------------------------------------------------------------ page boxes

	/** Saves the boxes of a page (replace drops the saved ones first). */
	public void savePageBoxes(PDFPage page, boolean replace) {
		String edId = page.getOwner().id;
		String pgId = pageKey(page);
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			if (replace)
				db.delete("PDF_PAGEBOXES", "editionID=? AND pageID=?", new String[]{edId, pgId});
			ContentValues iv = new ContentValues();
			iv.put("editionID", edId);
			iv.put("pageID", pgId);
			iv.put("pageW", page.pageW);
			iv.put("pageH", page.pageH);
			iv.put("boxesCount", page.boxes == null ? 0 : page.boxes.size());
			db.insertWithOnConflict("PDF_PAGEBOXES_INFO", null, iv, SQLiteDatabase.CONFLICT_REPLACE);
			if (page.boxes != null) {
				int i = 0;
				for (PDFPage.PageBox box : page.boxes) {
					ContentValues cv = new ContentValues();
					cv.put("editionID", edId);
					cv.put("pageID", pgId);
					// boxes without uuid are kept apart by their position
					cv.put("uuid", CommonUtils.notEmpty(box.uuid) ? box.uuid : "#" + i);
					cv.put("x", box.x);
					cv.put("y", box.y);
					cv.put("w", box.w);
					cv.put("h", box.h);
					cv.put("type", box.type);
					cv.put("media", box.hasMedias() ? box.getMediaJSON() : null);
					db.insertWithOnConflict("PDF_PAGEBOXES", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
					i++;
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.e("savePageBoxes " + pgId, e);
		} finally {
			db.endTransaction();
		}
	}

	/** Loads the saved boxes of a page; a page never saved stays unfetched. */
	public void loadPageBoxes(PDFPage page) {
		String edId = page.getOwner().id;
		String pgId = pageKey(page);
		Cursor c = db().rawQuery("SELECT pageW, pageH FROM PDF_PAGEBOXES_INFO WHERE editionID=? AND pageID=?", new String[]{edId, pgId});
		try {
			if (!c.moveToFirst())
				return;
			page.pageW = c.getInt(0);
			page.pageH = c.getInt(1);
		} finally {
			c.close();
		}
		ArrayList<PDFPage.PageBox> boxes = new ArrayList<>();
		c = db().rawQuery("SELECT uuid, x, y, w, h, type, media FROM PDF_PAGEBOXES WHERE editionID=? AND pageID=? ORDER BY rowid", new String[]{edId, pgId});
		try {
			while (c.moveToNext()) {
				PDFPage.PageBox box = page.new PageBox();
				box.uuid = c.getString(0).startsWith("#") ? "" : c.getString(0);
				box.x = c.getInt(1);
				box.y = c.getInt(2);
				box.w = c.getInt(3);
				box.h = c.getInt(4);
				box.type = c.getString(5);
				if (c.getString(6) != null) {
					try {
						box.parseMediasJSON(c.getString(6));
					} catch (JSONException e) {
						LogUtils.e(e);
					}
				}
				boxes.add(box);
			}
		} finally {
			c.close();
		}
		page.boxes = boxes;
		page.boxesFetched = true;
	}

	public void loadPageBoxes(PDFEdition edition) {
		for (PDFPage p : edition.pages)
			if (!p.isBoxesFetched())
				loadPageBoxes(p);
	}

	public void deletePageBoxes(PDFEdition edition) {
		deleteBoxRows(edition.id);
	}

	// ------------------------------------------------------------------ downloaded editions

	/**
	 * Records an edition's download state (1 complete, 2 the first pages are there) with the time
	 * of the download.
	 */
	public void setEditionAsDownloaded(PDFEdition ed, int state) {
		PublicationDate pd = ed.getOwner();
		PDFTitle t = pd.getOwner();
		ContentValues cv = new ContentValues();
		cv.put("titleID", t.id);
		cv.put("pubdateID", pd.id);
		cv.put("editionID", ed.id);
		cv.put("titleStr", t.name);
		cv.put("pubdateStr", pd.name);
		cv.put("editionStr", ed.name);
		cv.put("pubdate", pd.date != null ? pd.date.getTime() : 0);
		cv.put("downloadState", state);
		cv.put("previewSmall", ed.previewSmall);
		cv.put("previewMedium", ed.previewMedium);
		cv.put("href", ed.href);
		cv.put("downloadDate", System.currentTimeMillis());
		db().insertWithOnConflict("PDFINF", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
		ed.pDownloadDate = System.currentTimeMillis();
	}

	/**
	 * The downloaded editions in the given state (-1: any), newest day first. Editions of the
	 * loaded tree are returned as they are; the others are built from the records.
	 */
	public ArrayList<PDFEdition> getDownloadedPDFEditions(int state) {
		ArrayList<PDFEdition> list = new ArrayList<>();
		Map<String, PDFTitle> titles = new HashMap<>();
		Map<String, PublicationDate> dates = new HashMap<>();
		String sql = "SELECT titleID, pubdateID, editionID, titleStr, pubdateStr, editionStr, pubdate, previewSmall, previewMedium, href, downloadDate FROM PDFINF"
				+ (state < 0 ? " WHERE downloadState>0" : " WHERE downloadState=?") + " ORDER BY pubdate DESC";
		Cursor c = db().rawQuery(sql, state < 0 ? null : new String[]{"" + state});
		try {
			while (c.moveToNext()) {
				PDFEdition ed = findLoadedEdition(c.getString(0), c.getString(1), c.getString(2));
				if (ed == null) {
					PDFTitle t = titles.get(c.getString(0));
					if (t == null) {
						t = new PDFTitle();
						t.id = c.getString(0);
						t.name = t.title = c.getString(3);
						titles.put(t.id, t);
					}
					PublicationDate pd = dates.get(t.id + "/" + c.getString(1));
					if (pd == null) {
						pd = t.new PublicationDate();
						pd.id = c.getString(1);
						pd.name = c.getString(4);
						pd.date = new Date(c.getLong(6));
						t.publDates.add(pd);
						dates.put(t.id + "/" + pd.id, pd);
					}
					ed = pd.new PDFEdition();
					ed.id = c.getString(2);
					ed.name = ed.title = c.getString(5);
					ed.previewSmall = c.getString(7);
					ed.previewMedium = c.getString(8);
					ed.href = c.getString(9);
					ed.fromDB = true;
					ed._pubdateFromDB = c.getLong(6);
					pd.editions.add(ed);
				}
				ed.pDownloadDate = c.getLong(10);
				list.add(ed);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private PDFEdition findLoadedEdition(String titleID, String pubdateID, String editionID) {
		for (PDFTitle t : pdfTitles) {
			if (titleID == null || !titleID.equals(t.id))
				continue;
			PublicationDate pd = t.getPublDateByID(pubdateID);
			if (pd != null)
				return pd.getEditionByID(editionID);
		}
		return null;
	}

	/** Forgets a download, known by the edition id or by edition and day name. */
	public void removeEditionFromDownloaded(String editionID, String editionName, String pubdateName) {
		db().delete("PDFINF", "editionID=? OR (editionStr=? AND pubdateStr=?)",
				new String[]{"" + editionID, "" + editionName, "" + pubdateName});
	}

	public void removeEditionsFromDownloaded(ArrayList<PDFEdition> editions) {
		for (PDFEdition ed : editions)
			removeEditionFromDownloaded(ed.id, ed.name, ed.getOwner().name);
	}

	/** Records an edition found complete on disk (an older supplement) as downloaded. */
	public void pushDownloadedPDFEdition(PDFEdition edition, PDFManager manager) {
		if (manager != null && manager.isEditionDownloaded(edition))
			setEditionAsDownloaded(edition, 1);
	}

	/** Gives a supplement edition without pages the pages of its page list, and saves it. */
	public void upsertEmptySupplement(String url, PDFEdition edition) {
		if (edition.pages.isEmpty()) {
			edition.href = url;
			edition.getOwner().getOwner().loadEditionPages(this, edition);
		}
		if (!edition.pages.isEmpty())
			savePDFInfoTree(edition);
	}

	// ------------------------------------------------------------------ purchases

	public void initPurchases(Context ctx, String deviceId) {
		initPurchases(ctx, deviceId, false);
	}

	/**
	 * Asks the config's custom purchase check (purchase/custom/check@url) which subscriptions this
	 * device has; fresh asks past the cache. Without a check URL there are none. When the server
	 * can't be reached its last answer stands.
	 */
	public void initPurchases(Context ctx, String deviceId, boolean fresh) {
		ArrayList<String> names = new ArrayList<>();
		ArrayList<String> editions = new ArrayList<>();
		if (config != null && CommonUtils.notEmpty(config.check_URL)) {
			Document doc = retrieveXmlDocument(NetUtil.addParameterToUrl(config.check_URL, "deviceid", deviceId, true), fresh ? 0 : 1);
			if (doc != null) {
				for (Element abo : XmlUtils.getElementByTagName(doc.getDocumentElement(), "abo")) {
					names.add(abo.getAttribute("name"));
					editions.add(abo.getAttribute("edition"));
				}
			}
		}
		activeAbos = names;
		activeAbos2 = editions;
	}

	public boolean isAbonent() {
		return !activeAbos.isEmpty();
	}

	public boolean allowAboLogin() {
		return config != null && CommonUtils.notEmpty(config.check_URL);
	}

	public List<String> getActiveAbos2() {
		return activeAbos2;
	}

	/** Subscribers may read the dynamic (web) content. */
	public boolean isDynamicContentAvailable() {
		return isAbonent();
	}

	/** The subscriber login form, relative to the base URL. */
	public String getCheckRedirect(String deviceId) {
		return NetUtil.addParameterToUrl(NetUtil.addParameterToUrl(config.check_URL, "deviceid", deviceId, true), "redirect", "true", true);
	}

	/**
	 * Paid only by the app's own records: a subscription of this device that covers the edition,
	 * or the single edition bought for its day.
	 */
	public boolean isEditionPaid(PDFEdition edition) {
		if (edition == null)
			return false;
		if (activeAbos2.contains(edition.name))
			return true;
		Date d = edition.getPublicationDate();
		if (d == null)
			return false;
		Cursor c = db().rawQuery("SELECT 1 FROM PURCHASES1 WHERE name=? AND date=?", new String[]{"" + edition.name, day(d)});
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/** A day as the purchase records write it (as GoogleBillingApi3Util formats it). */
	private static String day(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(d);
	}

	/** The store item sold for an edition, of that duration (null: any). */
	public AppConfig.StoreItem findStoreItem(String editionName, String duration) {
		if (config != null)
			for (AppConfig.StoreItem si : config.storeItems)
				if (si.editionName != null && si.editionName.equalsIgnoreCase(editionName)
						&& (duration == null || duration.equalsIgnoreCase(si.duration)))
					return si;
		return null;
	}

	/** Records a single edition (name, day yyyy-MM-dd) as bought. */
	public void markEditionAsPurchased(String editionName, String date) {
		ContentValues cv = new ContentValues();
		cv.put("name", editionName);
		cv.put("date", date);
		db().insertWithOnConflict("PURCHASES1", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
		cv.put("purchase_date", day(new Date()));
		db().insert("ALL_PURCHASES", null, cv);
	}

	public void markLastPurchaseTime(float time) {
		putData("purchase", "lastPurchaseTime", "" + time);
	}

	/** Keeps an order sent to the store until the store confirms or cancels it. */
	public void markOrderedEdition(OrderedPurchase op) {
		ContentValues cv = new ContentValues();
		cv.put("name", op.name);
		cv.put("date", op.date);
		cv.put("itemID", op.itemID);
		cv.put("sku", op.sku);
		cv.put("type", op.type);
		cv.put("duration", op.duration);
		db().insert("PURCHASES2", null, cv);
	}

	/** The latest order of that SKU, or null. */
	public OrderedPurchase getOrderedEditions(String sku) {
		Cursor c = db().rawQuery("SELECT name, date, itemID, sku, type, duration FROM PURCHASES2 WHERE lower(sku)=lower(?) ORDER BY rowid DESC", new String[]{"" + sku});
		try {
			if (!c.moveToFirst())
				return null;
			OrderedPurchase op = new OrderedPurchase();
			op.name = c.getString(0);
			op.date = c.getString(1);
			op.itemID = c.getString(2);
			op.sku = c.getString(3);
			op.type = c.getInt(4);
			op.duration = c.getInt(5);
			return op;
		} finally {
			c.close();
		}
	}

	public void deleteOrderedEdition(OrderedPurchase op) {
		db().delete("PURCHASES2", "name=? AND date=? AND lower(sku)=lower(?)", new String[]{"" + op.name, "" + op.date, "" + op.sku});
	}

	/** Drops the order placed last (the store cancelled or failed it). */
	public void deleteLastOrderedEdition() {
		db().delete("PURCHASES2", "rowid=(SELECT MAX(rowid) FROM PURCHASES2)", null);
	}

	private String getData(String key, String subkey) {
		Cursor c = db().rawQuery("SELECT data FROM DATA WHERE key=? AND subkey=? AND subkey2=''", new String[]{key, subkey});
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private void putData(String key, String subkey, String value) {
		ContentValues cv = new ContentValues();
		cv.put("key", key);
		cv.put("subkey", subkey);
		cv.put("subkey2", "");
		cv.put("data", value);
		db().insertWithOnConflict("DATA", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	private static float parseFloat(String s) {
		try {
			return s == null ? 0 : Float.parseFloat(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
