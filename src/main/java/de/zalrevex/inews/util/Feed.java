package de.zalrevex.inews.util;

import com.tickaroo.tikxml.annotation.Element;
import com.tickaroo.tikxml.annotation.Xml;

import java.util.List;

/**
 * The dateless supplement feed: &lt;feed&gt; with one &lt;entry&gt; child per supplement.
 */
@Xml(name = "feed")
public class Feed {
	@Element(name = "entry")
	public List<Entry> entries;
}
