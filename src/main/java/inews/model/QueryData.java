package inews.model;

import de.zalrevex.inews.util.CommonUtils;
import de.zalrevex.inews.util.LogUtils;
import de.zalrevex.inews.util.MeteredPaywallUtil.MeteredPaywallRight.RightType;

import inews.XmlUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * One article as the content server sends it: a row of a page query or of a search result, a whole
 * article or a gallery. All of them are "article" elements whose children are named like the
 * layout's dataSource@elementName values (title, summary, subtitle, publdate, image), plus html and
 * the Media nodes of the e-paper boxes.
 */
public class QueryData {

	/** Marks a box whose query gave no row; Box.hasData compares by identity. */
	public static final QueryData NO_DATA = new QueryData();

	public String nodeXmlId;
	public String title;
	/** The title without markup, read aloud before the story. */
	public String titleTrimmed;
	/** The teaser in lists, the story text in a whole article. */
	public String summary = "";
	public String imageURL;
	public String imageSubtitle;
	public String imageFile;
	public Date publicationDate;
	public String storyURL;
	public String storyCategory = "";
	public RightType rightType = RightType.metered;
	public boolean freeOfCharge;
	public boolean readable;
	public String refPage;
	public String html;
	public ArrayList<PDFTitle.MediaNode> medias = new ArrayList<>();

	/**
	 * Reads one article element. Each field is taken from an attribute or, failing that, from the
	 * child element of that name (XmlUtils.getString). storyURL is left as written; the data source
	 * resolves it.
	 */
	public static QueryData parse(Element article, IPDFDataSource dataSource) {
		QueryData qd = new QueryData();
		qd.nodeXmlId = XmlUtils.getString(article, "id");
		qd.storyURL = XmlUtils.getString(article, "url");
		qd.title = XmlUtils.getString(article, "title", XmlUtils.getString(article, "headline"));
		if (qd.title != null)
			qd.titleTrimmed = qd.title.replaceAll("<[^>]*>", "").trim();
		qd.summary = XmlUtils.getString(article, "summary", "");
		qd.imageSubtitle = XmlUtils.getString(article, "subtitle");
		qd.imageURL = XmlUtils.getString(article, "image");
		qd.html = XmlUtils.getString(article, "html");
		qd.storyCategory = XmlUtils.getString(article, "category", "");
		qd.freeOfCharge = "true".equals(XmlUtils.getString(article, "free"));
		try {
			qd.rightType = RightType.valueOf(XmlUtils.getString(article, "right"));
		} catch (Exception e) {
			// a missing or unknown right leaves the article metered
		}
		qd.publicationDate = parseDate(XmlUtils.getString(article, "publdate"));
		for (Element m : XmlUtils.getElementByTagName(article, "Media")) {
			PDFTitle.MediaNode node = new PDFTitle.MediaNode();
			node.parse(m, dataSource);
			qd.medias.add(node);
		}
		return qd;
	}

	/** Full timestamp (yyyy-MM-dd'T'HH:mm:ss.SSSZ) or a bare day (yyyy-MM-dd); null when neither. */
	static Date parseDate(String s) {
		if (CommonUtils.isEmpty(s))
			return null;
		try {
			return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).parse(s);
		} catch (ParseException e) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(s);
			} catch (ParseException e2) {
				LogUtils.e("unreadable publdate " + s);
				return null;
			}
		}
	}

	/**
	 * transform 0 gives the title as it is. Any other value lets the summary stand in for an empty
	 * title (getArticleSummary then gives "").
	 */
	public static String getArticleTitle(QueryData qd, int transform) {
		if (transform != 0 && CommonUtils.isEmpty(qd.title))
			return qd.summary == null ? "" : qd.summary;
		return qd.title == null ? "" : qd.title;
	}

	public static String getArticleSummary(QueryData qd, int transform) {
		if (transform != 0 && CommonUtils.isEmpty(qd.title))
			return "";
		return qd.summary == null ? "" : qd.summary;
	}

	public String getArticleID() {
		return nodeXmlId;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getImageUrl() {
		return imageURL;
	}

	public String getImageSubtitle() {
		return imageSubtitle;
	}

	public String getStoryURL() {
		return storyURL;
	}

	public boolean hasMedia() {
		return medias != null && medias.size() > 0;
	}

	/** Drops the media nodes that have nothing to show (MediaNode.hasContent). */
	public void processMedia() {
		for (Iterator<PDFTitle.MediaNode> it = medias.iterator(); it.hasNext(); ) {
			if (!it.next().hasContent())
				it.remove();
		}
	}

	/** A gallery of the lead image (with its caption) followed by the image medias. */
	public PDFTitle.MediaNode createGallery() {
		PDFTitle.MediaNode g = new PDFTitle.MediaNode();
		g.type = PDFTitle.MediaType.gallery;
		g.innerImages = new ArrayList<>();
		if (CommonUtils.notEmpty(imageURL)) {
			PDFTitle.MediaNode lead = new PDFTitle.MediaNode();
			lead.type = PDFTitle.MediaType.image;
			lead.url = imageURL;
			lead.subtitle = imageSubtitle;
			g.innerImages.add(lead);
		}
		for (PDFTitle.MediaNode n : medias)
			if (n.type == PDFTitle.MediaType.image)
				g.innerImages.add(n);
		return g;
	}

	/** The medias as a JSON array (MediaNode.toJson), indented by indentSpaces; "[]" on failure. */
	public String getMediaJSON(int indentSpaces) {
		try {
			JSONArray array = new JSONArray();
			for (PDFTitle.MediaNode n : medias)
				array.put(n.toJson());
			return array.toString(indentSpaces);
		} catch (JSONException e) {
			LogUtils.e(e);
			return "[]";
		}
	}

	/** Replaces the medias with those of a JSON array written by getMediaJSON. */
	public void mediasFromJSON(String json) throws JSONException {
		JSONArray array = new JSONArray(json);
		ArrayList<PDFTitle.MediaNode> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			PDFTitle.MediaNode node = new PDFTitle.MediaNode();
			node.fromJson(o);
			list.add(node);
		}
		medias = list;
	}
}
