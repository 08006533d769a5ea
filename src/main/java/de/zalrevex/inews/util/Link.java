package de.zalrevex.inews.util;

import com.tickaroo.tikxml.annotation.Attribute;
import com.tickaroo.tikxml.annotation.Xml;

/**
 * A &lt;link rel href&gt; of a feed entry.
 */
@Xml
public class Link {
	@Attribute
	public String rel;
	@Attribute
	public String href;
}
