package de.zalrevex.inews.util;

import com.tickaroo.tikxml.annotation.Attribute;
import com.tickaroo.tikxml.annotation.Xml;

/**
 * An &lt;issue id&gt; of a feed entry: an edition the entry goes with.
 */
@Xml
public class EditionName {
	@Attribute
	public String id;
}
