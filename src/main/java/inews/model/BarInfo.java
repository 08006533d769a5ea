/*
 * Holds the bottom-bar setup read from an XML config element: an ordered list of items with
 * visibility, icon, width, label and URL, flags for four known item kinds, and a background color
 * or image. BarItem objects can also be written to and read from JSON, and load their icon bitmaps
 * lazily from an image cache or by download. hasAllBottomIcons checks the loaded bitmaps of the
 * visible items. parse only adds items and never clears the list, so a second call appends a
 * second set.
 */
package inews.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

import cz.galrirex.inewshd.DataSource;
import cz.galrirex.inewshd.IDebug;
import cz.galrirex.inewshd.ImageLoadingTask;
import cz.galrirex.inewshd.MainActivity;
import cz.galrirex.inewshd.Tools;

import de.zalrevex.inews.util.LogUtils;

import inews.XmlUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Info o bare z configu aplikacie.
 */
public class BarInfo implements IDebug {
	/** Je to tablet. */
	public boolean isTablet;

	/** Ma sa pouzit a je nastavena farba v bare. */
	public boolean useBgColor;

	/**
	 * Meaningful only when useBgColor is true.
	 */
	public int bgColor;

	/**
	 * Filled by parse in the order of the bottom element's children.
	 */
	public ArrayList<BarItem> items = new ArrayList<>();

	/**
	 * This and the next three flags copy the show value of the home, iPaper, bookmarks and search
	 * items. They stay false when that item is absent, and with duplicates the last one wins.
	 */
	public boolean isDynamicContentShown = false;

	public boolean isEpaperShown = false;

	public boolean isBookmarksShown = false;

	public boolean isSearchShown = false;

	public BarItem topItem;

	/**
	 * Hidden items are ignored, and an empty list gives true.
	 */
	public boolean hasAllBottomIcons() {
		for (BarItem barItem : items) {
			if (barItem.show && barItem.imageLoaded == null)
				return false;
		}
		return true;
	}

	/**
	 * Nastavi bar podla xml elementu z configu.
	 * @param actElem
	 */
	public void parse(Element actElem) 
	{
		// Only an element named exactly "tablet" marks the bar as a tablet bar.
		isTablet = actElem.getNodeName().equals("tablet");
		XmlUtils.getSingleChildElement(actElem, "top");
		Element bottom;
		// With no bottom element, parse changes nothing.
		if ( (bottom = XmlUtils.getSingleChildElement(actElem, "bottom")) != null ) { 
			for (Element elem : XmlUtils.getChildElements(bottom)) {
				// Only children carrying a show or icon attribute become items; other children are
				// skipped.
				if ( elem.hasAttribute("show") || elem.hasAttribute("icon") ) {
					BarItem item = new BarItem();
					item.name = elem.getNodeName();
					item.show = XmlUtils.getAttributeBool(elem,"show");
					switch (item.name) {
					case BarItem.IC_iPaper:
						isEpaperShown = item.show;
						break;
					case BarItem.IC_search:
						isSearchShown = item.show;
						break;
					case BarItem.IC_home:
						isDynamicContentShown = item.show;
						break;
					case BarItem.IC_bookmarks:
						isBookmarksShown = item.show;
						break;
					}
					item.icon = XmlUtils.getAttribute(elem, "icon");
					// The width stays 0 unless its value ends in "px". For example "48px" gives
					// 48, while "48" or "3em" give 0. Any exception, such as from "abpx", is
					// swallowed and also leaves 0.
					item.width = 0;
					try {
						String width = XmlUtils.getAttribute(elem, "width");
						if ( width.endsWith("px") )
							item.width = Integer.parseInt(width.substring(0,width.length()-2));
					} catch (Exception e) {
					}
					item.label = XmlUtils.getAttributeOpt(elem, "label", null);
					item.url = XmlUtils.getAttributeOpt(elem, "url", null);
					item.internView = XmlUtils.getAttributeBool(elem, AppConfig.XmlAttributeName.internView.toString() );
					item.navigation = XmlUtils.getAttributeBool(elem, AppConfig.XmlAttributeName.navigation.toString() );
					items.add(item);
				}
			}
			// On one background element the color wins over an image. Across several, later values
			// overwrite earlier ones, and the use flags are only ever set true.
			for (Element bgElem : XmlUtils.getElementByTagName(bottom, AppConfig.XmlElementName.background.toString())) {
				if ( bgElem.hasAttribute(AppConfig.XmlAttributeName.color.toString()) ) {
					useBgColor = true;
					bgColor = XmlUtils.getAttributeOpaqueHexColor(bgElem,AppConfig.XmlAttributeName.color);
				} else if ( bgElem.hasAttribute(AppConfig.XmlElementName.image.toString()) ) {
					String url = bgElem.getAttribute(AppConfig.XmlElementName.image.toString());
					// An empty image URL is ignored, so useBgImage stays as it was.
					if (!Tools.isEmpty(url)){
						useBgImage = true;
						bgImageURL = url;
					}
				}
			}
		}
	}
	
	/** Ma sa pouzit a je nastaveny image v bare */
	public boolean useBgImage;
	
	/** URL obrazku v bare, alebo null. */
	public String bgImageURL;

	/**
	 * Element na spodnej liste.
	 */
	public static class BarItem {
		
		/**
		 * parse compares element names with these constants; only the first four update the bar's
		 * flags.
		 */
		public final static String IC_iPaper = "iPaper";
		public final static String IC_search = "search";
		public final static String IC_home = "home";
		public final static String IC_bookmarks = "bookmarks";
		public final static String IC_reload = "reload";
		public final static String IC_settings = "settings";
		public final static String IC_info = "info";
		public final static String IC_archive = "archive";
		
		/** Typ ikony. */
		public String name;
		
		public String icon;
		/** Do textu na ikonici. */
		public String label;
		/** Do intern browsera. */
		public String url;
		/** Ma sa zobrazit? */
		public boolean show;
		public int width;
		/** Vubec si nebude otvarat browser a bude to cele okamzite v app. */
		public boolean internView;
		/** Na otvorenie lavo vpravo. */
		public boolean navigation;

		/** Nacitana bitmapa. */
		public Bitmap imageLoaded;
		/** Nacita ikonu z cache, pripadne ju stiahne. */
		public void ensureImage(final AppConfig cfg, boolean needReloaded, final ImageView imageView)
		{
			// Locking on the item serializes the null check and cache lookup between callers on
			// different threads.
			synchronized (this) {
				if ( imageLoaded==null && icon!=null ) {
					// While DataSource.RELOAD_UI is set the cache is bypassed, so the icon is
					// fetched again when needReloaded allows it.
					if ( !DataSource.RELOAD_UI ) {
						imageLoaded = MainActivity.getCachedImage(AppConfig.getImageCacheID("BAR_", name));
					}
					// Without needReloaded a cache miss leaves imageLoaded null and nothing is
					// downloaded.
					if ( imageLoaded==null && needReloaded ) {
						ImageLoadingTask task = new ImageLoadingTask(imageView, true, 0);
						// Uses the same cache key as the lookup above, built from "BAR_" and the
						// item name.
						task.saveImageName = AppConfig.getImageCacheID("BAR_", name);
						task.tryDoubleSize = true;
						// One callback serves both result hooks. It stores the image even when it
						// is null, but updates the view only for a download with a non-null view
						// and image.
						task.onResultCall = task.onPostResultCall = new ImageLoadingTask.ResultCall2(){
							@Override
							public void imageDownloaded(Bitmap image,byte[] pdfDataByteArr,boolean bDOWNLOAD) {
								if ( LogUtils.isVerbose() && image != null ) {
									LogUtils.v("downed " + image.getWidth() + "x" + image.getHeight());
								}
								imageLoaded = image;
								if (bDOWNLOAD) 
								{
									if (imageView==null) {
										LogUtils.w("ensureImage() setImageBitmap -> view is null! image: "+(icon.startsWith("/") ? cfg.baseURL : cfg.defaultURL) + icon);
									} else {
										if (image!=null) {
											imageView.setImageBitmap(image);
										}
									}
								}
							}
						};
						// An icon starting with "/" is appended to baseURL, so "/img/home.png"
						// becomes baseURL + "/img/home.png"; any other icon is appended to
						// defaultURL.
						task.executeNowOrLater( (icon.startsWith("/") ? cfg.baseURL : cfg.defaultURL) + icon );
					}
				}
			}
		}
		
		/** Nacita z json. */
		public void fromJson(JSONObject act) {
			// optString yields "" for missing keys. url and name are turned back into null below,
			// while label and icon keep "". show defaults to false and width to 0.
			name = act.optString("name");
			label = act.optString("label");
			icon = act.optString("icon");
			show = act.optBoolean("show", false);
			width = act.optInt("width",0);
			url = act.optString("url");
			if ("".equals(url)) url = null;
			if ("".equals(name)) name = null;
			
		}
		
		/**
		 * Writes six fields; internView, navigation and the bitmap are not stored, so a round trip
		 * through fromJson resets them. org.json drops a key whose value is null, which fromJson
		 * then reads as "".
		 */
		public JSONObject tojs() throws JSONException {
			JSONObject o = new JSONObject();
			o.put("name", name);
			o.put("label", label);
			o.put("show", show);
			o.put("icon", icon);
			o.put("url", url);
			o.put("width", width);
			return o;
		}
	}

}
