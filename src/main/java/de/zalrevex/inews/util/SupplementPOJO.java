package de.zalrevex.inews.util;

import com.tickaroo.tikxml.annotation.Attribute;
import com.tickaroo.tikxml.annotation.Element;
import com.tickaroo.tikxml.annotation.Xml;

import java.util.List;

/**
 * A &lt;supplement&gt; of the dated feed, its values as attributes and one &lt;salesEdition&gt; child
 * per edition it goes with. Dates are yyyy-MM-dd'T'HH:mm:ss.SSSZ.
 */
@Xml
public class SupplementPOJO {
	@Attribute
	public String uuid;
	@Attribute
	public String name;
	@Attribute
	public String publishingDate;
	@Attribute
	public String dateFrom;
	@Attribute
	public String dateTo;
	@Attribute
	public String previewUrl;
	@Attribute
	public String contentUrl;
	@Attribute
	public int priority;
	@Element(name = "salesEdition")
	public List<SalesEdition> salesEditions;
}
