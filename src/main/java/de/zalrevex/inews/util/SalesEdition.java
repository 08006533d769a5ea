package de.zalrevex.inews.util;

import com.tickaroo.tikxml.annotation.Attribute;
import com.tickaroo.tikxml.annotation.Xml;

/**
 * A &lt;salesEdition&gt; of a supplement: the edition and the days it goes with it.
 */
@Xml
public class SalesEdition {
	@Attribute
	public String edition;
	@Attribute
	public String publicationFrom;
	@Attribute
	public String publicationTo;
}
