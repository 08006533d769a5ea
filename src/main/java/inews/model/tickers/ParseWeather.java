/*
 * Downloads a weather XML document through a DataSource and turns each weather element into a
 * WeatherInfo. parse fills the location name and the days array, and sets parseOK only after every
 * day is read, so isEmpty stays true until a complete result exists. ensureAll then asks the first
 * days to show or fetch their icons, matching image views to days by position.
 */
package inews.model.tickers;

import android.widget.ImageView;

import cz.galrirex.inewshd.DataSource;

import inews.XmlUtils;
import inews.model.AppConfig;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class ParseWeather {
	private WeatherInfo[] days;
	private final String url;
	private boolean parseOK;
	public String location, locationEdition;
	
	public ParseWeather(String url) {
		this.url = url;
	}
	
	/**
	 * Walks at most the first three days; day i gets imageViews[i] when that many views were
	 * passed, otherwise null. Returns true if any day started an icon download.
	 */
	public boolean ensureAll(AppConfig conf, boolean showNow, ImageView...imageViews) {
		synchronized(this) {
			boolean anyLoaded=false;
			for (int i=0;i<days.length && i!=3;i++) {
				boolean yes;
				if (imageViews!=null && imageViews.length>i) {
					yes = days[i].ensureImage(showNow, imageViews[i], conf);
				} else {
					yes = days[i].ensureImage(showNow, null, conf);
				}
				anyLoaded |= yes;
			}
			return anyLoaded;
		}
	}
	
	public WeatherInfo[] getDays() {
		return days;
	}
	
	public WeatherInfo getWeatherDay(int index) {
		// Gives null before any parse and for an index past the last day.
		if (days!=null && days.length>index) return days[index];
		return null;
	}

	public boolean isEmpty() {
		return days==null || !parseOK || days.length==0;
	}
	
	public void parse(DataSource ds) throws SAXException, IOException, ParserConfigurationException {
		// Cleared first, so a parse that throws part way leaves isEmpty true.
		parseOK = false;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// refuse DTDs so remote XML cannot pull in external entities
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			dbf.setExpandEntityReferences(false);
		}
		DocumentBuilder db = dbf.newDocumentBuilder();
        Document xmlDoc = db.parse(ds.httpReqIS(url, 3));
        Element root = xmlDoc.getDocumentElement();
        this.location = null;
        try {
        	// Keeps only the text before the first comma, so "Town, Region" becomes "Town"; a
        	// comma at position 0 is left in. Any failure here is only printed, and parsing goes
        	// on.
        	this.location = XmlUtils.getString(root, "request.query");
        	if (this.location.indexOf(',')>0) this.location = this.location.substring(0, this.location.indexOf(','));
        } catch (Exception e) {
        	e.printStackTrace();
        }
        List<Element> daysEl = XmlUtils.getElementByTagName(root, "weather");
        days = new WeatherInfo[daysEl.size()];
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Locale locale = Locale.getDefault();
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd.MM.", locale);
        SimpleDateFormat sdfWeekDay = new SimpleDateFormat("EEEE", locale);
        for (Element el : daysEl) {
        	WeatherInfo wi = new WeatherInfo();
        	// Each day goes into the slot of its position in the element list.
        	days[daysEl.indexOf(el)] = wi;
        	wi.dateStrOrig = XmlUtils.getSubNodeValue(el, "date");
        	try {
        		// Input dates are read as yyyy-MM-dd. Output is day.month. plus the full weekday
        		// name in the device locale. If reading fails, both presentation fields stay null.
        		wi.date = sdf.parse(wi.dateStrOrig);
        		wi.dateForPresentation = sdfDate.format(wi.date);
        		wi.weekdayForPresentation = sdfWeekDay.format(wi.date);
        	} catch (Exception e) {
        		e.printStackTrace(); //only when text date is not accepted by locale/sdf
        	}
    		Element sub = XmlUtils.getElement(el, "hourly");
    		// Two layouts are accepted. With an hourly child, temperatures come from the day's
    		// mintempC and maxtempC, and description and code come from hourly. Without one, all
    		// four come from the day element under other tag names.
    		if (sub!=null) {
    			wi.minTemp = XmlUtils.getSubNodeValue(el, "mintempC");
    			wi.maxTemp = XmlUtils.getSubNodeValue(el, "maxtempC");
    			wi.text = XmlUtils.getSubNodeValue(sub, "weatherDesc");
    			wi.code = XmlUtils.getSubNodeValue(sub, "weatherCode");
    		} else {
    			wi.code = XmlUtils.getSubNodeValue(el, "weatherCode");
    			wi.minTemp = XmlUtils.getSubNodeValue(el, "tempMinC");
    			wi.maxTemp = XmlUtils.getSubNodeValue(el, "tempMaxC");
    			wi.text = XmlUtils.getSubNodeValue(el, "weatherDesc");
    		}
        }
        parseOK = true;
	}
	
	@Override
	public String toString() {
		// Shows the first three days, printing "null" for any that are missing.
		return getWeatherDay(0)+"\n"+getWeatherDay(1)+"\n"+getWeatherDay(2);
	}
}
