package de.zalrevex.inews.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A supplement of the e-paper, from the SUPPLEMENTS table (dated feed) or from the dateless feed.
 * The dates other than publishingDate are milliseconds since 1970.
 */
public class Supplement {
	public String uuid;
	public String name;
	public String issue;
	/** The editions (issue ids) of a dateless feed entry. */
	public final List<String> issues = new ArrayList<>();
	public Date publishingDate;
	/** Validity of the stored row. */
	public long dateFrom;
	public long dateTo;
	/** The days the supplement goes with its edition. */
	public long publicationFrom;
	public long publicationTo;
	public String previewUrl;
	public String contentUrl;
	public int priority;
}
