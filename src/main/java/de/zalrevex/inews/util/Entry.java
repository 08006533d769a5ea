package de.zalrevex.inews.util;

import com.tickaroo.tikxml.annotation.Attribute;
import com.tickaroo.tikxml.annotation.Element;
import com.tickaroo.tikxml.annotation.Xml;

import java.util.List;

/**
 * An &lt;entry&gt; of the dateless feed: name and publishingDate as attributes, &lt;link&gt; and
 * &lt;issue&gt; children.
 */
@Xml
public class Entry {
	@Attribute
	public String name;
	@Attribute
	public String publishingDate;
	@Element(name = "link")
	public List<Link> links;
	@Element(name = "issue")
	public List<EditionName> issues;
}
