package de.zalrevex.inews.util;

import com.tickaroo.tikxml.annotation.Element;
import com.tickaroo.tikxml.annotation.Xml;

import java.util.List;

/**
 * The dated supplement feed: &lt;supplements&gt; with one &lt;supplement&gt; child per supplement.
 */
@Xml(name = "supplements")
public class SupplementsPOJO {
	@Element(name = "supplement")
	public List<SupplementPOJO> supplements;
}
