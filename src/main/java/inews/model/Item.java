package inews.model;

/**
 * One element of a layout box (items/item): what it shows (type), where (size, in percent of the
 * box) and how (background, font, gradient, alignment); dataSource names the data it shows.
 */
public class Item {

	/** The values of item@type in the layout XML. */
	public enum ItemType {
		textbox, image, gallery, freetext, icon, pdf, PDF, web, adweb, adtech, adnuntius, addfp, none
	}

	public ItemType type = ItemType.none;
	public Size size;
	/** Used instead of size when the box's data has no image. */
	public Size size_no_image;
	public String dataSource;
	public int width;
	public int height;
	public boolean redirect;
	public String provider;
	public String placementID;
	public int refreshRate;
	public String zoneTag;
	public int bgColor;
	public double alpha;
	public AppConfig.FontInf font;
	public AppConfig.Gradient gradient;
	public int lines;
	/** NewsSite.Alignment ordinal: 0 left, 1 center, 2 right. */
	public int alignment;
	public String freetextText;

	/**
	 * Called once the item element is parsed: an item that got no size_no_image uses its size.
	 */
	public void fixParsedVals() {
		if (size_no_image == null)
			size_no_image = size;
	}
}
