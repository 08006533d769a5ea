package inews.model;

import android.text.Html;

import java.util.ArrayList;
import java.util.Date;

/**
 * A bookmarked article as the bookmark list shows it. articleDate is the publication date in
 * milliseconds, 0 when it has none.
 */
public class SavedArticleInfo {
	public String articleID;
	public String title;
	public String summary;
	public String imageurl;
	public long articleDate;
	public ArrayList<PDFTitle.MediaNode> medias;

	public SavedArticleInfo(String articleID, String title, String summary, String imageurl, Date publicationDate) {
		this.articleID = articleID;
		this.title = title;
		this.summary = summary;
		this.imageurl = imageurl;
		this.articleDate = publicationDate == null ? 0 : publicationDate.getTime();
	}

	/** The title as QueryData.getArticleTitle gives it for the same title and summary. */
	public static String getArticleTitle(SavedArticleInfo sai, int transform) {
		return QueryData.getArticleTitle(sai.asQueryData(), transform);
	}

	/**
	 * The summary as QueryData.getArticleSummary gives it for the same title and summary, as plain
	 * text: each &lt;br/&gt; a line break, no markup.
	 */
	public static String getArticleSummary(SavedArticleInfo sai, int transform) {
		return Html.fromHtml(QueryData.getArticleSummary(sai.asQueryData(), transform)).toString();
	}

	private QueryData asQueryData() {
		QueryData qd = new QueryData();
		qd.title = title;
		qd.summary = summary;
		return qd;
	}
}
