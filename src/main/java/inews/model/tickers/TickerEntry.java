/*
 * Fetches a feed through DataSource and turns its items into TickerEntry objects, each holding a
 * title, a link and the caller's parameter. A root named rss, in any letter case, is read as
 * channel items. Any other root is read as entry elements whose link sits in an href attribute.
 * Any failure is logged and yields null instead of a list, while a feed with no items gives an
 * empty list.
 */
package inews.model.tickers;

import cz.galrirex.inewshd.DataSource;

import de.zalrevex.inews.util.LogUtils;

import inews.XmlUtils;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TickerEntry {
	public TickerEntry(Element eventElement, boolean rss, String parameter) {
		if (!rss) {
			// Takes the first title and link elements. If either is missing this throws, and
			// inside parse that turns the whole result into null.
			title = eventElement.getElementsByTagName("title").item(0).getTextContent();
			link = ((Element)eventElement.getElementsByTagName("link").item(0)).getAttribute("href");
			this.parameter = parameter;
		} else {
			title = XmlUtils.getString(eventElement, "title");
			link = XmlUtils.getString(eventElement, "link");
			this.parameter = parameter;
		}
	}
	
	public static ArrayList<TickerEntry> parse(String url, String parameter, DataSource dataSource) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// refuse DTDs so remote XML cannot pull in external entities
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				dbf.setExpandEntityReferences(false);
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
	        Document xmlDoc = db.parse(dataSource.httpReqIS(url, 2));
	        ArrayList<TickerEntry> list = new ArrayList<TickerEntry>();
	        if (xmlDoc.getDocumentElement().getNodeName().equalsIgnoreCase("rss")) {
	        	List<Element> rssItemEls = XmlUtils.getElements(xmlDoc.getDocumentElement(), "channel.item");
		        for (Element el : rssItemEls) {
		        	list.add(new TickerEntry(el, true, parameter));
		        }	        	
	        } else {
		        NodeList nl = xmlDoc.getDocumentElement().getElementsByTagName("entry");
		        for (int i=0; i<nl.getLength(); i++) {
		        	list.add(new TickerEntry((Element)nl.item(i), false, parameter));
		        }
	        }
	        return list;
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return null;
	}
	
	public String title, link;
	public String parameter;

	@Override
	public String toString() {
		return "Ticker[title='" + title + "', link='" + link + "']";
	}
}
