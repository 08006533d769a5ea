/*
 * Models an e-paper catalogue as a tree: a title holds publication dates, each date holds
 * editions, each edition holds pages, and each page holds layout boxes that carry media nodes.
 * Static parsers append query parameters taken from the app config, fetch XML through DataSource
 * and fill dates. Instance methods then load editions, page lists and box layouts on demand,
 * setting loadedFirstEdition and loadedAllEditions so later passes skip finished dates. The inner
 * classes are non-static, so a page reaches its edition, date and title through getOwner. Editions
 * also place media icons over a PDF page view and open a box's media when an icon is tapped.
 */
package inews.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;
import android.view.View;

import com.artifex.mupdf.ImageViewWithPosition;
import com.artifex.mupdf.ImageWithOverlays;
import com.artifex.mupdf.MuPDFPageView;

import cz.galrirex.inewshd.Constants;
import cz.galrirex.inewshd.DataSource;
import cz.galrirex.inewshd.DownloadWorker;
import cz.galrirex.inewshd.MainActivity;

import de.zalrevex.inews.util.CommonUtils;
import de.zalrevex.inews.util.GlobalPurchaseUtil;
import de.zalrevex.inews.util.LogUtils;
import de.zalrevex.inews.util.NetUtil;

import inews.XmlUtils;

import java.io.FileInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@SuppressWarnings("squid:S1067") public class PDFTitle {

	public String name;
	public String title;
	public String id;
	public String href;
	public ArrayList<PublicationDate> publDates = new ArrayList<>();
	/**
	 * Caps how many dates parse and hasFirstEdsParsed walk. It starts at 999;
	 * parsePublicationDates and parsePublicationDatesNew overwrite it with the number of dates
	 * they found.
	 */
	public int numberOfPublDates = 999;
	
	/**
	 * Each constant's name() or toString() is used as the literal XML tag or attribute name, so
	 * spelling and case must match the feed exactly: Title and title, Page and page, and Pages and
	 * pages are separate constants for separate formats.
	 */
	private static enum N {
		  id
		, name
		, title
		, href
		, PublicationDate
		, Edition
		, Page
		, index
		, modified
		, preview
		, previewMedium
		, previewSmall
		, relBsnr
		, url
		, Title
		, page
		,section
		,pageType
		,panoSnr
		,newsstandeditions
		,newsstandedition
		,tenant
		,publicationDay
		,date
		,edition
		,pages
		,Pages
		, uuid
		, Box
		, Boxes
	}

	/**
	 * Used by the newer parsers, which set id, name and title themselves from a single title id.
	 */
	public PDFTitle() {};
	
	/**
	 * Reads the four attributes of a Title element in the older format. A DOM attribute that is
	 * absent comes back as an empty string, not null.
	 */
	public PDFTitle(Element titleElement) {
		id = titleElement.getAttribute(N.id.toString());
		name = titleElement.getAttribute(N.name.toString());
		title = titleElement.getAttribute(N.title.toString());
		href = titleElement.getAttribute(N.href.toString());
	}

	/**
	 * Builds a standalone list of dates from the publicationDay children of one title element and
	 * leaves publDates untouched. Days are keyed by the first ten characters of the date
	 * attribute, so two entries for the same day merge into one PublicationDate. Only the first of
	 * them contributes editions. The result is sorted newest first.
	 */
	public ArrayList<PublicationDate> getPublicationDates(Element titleElement) {

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

		List<Element> publicationDayElementList = XmlUtils.getElementByTagName(titleElement, N.publicationDay);
		
		ArrayList<PublicationDate> dates = new ArrayList<>();
		
		for (Element publicationDayElement : publicationDayElementList) {
			// The attribute must begin with a yyyy-MM-dd day. A value shorter than ten characters
			// makes substring throw.
			String name = XmlUtils.getAttribute(publicationDayElement, N.date).substring(0, 10);
			PublicationDate publicationDate = null;
			
			for (PublicationDate publicationDateTmp : dates) {
				if (publicationDateTmp.name.equals(name)) {
					publicationDate = publicationDateTmp;
					break;
				}			
			}
			
			// A day that fails to parse is logged and dropped before it is added. This ensures
			// every date in the list is non-null for the sort below.
			if (null == publicationDate) {
				publicationDate = new PublicationDate();
				try {
					publicationDate.date = dateFormat.parse(name);
				} catch (ParseException e) {
					LogUtils.e(e);
					continue;
				}
				
				List<Element> editionElementList = XmlUtils.getElementByTagName(publicationDayElement, N.edition);
				
				for (Element editionElement : editionElementList) {
					
					// The edition is created through the date instance, so its getOwner returns
					// this date. Its href comes from the nested pages element, its id from uuid,
					// and its name from the id attribute.
					PublicationDate.PDFEdition edition = publicationDate.new PDFEdition();
	
					edition.href = XmlUtils.getAttribute(XmlUtils.getElement(editionElement, N.pages.toString()), N.href);
					edition.id		= XmlUtils.getAttribute(editionElement, N.uuid);
					edition.name		= XmlUtils.getAttribute(editionElement, N.id);
					
					edition.title		= edition.name;
					
					// This locks the same list that findEditionByID, getEditionByID and
					// fetchFromServer lock.
					synchronized (publicationDate.editions) {
						publicationDate.editions.add(edition);
					}
				}

				dates.add(publicationDate);
			}
			
			// Both name and id hold the day string, so getPublDateByID can later find the date by
			// that string.
			publicationDate.name = name;
			publicationDate.id = name;
			
		}
		
		Collections.sort(dates, new Comparator<PublicationDate>() {

			@Override
			public int compare(PublicationDate o1, PublicationDate o2) {
	            final int res = o2.date.compareTo(o1.date);  
	            return res;			}
	
		});

		return dates;
	}

	/**
	 * This is a linear search that returns the first date with an equal id, or null. A date whose
	 * id is null makes equals throw.
	 */
	public PublicationDate getPublDateByID(String id) {
		for (PublicationDate pub : publDates) {
			if (pub.id.equals(id))
				return pub;
		}
		return null;
		
	}

	/**
	 * Handles the older feed. For each Title element under the root, it builds a PDFTitle and
	 * loads that title's dates from the title's own href through parsePublicationDates.
	 */
	public static ArrayList<PDFTitle> parseTitlesAndDates(String baseUrl, DataSource dataSource) {
		
		ArrayList<PDFTitle> titles = new ArrayList<>();

		String url = baseUrl;
		
		LogUtils.i("get publication dates from server old way: " + url);

		Document xml = dataSource.retrieveXmlDocument(url, 3);

		Element root = xml.getDocumentElement();
		List<Element> entries = XmlUtils.getElementByTagName(root, N.Title);
		for (Element e : entries) {
			PDFTitle title = new PDFTitle(e);
			title.parsePublicationDates(dataSource);
			
			titles.add(title);
			
		}
		// When the response produced no titles, the URL is handed to clearCache.
		if (titles.size() == 0) {
			dataSource.clearCache(url);
		}

		return titles;
	}

	/**
	 * Handles the newer feed, where a tenant element holds title elements that each hold
	 * publicationDay entries. Only one PDFTitle is created per call, and it is appended to the
	 * caller's list. Every matching title element merges its days into that title, and the method
	 * returns the matching elements. The from and to parameters count days back from today.
	 */
	public static List<Element> parseTitlesAndDatesNew(String baseUrl, DataSource dataSource, ArrayList<PDFTitle> titles, String concreteTitles, int year, int month, int day) {
		PDFTitle currentTitle = null;
		
		String url = baseUrl;

		if (dataSource.getConfig().epaperArchiveActive) {

			// cStart is created first, so c ends up a few milliseconds later on the requested day.
			// The loop below therefore counts whole days. A date three days back gives 3, and
			// today gives 0. Months follow Calendar and are zero-based.
			Calendar cStart = Calendar.getInstance();

			Calendar c = Calendar.getInstance();
			c.set(Calendar.MONTH, month);
			c.set(Calendar.YEAR, year);
			c.set(Calendar.DAY_OF_MONTH, day);

			int endOfDay=0;
			int startOfDay=0;

			// count the days from the requested date up to today
			while (c.before(cStart)) {
				c.add(Calendar.DAY_OF_MONTH, 1);
				endOfDay++;
			}
			// An offset of 0 means the requested day is today. In that case the configured
			// startDay is used as the first offset instead.
			startOfDay = endOfDay;
			if(endOfDay == 0){
				startOfDay = dataSource.getConfig().startDay;
			}

			// The range spans the larger of the two configured counts. With startOfDay 3, publ 5
			// and eArch 2, endDay is 3+5-1 = 7, and the query asks for from=3&to=7. When the two
			// counts are equal, eArch is used, which gives the same result.
			int publ=dataSource.getConfig().pdfTitlesPublicationCount;
			int eArch=dataSource.getConfig().publicationCount;
			int endDay=0;
			if(publ > eArch){
				endDay=startOfDay+publ-1;
			}else{
				endDay=startOfDay+eArch-1;
			}

			// When the config lists several titles separated by commas, no title parameter is
			// sent. Otherwise title= is added. In both cases '?' or '&' is chosen by whether the
			// URL already has a query.
			if(dataSource.getConfig().pdfTitlesObject.contains(",")){
				url += (url.indexOf('?') < 0)?"?from="+startOfDay+"&to="+endDay:"&from="+startOfDay+"&to="+endDay;
			}else{
				url += (url.indexOf('?') < 0)?"?title="+dataSource.getConfig().pdfTitlesObject.replaceAll(",","&title=")+"&from="+startOfDay+"&to="+endDay:"&title="+dataSource.getConfig().pdfTitlesObject.replaceAll(",","&title=")+"&from="+startOfDay+"&to="+endDay;

			}

		}else if (dataSource.getConfig().pdfTitlesPublicationCount >= 0) {
			if (dataSource.getConfig().pdfTitlesObject.contains(",")) {
				url += (url.indexOf('?') < 0) ? "?from=" + dataSource.getConfig().startDay + "&to=" + dataSource.getConfig().pdfTitlesPublicationCount : "&from=" + dataSource.getConfig().startDay + "&to=" + dataSource.getConfig().pdfTitlesPublicationCount;
			} else {
				url += (url.indexOf('?') < 0) ? "?title=" + dataSource.getConfig().pdfTitlesObject.replaceAll(",", "&title=") + "&from=" + dataSource.getConfig().startDay + "&to=" + dataSource.getConfig().pdfTitlesPublicationCount : "&title=" + dataSource.getConfig().pdfTitlesObject.replaceAll(",", "&title=") + "&from=" + dataSource.getConfig().startDay + "&to=" + dataSource.getConfig().pdfTitlesPublicationCount;
			}
		} else if (dataSource.getConfig().publicationCount > 0) {
			url += (url.indexOf('?') < 0)?"?count="+dataSource.getConfig().publicationCount:"&count="+dataSource.getConfig().publicationCount;
		}
		
		LogUtils.i("get publication dates from server test : pdfTitlesPublicationCount: " + dataSource.getConfig().pdfTitlesPublicationCount + " publicationCount: " + dataSource.getConfig().publicationCount);
		LogUtils.i("get publication dates from server : " + url);
		Log.d("PDFTitle", "parseTitlesAndDatesNew() get publication dates from server url: "+ url);
		List<Element> entries = null;
		String backupURL = "";

		// A null document or a missing tenant surfaces here as a NullPointerException. The catch
		// below retries with the backup URL.
		try {
			Log.d("PDFTitle", "parseTitlesAndDatesNew() xml url: "+ url);
			Document xml = dataSource.retrieveXmlDocument(url);
			Element root = xml.getDocumentElement();
			Element tenant = XmlUtils.getElement(root, N.tenant.toString());
			entries = XmlUtils.getElementByTagName(tenant, N.title);

		} catch (NullPointerException e1) {

			try {

				// The backup URL is built from baseUrl with the configured titles as title
				// parameters and no from/to range.
				if (baseUrl.contains("http")) {
					backupURL = baseUrl + ((baseUrl.indexOf('?') < 0)?"?title=" + dataSource.getConfig().pdfTitlesObject.replaceAll(",", "?title="):"&title=" + dataSource.getConfig().pdfTitlesObject.replaceAll(",", "&title="));
				} else {
					backupURL = baseUrl  + ((baseUrl.indexOf('?') < 0)?"?title=" + dataSource.getConfig().pdfTitlesObject.replaceAll(",", "?title="):"&title=" + dataSource.getConfig().pdfTitlesObject.replaceAll(",", "&title="));
				}

				Log.d("PDFTitle", "parseTitlesAndDatesNew() backupURL url: "+ backupURL);

				// The backup is only requested when its URL contains "http". If that fetch also
				// yields no document, entries stays null and no titles are added.
				if (backupURL.contains("http")) {
					Document xml = dataSource.retrieveXmlDocument(backupURL);
					if (xml != null) {
						Element root = xml.getDocumentElement();
						Element tenant = XmlUtils.getElement(root, N.tenant.toString());
						entries = XmlUtils.getElementByTagName(tenant, N.title);
						LogUtils.i("get publication dates from server backup: " + backupURL);
					}
				}

			} catch (NullPointerException ne) {
				ne.printStackTrace();
			}

		}
		
		// Wrapping the list in commas lets indexOf match whole ids only. For example, "A,B"
		// becomes ",A,B,": id B matches ",B,", while id AB finds no ",AB,".
		if (CommonUtils.notEmpty(concreteTitles)) {
			concreteTitles = "," + concreteTitles + ",";
		}
		
		List<Element> resultTitles = new ArrayList<>();
		
		if (null != entries) {
			for (Element e : entries) {
				String elementTitleId = e.getAttribute(N.id.toString());
				
				if (CommonUtils.notEmpty(concreteTitles) && (concreteTitles.indexOf("," + elementTitleId + ",") < 0)) {
					continue;
				}

				String titleId = e.getAttribute(N.id.toString());
				
				// The first element that passes the filter creates the shared title. Later
				// elements reuse it instead of creating their own PDFTitle.
				if (null == currentTitle) {
					currentTitle = new PDFTitle();

					currentTitle.id = titleId;
					currentTitle.name = titleId;
					currentTitle.title = titleId;
					titles.add(currentTitle);
				}

				// In the wrapped list the first listed id starts at index 1. This branch therefore
				// relabels the shared title with the element's id when that id is listed first.
				// For ",X,Y," the index is 1 for X and 3 for Y.
				if (CommonUtils.notEmpty(concreteTitles) && (concreteTitles.indexOf(titleId) < 2) ) {
					currentTitle.id = titleId;
					currentTitle.name = titleId;
					currentTitle.title = titleId;
					currentTitle.href = "";
				

				}
				
				// The element's days are merged into currentTitle.publDates. The element is also
				// kept so that parseEditionsNew can read its editions once every day is known.
				currentTitle.parsePublicationDatesNew(e, dataSource);
				resultTitles.add(e);
			}

			if (null != currentTitle) {
				currentTitle.parseEditionsNew(dataSource, resultTitles, false);
			}
		}

		// titles is the caller's list, so earlier contents also count toward this check.
		if (titles.size() == 0) {
			dataSource.clearCache(url);
		}

		return resultTitles;
	}
	
	/**
	 * Fills editions for dates that already exist in publDates, reading them from the given title
	 * elements. An edition is kept only when its name equals the name of one of the configured
	 * editions. Dates that end up with no editions are removed at the end. Afterwards,
	 * loadedAllEditions mirrors loadedFirstEdition for every date.
	 */
	public void parseEditionsNew(DataSource dataSource, List<Element> titles, boolean all) {
		 ArrayList<PublicationDate> toRemove = new ArrayList<>();

		for (Element entryTitle : titles) {
			List<Element> publicationDayList = XmlUtils.getElementByTagName(entryTitle, N.publicationDay);
			String titleId = entryTitle.getAttribute("id");

			
			// Dates are sorted newest first. The comparator needs a non-null date, which
			// parsePublicationDatesNew ensures for every date it adds.
			Collections.sort(publDates, new Comparator<PublicationDate>() {

				@Override
				public int compare(PublicationDate o1, PublicationDate o2) {
					    final int res = o2.date.compareTo(o1.date);
						return res;
				}

			});

			for (Element publicationDayElement : publicationDayList) {
				String name = XmlUtils.getAttribute(publicationDayElement, N.date).substring(0, 10);
				// Days that are not in publDates are ignored, for example those skipped by the
				// offset check in parsePublicationDatesNew.
				PublicationDate publicationDate = getPublDateByID(name);
				
				if (null==publicationDate) {
					continue;
				}
				  
				List<Element> editionElementList = XmlUtils.getElementByTagName(publicationDayElement, N.edition);
				
				// A day without edition elements is queued for removal. The queue is re-checked at
				// the end because another title element may still add editions to the same date.
				if (editionElementList.isEmpty() ) {
					toRemove.add(publicationDate);
					try {
						Log.d("PDFTitle", "parseEditionsNew() publicationDateID: "+ name + " continue editionElementList.isEmpty(): " + editionElementList.isEmpty());
					} catch (Exception e) {
						Log.d("PDFTitle", "error printing debug info");
					}

					continue; 
				}

				// A date already marked complete is loaded again when the owning title's title
				// differs from this element's id.
				if (publicationDate.loadedAllEditions && !publicationDate.getOwner().title.equals(titleId)) {
					publicationDate.loadedAllEditions = false;	
				}
					
				
				if (publicationDate.loadedAllEditions){
					try {
						Log.d("PDFTitle", "parseEditionsNew()  publicationDateID: "+ name + " continue publicationDate.loadedAllEditions: " + publicationDate.loadedAllEditions);
					} catch (Exception e) {
						Log.d("PDFTitle", "error printing debug info");
					}

					continue; //skip, if already loaded
				}
					
				
				for (Element editionElement : editionElementList) {
				  
					PublicationDate.PDFEdition edition = publicationDate.new PDFEdition();
		  
					edition.href = XmlUtils.getAttribute(XmlUtils.getElement(editionElement, N.pages.toString()), N.href);
					edition.id		= XmlUtils.getAttribute(editionElement, N.uuid);
					edition.name		= XmlUtils.getAttribute(editionElement, N.id);
					boolean valid = false;
					
					// The loop does not break on a match. It only records whether any configured
					// edition has this name.
					for (AppConfig.Edition e3 : dataSource.getConfig().editions) {
							if (edition.name.equals(e3.name)) {
								valid = true;
							}
					}
					
					if (!valid) continue;
					
					// When the uuid comes back null, the id falls back to the day string, an
					// underscore and the edition name.
					if (edition.id==null) {
						edition.id = name + "_" + edition.name;
					}
					
					edition.title		= edition.name;
					
					// Preview URLs come from the preview child if there is one. Otherwise both
					// previews take the configured default.
					Element previewNode = XmlUtils.getElement(editionElement, N.preview.name());

					if (previewNode!=null) {
						edition.previewSmall		= XmlUtils.getAttribute(previewNode, N.previewSmall);
						edition.previewMedium	= XmlUtils.getAttribute(previewNode, N.previewMedium);
					}
					else {
						edition.previewSmall = dataSource.getConfig().editionPreviewDefault;
						edition.previewMedium = edition.previewSmall;
					}
					
					// No pages are read in this pass, so a new edition has an empty pages list and
					// its href goes to clearCache. setPreviews then keeps the preview set above
					// unless that preview is empty.
					if (edition.pages.size() == 0) {
						dataSource.clearCache(edition.href);
					}
					edition.setIndexes();
					edition.setPreviews();
		
					synchronized (publicationDate.editions) {
						publicationDate.editions.add(edition);
					}
					
				}
				
				
				if (publicationDate.editions.size() > 0) {
					publicationDate.loadedFirstEdition = true;
					
				} else {
					toRemove.add(publicationDate);
				}
				

			}

		}
		
		// A queued date is removed only if it still has no editions, because a later title element
		// may have filled it.
		for (PublicationDate p1 : toRemove) {
			if (p1.editions.size()==0) {
				publDates.remove(p1);
			}
		}

		for (PublicationDate p1 : publDates) {
			p1.loadedAllEditions = p1.loadedFirstEdition;
		}

		
	}

	/**
	 * Fetches a single day, given as a day offset used as both from and to, and returns the dates
	 * built by getPublicationDates. The titles list is local, so no PDFTitle outlives the call.
	 * The configured title string is sent unchanged, commas included. A NullPointerException from
	 * a missing document or tenant is logged, and whatever was collected so far is returned.
	 */
	public static ArrayList<PublicationDate> parseTitlesOfDay(String baseUrl, DataSource dataSource, String concreteTitles, int day) {
		PDFTitle currentTitle = null;
		
		ArrayList<PublicationDate> resultDates = new ArrayList<>();
		ArrayList<PDFTitle> titles = new ArrayList<>();		

		String url = baseUrl;

		Log.d("PDFTitle", "parseTitlesOfDay(" +baseUrl + "," + dataSource + "," + concreteTitles + "," + day + ")");

		LogUtils.i("Get title of day:  at: " + url);
		// The day range is only used when pdfTitlesPublicationCount is 0 or more. Otherwise a
		// positive publicationCount is sent as count=, and day is ignored.
		if (dataSource.getConfig().pdfTitlesPublicationCount >= 0) {
			url += (url.indexOf('?') < 0)?"?title="+dataSource.getConfig().pdfTitlesObject+"&from="+day+"&to="+day:"&title="+dataSource.getConfig().pdfTitlesObject+"&from="+day+"&to="+day;
			LogUtils.i("Get title of day: "  + day + " for title: " + dataSource.getConfig().pdfTitlesObject + " at: " + url);

		} else if (dataSource.getConfig().publicationCount > 0) {
			url += (url.indexOf('?') < 0)?"?count="+dataSource.getConfig().publicationCount:"&count="+dataSource.getConfig().publicationCount;
			LogUtils.i("Get title of month: "  + day + " for title: " + dataSource.getConfig().pdfTitlesObject + " at: " + url);
		}

		try {
			Log.d("PDFTitle", "parseTitlesOfDay() xmlurl url: "+ url);
			Document xml = dataSource.retrieveXmlDocument(url);
			Element root = xml.getDocumentElement();
			Element tenant = XmlUtils.getElement(root, N.tenant.toString());
			List<Element> entries = XmlUtils.getElementByTagName(tenant, N.title);
			
			// Ids are wrapped in commas here in the same way as in parseTitlesAndDatesNew.
			if (CommonUtils.notEmpty(concreteTitles)) {
				concreteTitles = "," + concreteTitles + ",";
			}
				for (Element e : entries) {
					String elementTitleId = e.getAttribute(N.id.toString());


					if (CommonUtils.notEmpty(concreteTitles) && (concreteTitles.indexOf("," + elementTitleId + ",") < 0)) {
						continue;
					}

					String titleId = e.getAttribute(N.id.toString());

					if (null == currentTitle) {
						currentTitle = new PDFTitle();
						currentTitle.id = titleId;
						currentTitle.name = titleId;
						currentTitle.title = titleId;
						titles.add(currentTitle);
					}

					if (CommonUtils.notEmpty(concreteTitles) && (concreteTitles.indexOf(titleId) < 2) ) {
						currentTitle.id = titleId;
						currentTitle.name = titleId;
						currentTitle.title = titleId;
						currentTitle.href = "";


					}
					resultDates.addAll(currentTitle.getPublicationDates(e));

				}
				if (titles.size() == 0) {
					dataSource.clearCache(url);
				}
		} catch (NullPointerException ne) {
			LogUtils.e(ne);
		}


		return resultDates;

	}

	/**
	 * Fetches every date of one month and returns them without storing them on a title. The
	 * archive branch expresses the month as day offsets counted back from today. The other
	 * branches fall back to the configured counts. A missing tenant returns an empty list early,
	 * and a NullPointerException is logged and ends the call with the dates gathered so far.
	 */
	public static ArrayList<PublicationDate> parseTitlesOfMonth(String baseUrl, DataSource dataSource, String concreteTitles, int year, int month) {
		PDFTitle currentTitle = null;
		
		ArrayList<PublicationDate> resultDates = new ArrayList<>();
		ArrayList<PDFTitle> titles = new ArrayList<>();

		String url = baseUrl;
		int from = 0;
		int to = 0;

		LogUtils.i("Get title of month:  at: " + url);
		Log.d("PDFTitle", "parseTitlesOfMonth() url: "+ url);
		if (dataSource.getConfig().epaperArchiveActive) {

			Calendar cStart = Calendar.getInstance();

			Calendar c = Calendar.getInstance();
			c.set(Calendar.MONTH, month);
			c.set(Calendar.YEAR, year);
			c.set(Calendar.DATE, 1);

			// The number of days in the month is taken while c is still on the first of that
			// month, before the loop moves c forward.
			int daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
			int endOfMonth=0;
			int startOfMonth=0;

			// count the days from the first of the month up to today
			while (c.before(cStart)) {
				c.add(Calendar.DAY_OF_MONTH, 1);
				endOfMonth++;
			}
			// If the first of a 30-day month was 40 days ago, the loop yields endOfMonth 40 and
			// startOfMonth 10, so the query asks for from=10&to=40. For the current month the
			// start can be negative. For example, a first five days ago in a 31-day month gives
			// from=-26&to=5.
			startOfMonth = endOfMonth-daysInMonth;

			if(dataSource.getConfig().pdfTitlesObject.contains(",")){
			url += (url.indexOf('?') < 0)?"?from="+startOfMonth+"&to="+endOfMonth:"&from="+startOfMonth+"&to="+endOfMonth;
			}else{

				url += (url.indexOf('?') < 0)?"?title="+dataSource.getConfig().pdfTitlesObject.replaceAll(",","?title=")+"&from="+startOfMonth+"&to="+endOfMonth:"&title="+dataSource.getConfig().pdfTitlesObject.replaceAll(",","&title=")+"&from="+startOfMonth+"&to="+endOfMonth;
			}

			from=startOfMonth;
			to=endOfMonth;
			LogUtils.i("Get title of month: " + month+"."+year + " range: " + from +"-"+to+ " for title: " + dataSource.getConfig().pdfTitlesObject + " at: " + url);

		} else if (dataSource.getConfig().pdfTitlesPublicationCount >= 0) {
			// As in the archive branch, several comma-separated titles send no title parameter.
			// Here the range always starts at offset 0.
			if(dataSource.getConfig().pdfTitlesObject.contains(",")) {
				url += (url.indexOf('?') < 0) ? "?from=0&to=" + dataSource.getConfig().pdfTitlesPublicationCount : "&from=0&to=" + dataSource.getConfig().pdfTitlesPublicationCount;
			}else{
				url += (url.indexOf('?') < 0) ? "?title="+dataSource.getConfig().pdfTitlesObject.replaceAll(",","?title=") + "&from=0&to=" + dataSource.getConfig().pdfTitlesPublicationCount : "&title="+dataSource.getConfig().pdfTitlesObject.replaceAll(",","&title=") + "&from=0&to=" + dataSource.getConfig().pdfTitlesPublicationCount;
			}
			LogUtils.i("Get title of month: "  + month+"."+year + " for title: " + dataSource.getConfig().pdfTitlesObject + " at: " + url);

		} else if (dataSource.getConfig().publicationCount > 0) {
			url += (url.indexOf('?') < 0)?"?count="+dataSource.getConfig().publicationCount:"&count="+dataSource.getConfig().publicationCount;
			LogUtils.i("Get title of month: "  + month+"."+year + " for title: " + dataSource.getConfig().pdfTitlesObject + " at: " + url);
		}

		try {
			Log.d("PDFTitle", "parseTitlesOfMonth() xmlurl url: "+ url);
			Document xml = dataSource.retrieveXmlDocument(url);
			Element root = xml.getDocumentElement();
			Element tenant = XmlUtils.getElement(root, N.tenant.toString());
			// A response without a tenant element returns the empty list before the title filter
			// is built.
			if (tenant == null) {
				return resultDates;
			}
			List<Element> entries = XmlUtils.getElementByTagName(tenant, N.title);
			
			if (CommonUtils.notEmpty(concreteTitles)) {
				concreteTitles = "," + concreteTitles + ",";
			}
				for (Element e : entries) {
					String elementTitleId = e.getAttribute(N.id.toString());


					if (CommonUtils.notEmpty(concreteTitles) && (concreteTitles.indexOf("," + elementTitleId + ",") < 0)) {
						continue;
					}

					String titleId = e.getAttribute(N.id.toString());
					
					if (null == currentTitle) {
						currentTitle = new PDFTitle();
						currentTitle.id = titleId;
						currentTitle.name = titleId;
						currentTitle.title = titleId;
						titles.add(currentTitle);
					}

					if (CommonUtils.notEmpty(concreteTitles) && (concreteTitles.indexOf(titleId) < 2) ) {
						currentTitle.id = titleId;
						currentTitle.name = titleId;
						currentTitle.title = titleId;
						currentTitle.href = "";


					}
					resultDates.addAll(currentTitle.getPublicationDates(e));

				}
				if (titles.size() == 0) {
					dataSource.clearCache(url);
				}
		} catch (NullPointerException ne) {
			LogUtils.e(ne);
		}


		return resultDates;

	}

	/**
	 * Older-format loader for this title's dates and editions. It merges the date list from href
	 * into publDates and sorts it newest first. It then loads editions for dates that do not yet
	 * have a first edition. With firstOnly it stops after the first such date. Otherwise it loads
	 * up to numberOfPublDates + 1 dates.
	 */
	public void parse(DataSource dataSource, boolean firstOnly) {

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		
		String url = href;
		
		if (dataSource.getConfig().publicationCount > 0) {
			url += (url.indexOf('?') < 0)?"?count="+dataSource.getConfig().publicationCount:"&count="+dataSource.getConfig().publicationCount;
		}

		Log.d("PDFTitle", "parse() xml url myhref: "+ url);
		Document xml = dataSource.retrieveXmlDocument(url, 3);
		
		Element root = xml.getDocumentElement();
		List<Element> entries = XmlUtils.getElementByTagName(root, N.PublicationDate);
	
		for (Element e : entries) {
			PublicationDate publicationDate = new PublicationDate();
			publicationDate.name		= XmlUtils.getAttribute(e, N.name);
			publicationDate.href		= XmlUtils.getAttribute(e, N.href);
			publicationDate.id		= XmlUtils.getAttribute(e, N.id);
	
			// An existing date that already has editions is kept when it satisfies the request:
			// either its first edition is loaded and only the first was asked for, or all its
			// editions are loaded. Any other existing date is replaced by the fresh entry.
			PublicationDate publicationDateOld = getPublDateByID(publicationDate.id);
			
			if (publicationDateOld!=null && publicationDateOld.editions!=null && publicationDateOld.editions.size()>0) {
				if (	( publicationDateOld.loadedFirstEdition && firstOnly)
					||	publicationDateOld.loadedAllEditions) {
					continue;
				}
			}
	
			publDates.remove(publicationDateOld);
			
			try {
				publicationDate.date = dateFormat.parse(publicationDate.name);
			} catch (ParseException ex) {
			}
			
			publDates.add(publicationDate);
		}

		// With no dates at all, href goes to clearCache and no editions are fetched.
		if (publDates.size() == 0) {
			dataSource.clearCache(href);
			return;
		}

		Collections.sort(publDates, new Comparator<PublicationDate>() {
			@Override
			public int compare(PublicationDate o1, PublicationDate o2) {
				return o2.date.compareTo(o1.date);
			}
		});

		ArrayList<PublicationDate> toRemove = new ArrayList<>();
		GlobalPurchaseUtil.NewsstandConfig newsstandConfig = GlobalPurchaseUtil.getNewsstandConfig(dataSource.getUsedContext());
		int loadedCount = 0;

		// After sorting, index 0 is the newest date. Several rules below treat that date
		// differently.
		for (int i = 0; i < publDates.size(); i++) {
			PublicationDate publicationDate = publDates.get(i);

			if (publicationDate.loadedFirstEdition) {
				continue;
			}

			Log.d("PDFTitle", "parse() xml url myhref: "+ publicationDate.href);

			Document xml2 = dataSource.retrieveXmlDocument(publicationDate.href, 3);
			if (xml2 == null) {
				continue;
			}

			List<Element> editionElementList = XmlUtils.getElementByTagName(xml2.getDocumentElement(), N.Edition);

			// A date whose edition list is empty is removed after the loop.
			if (editionElementList.isEmpty()) {
				toRemove.add(publicationDate);
				continue;
			}

			// when the preferred edition is present, older dates only keep that edition
			boolean hasPreferedEdition = false;
			for (Element editionElement : editionElementList) {
				if (XmlUtils.getAttribute(editionElement, N.name).equals(newsstandConfig.preferedEditionId)) {
					hasPreferedEdition = true;
				}
			}

			for (Element editionElement : editionElementList) {
				PublicationDate.PDFEdition edition = publicationDate.new PDFEdition();
				edition.name		= XmlUtils.getAttribute(editionElement, N.name);

				// Editions with that exact literal name are always skipped. If the preferred
				// edition exists for an older date, only the preferred one is kept. For example,
				// with preferred P, a date at i=1 offering P and Q keeps only P, while the date at
				// i=0 keeps both.
				if (edition.name.equals("xxxxxxxx180")
						|| (hasPreferedEdition && i > 0 && !edition.name.equals(newsstandConfig.preferedEditionId))) {
					continue;
				}

				edition.href		= XmlUtils.getAttribute(editionElement, N.href);
				edition.id		= XmlUtils.getAttribute(editionElement, N.id);
				edition.title		= XmlUtils.getAttribute(editionElement, N.title);

				Element previewNode = XmlUtils.getElement(editionElement, N.preview.name());

				// An edition with a preview child is added straight away, without fetching its
				// pages and without this lock. Such editions do not trigger the firstOnly break
				// further down.
				if (previewNode!=null) {
					edition.previewSmall		= XmlUtils.getAttribute(previewNode, N.previewSmall);
					edition.previewMedium	= XmlUtils.getAttribute(previewNode, N.previewMedium);
					publicationDate.editions.add(edition);
					continue;
				}

				Document xml3 = dataSource.retrieveXmlDocument(edition.href, 3);
				if (xml3 == null) {
					continue;
				}

				List<Element> pageElementList = XmlUtils.getElementByTagName(xml3.getDocumentElement(), N.Page);
				for (Element p : pageElementList) {
					PublicationDate.PDFEdition.PDFPage page = edition.new PDFPage();

					page.hrefEmpty			= XmlUtils.getAttribute(p, N.href);
					page.id					= XmlUtils.getAttribute(p, N.id);
					page.index				= XmlUtils.getAttributeInt(p, N.page);
					page.modified			= XmlUtils.getAttribute(p, N.modified);
					page.name				= XmlUtils.getAttribute(p, N.name);
					page.previewMedium		= XmlUtils.getAttribute(p, N.previewMedium);
					page.previewSmall		= XmlUtils.getAttribute(p, N.previewSmall);
					page.relBsnr			= XmlUtils.getAttribute(p, N.relBsnr);
					page.url				= XmlUtils.getAttribute(p, N.url);
					// pageType and panoSnr are read from the edition element rather than the page
					// element, so every page of the edition shares them.
					page.pageType			= XmlUtils.getAttribute(editionElement, N.pageType);
					page.panoSnr			= XmlUtils.getAttributeInt(editionElement, N.panoSnr);

					edition.pages.add(page);
				}

				if (edition.pages.size() == 0) {
					dataSource.clearCache(edition.href);
				}
				edition.setIndexes();
				edition.setPreviews();

				synchronized (publicationDate.editions) {
					publicationDate.editions.add(edition);
				}

				// For dates after the newest one, firstOnly stops after the first edition whose
				// pages were fetched. The newest date always loads all its editions.
				if (i > 0 && firstOnly) {
					break;
				}
			}

			if (publicationDate.editions.size() > 0) {
				publicationDate.loadedFirstEdition = true;
				// The date is marked fully loaded unless it is an older date fetched with
				// firstOnly. At i=0 it counts as complete even when firstOnly is set.
				publicationDate.loadedAllEditions = !(i != 0 && firstOnly);
			}

			// Only dates that were actually processed are counted. With numberOfPublDates 3, the
			// loop breaks after the fourth such date.
			loadedCount++;
			if (firstOnly || loadedCount > numberOfPublDates) {
				break;
			}
		}

		publDates.removeAll(toRemove);
	}

	/**
	 * Checks the first numberOfPublDates + 1 dates in list order and returns false at the first
	 * one without a loaded first edition. An empty list returns true. Any exception thrown while
	 * iterating is swallowed and also leads to true.
	 */
	public boolean hasFirstEdsParsed() {
		try {
			int count = 0;
			for (PublicationDate publicationDate : publDates) {
				if (!publicationDate.loadedFirstEdition) {
					return false;
				}
				count++;
				if (count > numberOfPublDates) {
					break;
				}
			}
		} catch (Exception ignored) { }
		return true;
	}

	/**
	 * Loads the pages of one edition from the newer format and adds them to edition.pages. Pages
	 * whose pageType is PR or HR are skipped. Box layouts are read inline, and boxes from a
	 * successful parse are saved through savePageBoxes. edition.href itself is rewritten with the
	 * extra parameters, so a second call applies them again to the extended URL.
	 */
	public void loadEditionPages(DataSource dataSource, PublicationDate.PDFEdition edition) {
		edition.href = NetUtil.addParameterToUrl(edition.href, "guest", "true", true);

		if (dataSource.getConfig().epaperStatistics) {
			// When statistics are enabled, the values stored under appID and uuid2 in the app's
			// private preferences are added as uuid1 and uuid2.
			edition.href = NetUtil.addParameterToUrl(edition.href, "uuid1",
					dataSource.getUsedContext().getSharedPreferences("", Context.MODE_PRIVATE).getString("appID", ""), false);
			edition.href = NetUtil.addParameterToUrl(edition.href, "uuid2",
					dataSource.getUsedContext().getSharedPreferences("", Context.MODE_PRIVATE).getString("uuid2", ""), false);
		}

		Document xml = dataSource.retrieveXmlDocument(edition.href);

		if (xml == null) {
			return;
		}

		Element pagesElement = XmlUtils.getElement(xml.getDocumentElement(), N.Pages.toString());
		List<Element> pageElementList = XmlUtils.getElementByTagName(pagesElement, N.Page);

		for (Element p : pageElementList) {
			PublicationDate.PDFEdition.PDFPage page = edition.new PDFPage();
			page.pageType			= XmlUtils.getAttribute(p, N.pageType);

			if (page.pageType.equals("PR") || page.pageType.equals("HR")) {
				continue;
			}

			page.hrefEmpty			= XmlUtils.getAttribute(p, N.href);
			page.id					= XmlUtils.getAttribute(p, N.id);
			page.index				= XmlUtils.getAttributeInt(p, N.page);
			page.modified			= XmlUtils.getAttribute(p, N.modified);
			page.name				= XmlUtils.getAttribute(p, N.name);
			page.previewMedium		= XmlUtils.getAttribute(p, N.previewMedium);
			page.previewSmall		= XmlUtils.getAttribute(p, N.previewSmall);
			page.relBsnr			= XmlUtils.getAttribute(p, N.relBsnr);
			page.url				= XmlUtils.getAttribute(p, N.url);
			page.panoSnr			= XmlUtils.getAttributeInt(p, N.panoSnr);
			// A page without a section attribute gets "-".
			page.section			= XmlUtils.getAttributeOpt(p, N.section.name(), "-");

			edition.pages.add(page);

			// A newly created page has null boxes, so this block runs for every page read here.
			if (page.boxes == null || !page.boxesFetched) {
				page.boxes = new ArrayList<>();
				Element boxesElement = XmlUtils.getElement(p, N.Boxes.toString());

				if (boxesElement != null) {
					try {
						// Any exception inside box parsing is logged. The page stays in the list
						// with the boxes parsed so far, and boxesFetched stays false.
						page.pageW = XmlUtils.getAttributeInt(boxesElement, "width");
						page.pageH = XmlUtils.getAttributeInt(boxesElement, "height");

						List<Element> blist = XmlUtils.getElementByTagName(boxesElement, N.Box);
						for (Element be : blist) {
							PublicationDate.PDFEdition.PDFPage.PageBox box = page.new PageBox();
							box.uuid = be.getAttribute("uuid");
							box.type = be.getAttribute("type");
							box.x = XmlUtils.getAttributeInt(be, "x");
							box.y = XmlUtils.getAttributeInt(be, "y");
							box.w = XmlUtils.getAttributeInt(be, "width");
							box.h = XmlUtils.getAttributeInt(be, "height");

							String adUrl = be.getAttribute("url");
							// The box's url attribute is only used when the box type is listed in
							// Constants.boxTypesForAd. When the newer child-element parse finds no
							// media, the older Media-element parse is tried.
							box.parseMediaNodeNew(be, dataSource, Constants.boxTypesForAd.contains(box.type), adUrl);

							if (CommonUtils.isEmpty(box.medias)) {
								box.parseMediaNode(be, dataSource);
							}

							// For an ad-type box, the first media is marked as ad whatever type
							// was parsed. This includes the video node built by parseMediaNodeNew.
							if (!CommonUtils.isEmpty(box.medias) && Constants.boxTypesForAd.contains(box.type)) {
								box.medias.get(0).type = MediaType.ad;
							}

							page.boxes.add(box);
						}
						page.boxesFetched = true;

						if (page.isBoxesFetched() && page.boxes != null) {
							dataSource.savePageBoxes(page, true);
						}
					}
					catch (Exception e) {
						LogUtils.e(e);
					}
				}
			}

			// Indexes and previews are refreshed after every page, not once at the end.
			edition.setIndexes();
			edition.setPreviews();
		}
	}

	/**
	 * Fields are assigned in order. A missing key stops at that point, leaving that field and all
	 * later ones unchanged while earlier ones keep their new values.
	 */
	public void loadMetadata(JSONObject jo) {
		try {
			id		= jo.getString("id");
			name	= jo.getString("name");
			title	= jo.getString("title");
			href	= jo.getString("href");
		} catch (JSONException e) {
		}
	}

	/**
	 * Replaces publDates with the date list fetched from href and sorts it newest first.
	 * numberOfPublDates becomes the number of PublicationDate elements. Editions are not loaded.
	 * If the fetch returns no document, the list is left empty and nothing is cleared.
	 */
	public void parsePublicationDates(DataSource dataSource) {
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		publDates.clear();
		
		String url = href;
		
		if (dataSource.getConfig().publicationCount > 0) {
			url += (url.indexOf('?') < 0)?"?count="+dataSource.getConfig().publicationCount:"&count="+dataSource.getConfig().publicationCount;
		}
		
		LogUtils.i("get publication dates from server parsed: " + url);
		Log.d("PDFTitle", "parsePublicationDates() url: "+ url);

		Document xml = dataSource.retrieveXmlDocument(url);

		if (xml != null) {
			Element root = xml.getDocumentElement();

			List<Element> entries = XmlUtils.getElementByTagName(root, N.PublicationDate);
			numberOfPublDates = entries.size();

			for (Element e : entries) {

				PublicationDate publicationDate = new PublicationDate();
				publicationDate.name		= XmlUtils.getAttribute(e, N.name);
				publicationDate.href		= XmlUtils.getAttribute(e, N.href);
				publicationDate.id		= XmlUtils.getAttribute(e, N.id);

				try { publicationDate.date = dateFormat.parse(publicationDate.name); } catch (ParseException pe) { LogUtils.e(pe); }

				publDates.add(publicationDate);
			}

			if (publDates.size() == 0) {
				dataSource.clearCache(href);
			}

			Collections.sort(publDates, new Comparator<PublicationDate>() {
				@Override
				public int compare(PublicationDate o1, PublicationDate o2) {
					return o2.date.compareTo(o1.date);
				}
			});
		}
	}

	/**
	 * Merges the publicationDay entries of one newer-format title element into publDates, then
	 * sorts them newest first. Days already present are reused. New days are added only if they
	 * parse and lie far enough in the past, and numberOfPublDates follows the list size. A null
	 * element leaves everything unchanged.
	 */
	public void parsePublicationDatesNew(Element entryTitle, DataSource dataSource) {
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

		
		if (null != entryTitle) {
			Element root = entryTitle;

			List<Element> entries = XmlUtils.getElementByTagName(root, N.publicationDay);

			for (Element e : entries) {
				String name		= XmlUtils.getAttribute(e, N.date).substring(0, 10);

				PublicationDate publicationDate = null;

				for (PublicationDate publicationDateTmp : publDates) {
					if (publicationDateTmp.name.equals(name)) {
						publicationDate = publicationDateTmp;
						break;
					}
				}

				if (null == publicationDate) {
					publicationDate = new PublicationDate();
  
					try { publicationDate.date = dateFormat.parse(name);
						// A new day is skipped while now minus startDay days is still earlier than
						// the start of that day plus offsethours. With offsethours 6 and startDay
						// 0, a day is only added from 06:00 of that day onward, measured in the
						// default time zone used to parse it.
						float offsetDiff = dataSource.getConfig().offsethours * 60 * 60 * 1000;
						long till = System.currentTimeMillis()-((long)dataSource.getConfig().startDay)*24*60*60*1000;
						if(till < publicationDate.date.getTime() + offsetDiff){
							LogUtils.i("Date "+ name +" is outside of offsethours");
							continue;
						}

					} catch (ParseException pe) { LogUtils.e(pe); continue; }

					publDates.add(publicationDate);
					numberOfPublDates = publDates.size();
				}

				// Days already present get their name and id reassigned to the same day string.
				publicationDate.name = name;
				publicationDate.id = name;
			}

			Collections.sort(publDates, new Comparator<PublicationDate>() {

				@Override
				public int compare(PublicationDate o1, PublicationDate o2) {
					    final int res = o2.date.compareTo(o1.date);
						return res;
				}

			});
		}
	}

	/**
	 * Bound to its PDFTitle, which getOwner returns. Its editions list is the lock used whenever
	 * editions are added or searched.
	 */
	public class PublicationDate {
		public String name;
		public String href;
		public String id;
		public Date date;
		
		public boolean loadedFirstEdition;
		public boolean loadedAllEditions;
		
		public ArrayList<PDFEdition> editions = new ArrayList<PDFEdition>();
		
		/**
		 * Package-private twin of getEditionByID. An edition whose id is null makes equals throw.
		 */
		PDFEdition findEditionByID(String id) {
			synchronized (editions) {
				for (PDFEdition e : editions) {
					if (e.id.equals(id))
						return e;
				}
			}
			return null;
		}

		public PDFEdition getEditionByID(String id) {
			synchronized (editions) {
				for (PDFEdition e : editions) {
					if (e.id.equals(id))
						return e;
				}
			}
			return null;
		}
		
		public PDFTitle getOwner() {
			return PDFTitle.this;
		}	
		
		/**
		 * Title and date are not read here. parseDate can derive the date from name afterward.
		 */
		public void loadMetadata(JSONObject jo) {
			try {
				id		= jo.getString("id");
				name	= jo.getString("name");
				href	= jo.getString("href");
			} catch (JSONException e) {
			}
		}
		
		/**
		 * name must begin with yyyy-MM-dd; DateFormat.parse ignores anything after that prefix.
		 * When parsing fails, date keeps its previous value.
		 */
		public void parseDate() {
			SimpleDateFormat  dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			try {
				date = dateFormat.parse(name);
			} catch (ParseException ex) {
			}
		}

		/**
		 * Loads this date's editions from href and, unless only preview URLs are wanted, each
		 * edition's pages. firstOnly stops after the first edition that gets added and then marks
		 * the date as partly loaded. Otherwise the date is marked complete. When nothing was
		 * added, href goes to clearCached.
		 */
		public void fetchFromServer(DataSource dataSource, boolean firstOnly, boolean loadPreviewUrls) {
			// get editions for this date

			Log.d("PDFTitle", "fetchFromServer() url: "+ href);

			Document xml = dataSource.retrieveXmlDocument(href);
			if (xml == null) {
				return;
			}
			Element root = xml.getDocumentElement();
			List<Element> entries = XmlUtils.getElementByTagName(root, N.Edition);
			for (Element e : entries) {
				
				PDFEdition edition = new PDFEdition();
	
				edition.href			= XmlUtils.getAttribute(e, N.href);
				edition.id		= XmlUtils.getAttribute(e, N.id);
				edition.name		= XmlUtils.getAttribute(e, N.name);
				edition.title			= XmlUtils.getAttribute(e, N.title);
				
				Element previewNode = XmlUtils.getElement(e, N.preview.name());

				if (previewNode!=null) {
					edition.previewSmall		= XmlUtils.getAttribute(previewNode, N.previewSmall);
					edition.previewMedium	= XmlUtils.getAttribute(previewNode, N.previewMedium);

					// With loadPreviewUrls, an edition that has a preview child is skipped: its
					// pages are not fetched and it is not added.
					if (loadPreviewUrls) {
						continue;
					}
				}
					
				Document xml2 = null;
				// A failed page fetch is logged, and the edition is still added without pages.
				try {
					xml2 = dataSource.retrieveXmlDocument(edition.href);
				}
				catch (Exception ex) {
					LogUtils.e("could not load pages for edition " + edition.name + "/" + edition.getOwner().name, ex);
				}

				if (xml2!=null) {
					Element root2 = xml2.getDocumentElement();
					List<Element> entries2 = XmlUtils.getElementByTagName(root2, N.Page);

					if (entries2.size() == 0) {
						// An edition without pages hands its own href to clearCached.
						dataSource.clearCached(edition.href);
					}
					for (Element p : entries2)
					{
						// With loadPreviewUrls and no preview child, the edition takes the first
						// page's preview URLs and no pages are stored.
						if (loadPreviewUrls) {
							edition.previewMedium	= XmlUtils.getAttribute(p, N.previewMedium);
							edition.previewSmall		= XmlUtils.getAttribute(p, N.previewSmall);
							break;
						}
						
						PDFEdition.PDFPage page = edition.new PDFPage();
						
						page.hrefEmpty			= XmlUtils.getAttribute(p, N.href);
						page.id					= XmlUtils.getAttribute(p, N.id);
						page.index				= XmlUtils.getAttributeInt(p, N.page);
						page.modified			= XmlUtils.getAttribute(p, N.modified);
						page.name				= XmlUtils.getAttribute(p, N.name);
						page.previewMedium		= XmlUtils.getAttribute(p, N.previewMedium);
						page.previewSmall		= XmlUtils.getAttribute(p, N.previewSmall);
						page.relBsnr			= XmlUtils.getAttribute(p, N.relBsnr);
						page.url				= XmlUtils.getAttribute(p, N.url);
						page.section			= XmlUtils.getAttribute(p, N.section);

						// pageType and panoSnr come from the edition element, so all pages of the
						// edition share them.
						page.pageType			= XmlUtils.getAttributeOpt(e, N.pageType.toString(), "");
						
						page.panoSnr			= XmlUtils.getAttributeInt(e, N.panoSnr);
							
						edition.pages.add(page);
					}
					edition.setIndexes();
				}
				
				edition.setPreviews();

				synchronized (editions) {
					editions.add(edition);
				}
				
				if (firstOnly) break;
			}

			if (editions.size() > 0) {
				// loaded something
				if (firstOnly) {
					loadedFirstEdition = true;
					loadedAllEditions = false;
				}
				else {
					loadedFirstEdition = true;
					loadedAllEditions = true;
				}
			}
			else {
				dataSource.clearCached(href);
			}
		}

		/**
		 * One edition of a date. It holds the page list, preview URLs and download state, and it
		 * places and handles the tappable media icons drawn over a page view.
		 */
		public class PDFEdition implements IMediaBoxesClient, View.OnClickListener {
			public ArrayList<PDFPage> pages = new ArrayList<>();
			public String href;
			public String id;
			public String name;
			public String title;
			public String sourceDir;
			public boolean downloading;
			public String previewSmall;
			public String previewMedium;
			public int downloadedPages;
			public DownloadWorker downloadWorkerLink;
			public long pDownloadDate;
			public boolean fromDB;
			public long _pubdateFromDB;

			public void loadMetadata(JSONObject jo) {
				try {
					id		= jo.getString("id");
					name	= jo.getString("name");
					title	= jo.getString("title");
					href	= jo.getString("href");
				} catch (JSONException e) {
				}
			}

			/**
			 * Fills both previews from the first page only when previewSmall is empty, which
			 * overwrites previewMedium even if it was set. With no pages, the
			 * IndexOutOfBoundsException is swallowed and the previews stay unchanged.
			 */
			public void setPreviews() {
				try {
					if (CommonUtils.isEmpty(previewSmall)) {
						previewSmall = pages.get(0).previewSmall;
						previewMedium = pages.get(0).previewMedium;
					}
				} catch (Exception ignored) { }
			}

			/**
			 * index2 is the page's 1-based position in the list, independent of the page number in
			 * index. Three pages get 1, 2 and 3.
			 */
			public void setIndexes() {
				int i=1;
				for (PDFPage pg : pages) {
					pg.index2 = i++;
				}
			}


			/**
			 * This can be null when the owning date never parsed.
			 */
			public Date getPublicationDate() {
				return getOwner().date;
			}

			/**
			 * Returns null when neither the edition nor a first page has a small preview.
			 */
			public String getPreviewSmall() {
				return (previewSmall != null) ? previewSmall : (pages.size() > 0 ? pages.get(0).previewSmall : null);
			}

			public String getPreviewMedium() {
				return (previewMedium != null) ? previewMedium : (pages.size() > 0 ? pages.get(0).previewMedium : null);
			}

			public PublicationDate getOwner() {
				return PublicationDate.this;
			}

			/**
			 * Appends the pages listed at href without clearing the existing ones. boxesFetched is
			 * left false so that fetchBoxex will load each page's layout later.
			 */
			public void fetchPagesFromServer(DataSource dataSource) {

				Log.d("PDFTitle", "fetchPagesFromServer() url: "+ href);

				Document xml2 = dataSource.retrieveXmlDocument(href);
				if (xml2 == null) {
					return;
				}
				Element root2 = xml2.getDocumentElement();
				List<Element> entries2 = XmlUtils.getElementByTagName(root2, N.Page);
				
				for (Element p : entries2)
				{
					PDFPage page = new PDFPage();
					
					page.hrefEmpty				= XmlUtils.getAttribute(p, N.href);
					page.id					= XmlUtils.getAttribute(p, N.id);
					page.index				= XmlUtils.getAttributeInt(p, N.page);
					page.modified			= XmlUtils.getAttribute(p, N.modified);
					page.name				= XmlUtils.getAttribute(p, N.name);
					page.previewMedium		= XmlUtils.getAttribute(p, N.previewMedium);
					page.previewSmall		= XmlUtils.getAttribute(p, N.previewSmall);
					page.relBsnr			= XmlUtils.getAttribute(p, N.relBsnr);
					page.url				= XmlUtils.getAttribute(p, N.url);
					page.pageType			= XmlUtils.getAttribute(p, N.pageType);
					page.panoSnr			= XmlUtils.getAttributeInt(p, N.panoSnr);
					page.boxesFetched       = false;
												
					pages.add(page);
				}
				setIndexes();

				if (entries2.size() == 0) {
					dataSource.clearCached(href);
				}

				setPreviews();
			}

			/**
			 * Throws IndexOutOfBoundsException when there are no pages.
			 */
			public PDFPage getLastPage() {
				return this.pages.get(this.pages.size() - 1);
			}

			public boolean hasPreview() {
				return previewSmall != null || this.pages.size() > 0;
			}

			/**
			 * hashCode is included so that two edition objects with the same id and date can be
			 * told apart.
			 */
			@Override
			public String toString() {
				return id + " " + getOwner().name + " " + hashCode();
			}


			
			/**
			 * Places at most one icon per qualifying box of page forPage. The icon goes at the
			 * box's top-right corner in pageView pixels, is added to the view and is recorded in
			 * target. target is cleared first. Any exception is swallowed silently, and icons
			 * already added stay in place.
			 */
			@Override
			public void createAndAddEntirePageOverlays(
					int forPage,
					Context context,
					MuPDFPageView pageView,
					ArrayList<View> target,
					Point size
				) {

				try {
					int    right  = 0;
					int    bottom = 0;
					Bitmap icon   = null;

					target.clear();
					right  = pageView.getWidth();
					bottom = pageView.getHeight();

					PDFPage page = this.pages.get(forPage);

					AppConfig c = MainActivity.instance.getDataSource().getConfig();

					// The icon size limits are configured in dp and converted to pixels with the
					// screen density.
					int    MEDIA_MIN = (int)(MainActivity.MIN_MEDIAICON_W_DP * MainActivity.pixelDensity);
					int    MEDIA_MAX = (int)(MainActivity.MAX_MEDIAICON_W_DP * MainActivity.pixelDensity);

					for (PDFPage.PageBox box : page.boxes) {
						if (!box.hasMedias())
							continue;

						// A box with fewer media than mediaMinelementsCount qualifies only if it
						// holds a link, a video, or an ad whose icon config has an openMode. A box
						// of images only is dropped.
						if (box.medias.size() < c.mediaMinelementsCount) {
							boolean ok = false;
							for (MediaNode m : box.medias) {
								AppConfig.MediaIcon ad = c.getMediaIconByType(AppConfig.MediaIconType.ad);
								if (m.type == MediaType.ad && CommonUtils.notEmpty(ad.openMode)) {
									// When ad icons are hidden, the ad's URL is stored on the box
									// as url2Ad.
									if (!ad.showIcon) {
                                        box.url2Ad = m.url;
                                    }
								    ok = true;
								}
								else
								if  (   m.type == MediaType.link
										|| m.type == MediaType.video
									) {
									ok = true;
								}
								if (ok)
									break;
							}
							if (!ok)
								continue;
						}

						// Unknown media are ignored when choosing the icon. A box with nothing
						// else is skipped.
						HashSet<MediaType> types = new HashSet<>();
						for (MediaNode m : box.medias) {
							if (m.type == MediaType.unknown)
								continue;
							types.add(m.type);
						}
						if (types.isEmpty())
							continue;

						// check if many images
						if  (   types.size() == 1
								&& types.iterator().next() == MediaType.image
								&& box.medias.size() > 1
							) {
							if (box.medias.size() < c.mediaMinImageCount)
								return;

							types.clear();
							types.add(MediaType.gallery);
						}

						// A single media type picks its own icon. A mix of types uses the icon
						// configured for audio.
						if (types.size() == 1)
							icon = c.getMediaIcon(types.iterator().next());
						else
							icon = c.getMediaIcon(MediaType.audio);

						// Only the first media that is neither unknown nor a hidden ad leads to an
						// icon. The break after placing it keeps the count at one per box.
						for (MediaNode m : box.medias) {
							if (m.type == MediaType.unknown)
								continue;

							if (m.type == MediaType.ad) {
								if (!c.getMediaIconByType(AppConfig.MediaIconType.ad).showIcon)
									continue;
							}

							// boxT is the relative top edge and boxR the relative right edge. For
							// example, x 100 and w 200 on pageW 1000 give 0.3, and y 50 on pageH
							// 500 gives 0.1.
							float boxT = (float)box.y/(float)page.pageH; // value 0 -> 1
							float boxR = (float)(box.x+box.w)/(float)page.pageW; // value 0 -> 1

							// p is true when the corner is not strictly inside the page. A pageW
							// or pageH of 0 gives NaN or infinity, which also makes p true, so
							// such a box gets no icon.
							boolean p = !(boxR > 0.f) || !(boxR < 1.f) || !(boxT > 0.f) || !(boxT < 1.f);

							if (p)
								break;

							if (icon == null)
								continue;

							// The icon width is clamped between MEDIA_MIN and MEDIA_MAX. With
							// limits 40 and 80, an icon 120 wide is drawn at 80 and one 20 wide at
							// 40.
							int d = Math.min(
									Math.max(MEDIA_MIN, icon.getWidth()),
									MEDIA_MAX
								);

							// The icon's right edge ends a5 past the corner and its top starts a5
							// above it. For d 60 and a corner at (300,50), a5 is 10, x and y are
							// 250 and 40, and x2 and y2 are 310 and 100.
							int a5 = d/6;

							ImageViewWithPosition imgView = new ImageViewWithPosition(context);
							imgView.x = (int)(boxR*(float)right)-d+a5;
							imgView.y = (int)(boxT*(float)bottom)-a5;
							imgView.x2 = imgView.x+d;
							imgView.y2 = imgView.y+d;
							imgView.setImageBitmap(icon);
							imgView.setTag(box);
							imgView.setOnClickListener(this);

							// onClick uses this context.
							mContext = context;
							pageView.addView(imgView);
							target.add(imgView);

							break;
						}
					}
				}
				catch (Exception ignored) {
				}
			}

			private static final boolean DEBUG_COLOR_BOXES = false;

			/**
			 * Holds the context from the latest overlay pass. It is shared by all of this
			 * edition's icons, and onClick hands it to handleOpenMedia.
			 */
			Context mContext = null;

			/**
			 * Like createAndAddEntirePageOverlays, but only for the visible part of the page,
			 * given by left, top, right and bottom in pageView pixels. Icons go into the overlay
			 * layer, which is cleared first, and are positioned relative to that visible
			 * rectangle. The rectangle must have non-zero width and height.
			 */
			@Override
			public void layoutMediaBoxes(int forPage, int left, int top, int right, int bottom, ImageWithOverlays imagesWithOverlays, Context context, MuPDFPageView pageView) {

				int forPageSaved = imagesWithOverlays.forPage;
				imagesWithOverlays.clearLayer();

				int height = bottom - top;
				float viewWidth  = pageView.getWidth();
				float viewHeight = pageView.getHeight();

				// visible area relative to the whole page, values 0 -> 1
				float leftRel   = left/viewWidth;
				float topRel    = top/viewHeight;
				float rightRel  = right/viewWidth;
				float bottomRel = bottom/viewHeight;

				// The zoom factor scales the icon limits. With viewWidth 2000 and a visible width
				// 500, the ratio is 4, which is clamped to 2 on tablets and 1.6 on phones. Ratios
				// below 1 become 1.
				float width = right - left;
				float ratio = viewWidth/width;
				if ( ratio < 1.f ) {
					ratio = 1f;
				}
				else {
					try {
						if ( !MainActivity.PHONE_LAYOUT) {
							if ( ratio > 2.0f) {
								ratio = 2.f;
							}
						}
						else {
							ratio = ratio > 1.6f ? 1.6f : ratio;
						}
					} catch (Exception ignored) {

					}
				}
				int    MEDIA_MIN = (int)(MainActivity.MIN_MEDIAICON_W_DP * MainActivity.pixelDensity * ratio);
				int    MEDIA_MAX = (int)(MainActivity.MAX_MEDIAICON_W_DP * MainActivity.pixelDensity * ratio);

				try {

					PDFPage page = this.pages.get(forPage);

					AppConfig c = MainActivity.instance.getDataSource().getConfig();

					Bitmap icon = null;

					for (PDFPage.PageBox box : page.boxes) {
						if (!box.hasMedias())
							continue;

						// Unlike the whole-page method, an ad counts here only when ad icons are
						// shown, and url2Ad is never set.
						if (box.medias.size() < c.mediaMinelementsCount) {
							boolean ok = false;
							for (MediaNode m : box.medias) {
								if  (   m.type == MediaType.ad
									&& 	c.getMediaIconByType(AppConfig.MediaIconType.ad).showIcon
									) {
									ok = true;
								}
								else
								if  (   m.type == MediaType.link
									||  m.type == MediaType.video
								) {
									ok = true;
								}
								if (ok)
									break;
							}
							if (!ok)
								continue;
						}

						HashSet<MediaType> types = new HashSet<>();
						for (MediaNode m : box.medias) {
							if (m.type == MediaType.unknown)
								continue;
							types.add(m.type);
						}
						if (types.isEmpty())
							continue;

						// check if many images
						if  (   types.size() == 1
							&& types.iterator().next() == MediaType.image
							&& box.medias.size() > 1
						) {
							// break ends the box loop, so boxes after a small image group get no
							// icons. forPage is still recorded.
							if (box.medias.size() < c.mediaMinImageCount)
								break;

							types.clear();
							types.add(MediaType.gallery);
						}

						if (types.size() == 1)
							icon = c.getMediaIcon(types.iterator().next());
						else
							icon = c.getMediaIcon(MediaType.audio);

						// This loop does not check ads against showIcon.
						for (MediaNode m : box.medias) {
							if (m.type == MediaType.unknown)
								continue;

							float boxT = (float)box.y/(float)page.pageH; // value 0 -> 1
							float boxR = (float)(box.x+box.w)/(float)page.pageW; // value 0 -> 1

							// Only corners strictly inside the visible rectangle get an icon.
							boolean p = !(boxR > leftRel) || !(boxR < rightRel) || !(boxT > topRel) || !(boxT < bottomRel);

							if (p)
								break;

							ImageViewWithPosition imgView = new ImageViewWithPosition(context);

							if (icon == null)
								continue;

							int d = Math.min(
									Math.max(MEDIA_MIN, icon.getWidth()),
									MEDIA_MAX
								);

							// The corner is rescaled into layer pixels. With leftRel 0.25,
							// rightRel 0.75, width 500 and boxR 0.5, (0.5-0.25)*500/0.5 = 250
							// before the d and a5 shifts.
							int a5 = d/6;

                            imgView.x = (int)(( boxR-leftRel )*width/( rightRel-leftRel))-d+a5; // subtracting so the image is oriented nicely to right top at mouse pointer
                            imgView.y = (int)(( boxT-topRel  )*(float)height/( bottomRel-topRel))-a5; // adding a5 so to show up a little further up above mouse pointer

							imgView.x2 = imgView.x+d;
							imgView.y2 = imgView.y+d;
							imgView.setImageBitmap(icon);
							imgView.setTag(box);
							imgView.setOnClickListener(this);
							mContext = context;
							imagesWithOverlays.addLayerView(imgView);

							break;
						}
					}
					// Recorded only when the loop finishes without an exception.
					imagesWithOverlays.forPage = forPage;
				}
				catch(Exception ex) {
					LogUtils.e(ex);
				}
			}

			/**
			 * Both overlay methods tag each icon with its PageBox. A box without media opens
			 * nothing.
			 */
			@Override
			public void onClick(View v) {
				PDFPage.PageBox box = (PDFPage.PageBox)v.getTag();	
				if (box.hasMedias()) {
					MainActivity.handleOpenMedia(mContext, box);
				}
			}
	
	
	
			/**
			 * One page of an edition. index is the page number from the feed and index2 its list
			 * position. hrefEmpty points to the box layout, and boxes use the pageW by pageH
			 * coordinate space.
			 */
			public class PDFPage {
				public String hrefEmpty;
				public String id;
				public int index;
				public int index2;
				public String modified;
				public String name;
				public String previewMedium;
				public String previewSmall;
				public String relBsnr;
				public String url;
				public String pageType;
				public int panoSnr;
				public String section;
				
				/**
				 * Once true, both fetchBoxex variants do nothing unless boxes is null.
				 */
				public boolean boxesFetched;
				public ArrayList<PageBox> boxes;
				
				public int pageW;
				public int pageH;
				
				public int getPageW() {
					return pageW;
				}

				public int getPageH() {
					return pageH;
				}

				public boolean isBoxesFetched() {
					return boxesFetched;
				}		

				public PDFEdition getOwner() {
					return PDFEdition.this;
				}	
				
				public ArrayList<PageBox> getBoxes() {
					return boxes;
				}	
				
				/**
				 * xmlContent is opened as a file path and parsed through parseBoxes. An empty path
				 * marks the page as fetched with null boxes, so callers must handle null from
				 * getBoxes. Parse failures are logged and leave boxesFetched false.
				 */
				public void fetchBoxex(String xmlContent, IPDFDataSource dataSource) {

					if (CommonUtils.isEmpty(xmlContent)) {
                        LogUtils.i("xmlContent is empty, skipping fetchBoxes for page " + index);
                        this.boxesFetched = true; // we assume it is finished -> no further parsing
                        this.boxes = null;
                        return;
                    }

					if (boxes == null || boxesFetched == false) {
					
						try {

							Document xml = XmlUtils.parseXml(new FileInputStream(xmlContent));
							
							if (xml != null) {
								try {
									Element root = xml.getDocumentElement();
									parseBoxes(root, dataSource);
								}
								catch (Exception e) {
									LogUtils.e(e);
								}

							}
						}
						catch (Exception e) {
							LogUtils.e(e);
						}
					}
				}

				/**
				 * Reads the page size and the Box elements from root into a cleared or new list,
				 * using only the older Media-element parse. An exception is logged and keeps the
				 * boxes read so far, with boxesFetched false.
				 */
				public void parseBoxes(Element root, IPDFDataSource dataSource) {
                    if (boxes == null) {
                        boxes = new ArrayList<>();
                    }
                    else {
                        boxes.clear();
                    }

				    try
				    {

                        pageW = XmlUtils.getAttributeInt(root, "width");
                        pageH = XmlUtils.getAttributeInt(root, "height");

                        List<Element> blist = XmlUtils.getElementByTagName(root, "Box");
                        for (Element be : blist)
                        {
                            PageBox box = new PageBox();
                            box.uuid = be.getAttribute(N.uuid.toString());
                            box.type = be.getAttribute("type");
                            box.x = XmlUtils.getAttributeInt(be, "x");
                            box.y = XmlUtils.getAttributeInt(be, "y");
                            box.w = XmlUtils.getAttributeInt(be, "width");
                            box.h = XmlUtils.getAttributeInt(be,"height");


							// The box's url attribute is only logged here and is not stored.
							String url2Ad = be.getAttribute("url");
							if (null != url2Ad && url2Ad.length() > 0) {
									Log.d("XXX", "AdURL 2: " + url2Ad);
							}

                            box.parseMediaNode(be, dataSource);
                            boxes.add(box);
                        }
                        boxesFetched = true;
                    }
                    catch(Exception e)
                    {
                        LogUtils.e(e);
                    }
                }

                /**
                 * The overlay math divides by pageW and pageH, so both must be positive for boxes
                 * to count.
                 */
                public boolean hasActiveBoxes() {
				    return (boxes != null) && (boxes.size() > 0) && pageW > 0 && pageH > 0;
                }

                /**
                 * Loads the box layout from the hrefEmpty URL. An empty href marks the page as
                 * fetched with null boxes. A missing document leaves an empty list and
                 * boxesFetched false, so a later call tries again.
                 */
                public void fetchBoxex (IPDFDataSource dataSource) {

				    if (hrefEmpty == null || hrefEmpty.length() == 0) {
                        LogUtils.i("href is empty, skipping fetchBoxes for page " + index);
                        this.boxesFetched = true; // we assume it is finished -> no further parsing
                        this.boxes = null;
                        return;
                    }

					if (boxes == null || boxesFetched == false) {
						if (boxes == null)
							boxes = new ArrayList<>();
						else
							boxes.clear();

						Document xml = dataSource.retrieveXmlDocument(hrefEmpty);
						
						if (xml != null) {
							try {
								Element root = xml.getDocumentElement();
								pageW = XmlUtils.getAttributeInt(root, "width");

								// if layout is PL, the width is doubled
								String pageLayout = XmlUtils.getAttributeOpt(root, N.pageType.toString(), "");
								pageType = pageLayout;

								// With pageType PL, a width of 1200 becomes 2400, which halves
								// every relative right edge the overlay methods compute for this
								// page.
								if(pageType.equals("PL")){
									pageW = pageW * 2;
								}

								pageH = XmlUtils.getAttributeInt(root, "height");
								
								List<Element> blist = XmlUtils.getElementByTagName(root, "Box");
								for (Element be : blist) {
									PageBox box = new PageBox();
									box.uuid = be.getAttribute(N.uuid.toString());
									box.type = be.getAttribute("type");
									box.x = XmlUtils.getAttributeInt(be, "x");
									box.y = XmlUtils.getAttributeInt(be, "y");
									box.w = XmlUtils.getAttributeInt(be, "width");
									box.h = XmlUtils.getAttributeInt(be, "height");

									box.parseMediaNode(be, dataSource);
									boxes.add(box);
								}
								boxesFetched = true;
							}
							catch (Exception e) {
								LogUtils.e(e);
							}
						}
					}
				}

				/**
				 * A rectangle in page layout coordinates together with the media it opens. url2Ad
				 * is set by createAndAddEntirePageOverlays.
				 */
				public class PageBox {
					public String uuid;
					public String type;
					public int x, y, w, h;
					public ArrayList<MediaNode> medias;
					public String url2Ad;

                    /**
                     * Edges are excluded, so a point at exactly x or x+w is outside.
                     */
                    public boolean contains(int px, int py) {
                    	return (px > x && px < x+w && py > y && py < y+h);
					}

					/**
					 * For an ad box that has a URL but no child elements, the method writes that
					 * URL and type video onto the DOM element itself and parses it as a single
					 * media. Otherwise it turns Image, Video and Link children into media through
					 * parseNew and ignores other children. medias stays null if none match, which
					 * lets the caller fall back to parseMediaNode. adUrl must be non-null.
					 */
					public void parseMediaNodeNew(Element boxElement, DataSource dataSource, Boolean isAdBox, String adUrl){



						List<Element> elementChilds = XmlUtils.getChildElements(boxElement);


						if(	isAdBox && (adUrl.length() > 0) && (elementChilds.size() == 0)){

							MediaNode mediaNode = new MediaNode();

							medias = new ArrayList<>();

							boxElement.setAttribute("url", adUrl );
							boxElement.setAttribute("type", "video");

							mediaNode.parse(boxElement, dataSource);

							Log.d("XXX", "current: " +mediaNode );

							medias.add(mediaNode);
							return;
						}

						// accepts Image, Video, Link
						for (int x= 0; x < elementChilds.size(); x++) {
							if(

									(elementChilds.get(x).getNodeName().equals("Image") )
									||( elementChilds.get(x).getNodeName().equals("Video") )
									||( elementChilds.get(x).getNodeName().equals("Link") )
								)

							{
								MediaNode mediaNode = new MediaNode();
								mediaNode.parseNew(elementChilds.get(x), dataSource);

								if (medias == null)
									medias = new ArrayList<>();

								medias.add(mediaNode);
							}
						}



					}

					/**
					 * Appends to any existing medias and creates the list only when a Media
					 * element is found.
					 */
					public void parseMediaNode(Element boxElement, IPDFDataSource dataSource) {
						List<Element> entries = XmlUtils.getElementByTagName(boxElement, "Media");
						for (int x = 0; x < entries.size(); x++) {
							MediaNode mediaNode = new MediaNode();
							mediaNode.parse(entries.get(x), dataSource);

							if (medias == null)
								medias = new ArrayList<>();

							medias.add(mediaNode);
						}
					}
					
					/**
					 * medias must be non-null; check hasMedias first.
					 */
					public Collection<MediaType> getMediaTypes() {
						
						HashSet<MediaType> result = new HashSet<>();
						
						for (MediaNode e : medias) {
							result.add(e.type);
						}
						
						return result;
					}		
					
					/**
					 * Returns true as soon as a second image is seen.
					 */
					public boolean hasMediaGal() {
						if (!hasMedias()) return false; 
						
						int imgCount = 0;
						
						for (MediaNode e : medias) {
							if (e.type == MediaType.image) {
								imgCount++;
							}
								
							if (imgCount > 1) {
								return true;
							}
						}
						
						return false;
					}		
					
					public boolean hasMedias() {
						return medias!=null && medias.size() > 0;
					}		
					
					/**
					 * Replaces medias with the nodes read from an array in the format written by
					 * getMediaJSON.
					 */
					public void parseMediasJSON(String json) throws JSONException {
						medias = new ArrayList<>();
						JSONArray array = new JSONArray(json);
						
						for (int i=0;i<array.length();i++) {
							JSONObject element = array.getJSONObject(i);
							
							MediaNode node = new MediaNode();
							node.fromJson(element);
							medias.add(node);
						}
					}		
					
					public String getMediaJSON() throws JSONException {
						JSONArray array = new JSONArray();
						
						for (MediaNode n : medias) {
							array.put(n.toJson());
						}
						
						return array.toString();
					}
					
					/**
					 * The gallery node has no url, so hasContent depends only on how many images
					 * it collects.
					 */
					public MediaNode createGallery() {
						MediaNode r = new MediaNode();
						r.type = MediaType.gallery;
						r.innerImages = new ArrayList<>();
						
						for (MediaNode e : medias) {
							if (e.type == MediaType.image) {
								r.innerImages.add(e);
							}
						}						
						
						return r;
					}

                    /**
                     * Gives uuid, type and the box as "x,y,w,h", indented by two. If indenting
                     * fails, the compact form is returned.
                     */
                    @Override
                    public String toString() {
                        JSONObject jo = new JSONObject();

                        try {
                            jo.put("uuid", uuid);
                            jo.put("type", type);
                            String size = x + "," + y + "," + w + "," + h;
                            jo.put("size", size);
                        } catch (JSONException e) {
                            return jo.toString();
                        }

                        try {
                            return jo.toString(2);
                        } catch (JSONException e) {
                            return jo.toString();
                        }
                    }

                    public ArrayList<MediaNode> getMedias() {
                        return medias;
                    }
                }
			}

		}
	}
	
	/**
	 * Names must match type strings exactly, since detectType maps them with valueOf. parseNew
	 * feeds lowercased node names (image, video, link).
	 */
	public static enum MediaType {
		  image
		, video
		, gallery 
		, link 
		, audio
		
		, ad
		
		, code
		
		, unknown
	}
	
	/**
	 * One media entry. The constants are the JSON keys shared by toJson and fromJson.
	 */
	public static class MediaNode {
		public static final String TYPESTR	= "typeStr";
		public static final String TYPE		= "type";
		public static final String URL		= "url";
		public static final String SUBTITLE		= "sub";
		
		public MediaType	type;
		public String		typeStr;
		public String		url;
		public String		subtitle;
		public List<MediaNode> innerImages;

		/**
		 * A Subtitle child wins when it has text. Without that child, the subtitle comes from
		 * Element or element children.
		 */
		public void parse(Element mediaElement, IPDFDataSource dataSource) {
			url = mediaElement.getAttribute(URL);
			typeStr = mediaElement.getAttribute(TYPE);
			Element subNode = XmlUtils.getSingleChildElement(mediaElement, "Subtitle");
			
			if (subNode!=null) {
				// new style
				String sub = subNode.getTextContent();
				if (sub!=null && sub.length()>0) {
					this.subtitle = sub;
				}
			}
			else {
				parseSubtitles(mediaElement, dataSource);
			}
			
			detectType();

			try {
				if (type == MediaType.link) {
					// For links, a url that does not start with http is replaced by the uuid
					// attribute when the uuid does. Any exception is printed and the parse
					// continues.
					if (mediaElement.hasAttribute("uuid")) {
						if (!url.startsWith("http")) {
							String uuid = mediaElement.getAttribute("uuid");
							if (uuid.startsWith("http")) url = uuid;
						}
					}
				}
			}
			catch (Exception e) { e.printStackTrace(); }



		}
		
		/**
		 * A missing url is built from the base URL, the configured image path, the uuid and
		 * "/file.bin". Lowercasing the node name turns Image, Video and Link into the enum names
		 * image, video and link.
		 */
		public void parseNew(Element mediaElement, DataSource dataSource) {
			url = mediaElement.getAttribute(URL);

			if(CommonUtils.isEmpty(url)){
				url = dataSource.getBaseURL() + dataSource.getConfig().ecms_image_uri + mediaElement.getAttribute("uuid") + "/file.bin";
			}

			typeStr = mediaElement.getNodeName().toLowerCase();
			Element subNode = XmlUtils.getSingleChildElement(mediaElement, "Subtitle");
			if (subNode != null && CommonUtils.notEmpty(subNode.getTextContent())) {
				this.subtitle = subNode.getTextContent();
			}
			
			detectType();

			try {
				if (type == MediaType.link) {
					if (mediaElement.hasAttribute("uuid")) {
						if (!url.startsWith("http")) {
							String uuid = mediaElement.getAttribute("uuid");
							if (uuid.startsWith("http")) url = uuid;
						}
					}
				}
			}
			catch (Exception e) { e.printStackTrace(); }



		}

		/**
		 * valueOf needs an exact match, including case. For example, " Video " trims to Video and
		 * ends as unknown. A null typeStr throws inside trim and also ends as unknown. The trimmed
		 * string is stored back before valueOf runs.
		 */
		public void detectType() {
			try {
				type = MediaType.valueOf(typeStr = typeStr.trim());
			} catch (Exception ignored) {

				if ("video".equals(typeStr)) {
					type = MediaType.video;
				}
				else {
					type = MediaType.unknown;
				}
			}

			// typeStr is kept only for unknown types, so toJson writes the raw string only in that
			// case.
			if (type != MediaType.unknown) {
				typeStr = null;
			}
		}

		/**
		 * When several elements match, the last one sets the subtitle.
		 */
		public void parseSubtitles(Element mediaElement, IPDFDataSource dataSource) {
			List<Element> elementList = XmlUtils.getElementByTagName(mediaElement, "Element");
			
			if (elementList == null || elementList.size() == 0) {
				elementList = XmlUtils.getElementByTagName(mediaElement, "element");
			}
			
			if (elementList != null) {
				for (Element element : elementList) {
					String name = element.getAttribute("name");
					if (name != null && (name.equals(dataSource.getImageSubElemName()) || "Subtitle".equals(name) )) {
						this.subtitle = element.getTextContent();
					}
				}
			}
		}


		/**
		 * The subtitle attribute of subtitleNode is preferred, and its text content is the
		 * fallback.
		 */
		public void parse2ndFlavour(Element mediaElement, Element subtitleNode, IPDFDataSource dataSource) {
			url			= mediaElement.getAttribute(URL);
			typeStr		= mediaElement.getAttribute(TYPE);
			subtitle	= subtitleNode.getAttribute("subtitle");
			
			if (CommonUtils.isEmpty(subtitle)) {
				subtitle = subtitleNode.getTextContent();
			}
			
			detectType();
		}

		/**
		 * With org.json, put with a null value removes the key, so a null url or subtitle is
		 * omitted. accumulate stores a single inner image as an object under "ii" and two or more
		 * as an array.
		 */
		public JSONObject toJson() throws JSONException {
			JSONObject result = new JSONObject();
			
			if (type != null)	result.put(TYPE, type.toString());
			if (typeStr != null) result.put(TYPESTR, typeStr);
			result.put(URL, url);
			result.put(SUBTITLE, subtitle);

			if(innerImages != null){
				for (MediaNode x : innerImages) {

					result.accumulate("ii", x.toJson());

				}
			}

			
			return result;
		}
		
		public void fromJson(JSONObject json) throws JSONException {
			// Reads TYPE, the enum name written by toJson, back through detectType. A missing
			// TYPE throws.
			typeStr		= json.getString(TYPE);
			// Missing url or subtitle keys become empty strings, not null.
			url			= json.optString(URL);
			subtitle	= json.optString(SUBTITLE);

			JSONArray jsonImages = json.optJSONArray("ii");
			// if jsonImages exists, it's gallery thus innerimages exist
			if (jsonImages != null) {
				innerImages = new ArrayList<>();
				for (int c = 0; c < jsonImages.length(); c++) {
					MediaNode imgMediaNode = new MediaNode();
					imgMediaNode.fromJson(jsonImages.getJSONObject(c));
					innerImages.add(imgMediaNode);
				}
			}

			JSONObject jsonInnerImage = json.optJSONObject("ii");
			// if jsonInnerImage exists, it's just one media image in a gallery
			if (jsonInnerImage != null) {
				innerImages = new ArrayList<>();
				MediaNode imgMediaNode = new MediaNode();
				imgMediaNode.fromJson(jsonInnerImage);
				innerImages.add(imgMediaNode);
			}

			detectType();
		}
		
		public boolean hasContent() {
			if (type == MediaType.gallery && innerImages != null) {
				if (innerImages.size() > 0) {
					return true;
				}
				else {
					return false;
				}
			}
			
			if (url == null) return false;
			
			if (url.startsWith("http://") || url.startsWith("https://")) return true;
			
			return false;
		}
	}

}
