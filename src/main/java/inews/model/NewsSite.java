/*
 * Builds an in-memory model of a news layout from an XML DOM: page sets per orientation, each
 * holding front pages, with follow pages kept in parallel sets and in name-keyed maps, and boxes
 * and items inside each page. parse is the entry point; when the app config allows user layouts,
 * it restores the user's choices from the "userlayout_def" shared preferences or builds them from
 * a templates element, downloading each template over HTTP. In that case parseWithUserLayout
 * assembles a new XML document from the chosen templates and feeds it to parseLayout; otherwise
 * parseLayout reads the site document directly, switching to parseDynamicSmartPhoneLayout when the
 * first pages element declares item attributes. The getters then read the lists and maps that
 * parsing filled, and the static user-layout flag and page limit are shared by every instance and
 * written back by saveUserLayouts.
 */
package inews.model;

import android.content.Context;
import android.content.SharedPreferences;

import cz.galrirex.inewshd.IDebug;
import cz.galrirex.inewshd.MainActivity;
import cz.galrirex.inewshd.R;
import cz.galrirex.inewshd.Tools;

import de.zalrevex.inews.util.CommonUtils;
import de.zalrevex.inews.util.FileUtils;
import de.zalrevex.inews.util.LogUtils;

import inews.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

// Contains all the pages with the parsed boxes


public class NewsSite implements IDebug {
	/**
	 * Copied from the root element's type attribute by both parse and parseLayout.
	 */
	public String type;
	/**
	 * Colour of the first parsed page that has a background colour; the check against 0 means only
	 * the first assignment sticks, and parseLayout never resets it.
	 */
	public int bgColorFirstPage = 0;
    /**
     * Set from the backgroundcolor attribute of the tableheader's font-android element, not of the
     * tableheader element itself.
     */
    public int tableHeaderBgColor = 0;
    public boolean parsed;
    /**
     * One PageSet per pages element, in document order, holding only front pages.
     */
    public List<PageSet> layouts;
    /**
     * Parallel to layouts (same order and orientation) and holding only follow pages; the dynamic
     * path adds an empty set here to keep the two lists aligned.
     */
    public List<PageSet> layoutsFollow;
    /**
     * Landscape follow pages grouped by page name, in document order, so getFollowPage can address
     * the n-th page of a name; parseLayout appends to these maps without clearing them.
     */
    public HashMap<String, ArrayList<Page>> followPagesL = new HashMap<>(); // key je nazev strany (atribut name)
    /**
     * Portrait counterpart of followPagesL, filled the same way.
     */
    public HashMap<String, ArrayList<Page>> followPagesP = new HashMap<>();
    /**
     * Name attribute of the css element, left unchanged when the layout has no css element.
     */
    public String css;
    public String cssContent;

    /**
     * Static, so shared by every instance; loaded and saved through the "user_layout_enabled"
     * preference.
     */
    public static boolean userLayoutEnabledByUser;
    /**
     * Defaults to 10 both when read from preferences and when the templates pages element has no
     * maxpages attribute.
     */
    public static int userLayoutMaxPages;
    /**
     * Selectable user layouts; the layout named "new" is kept out of this list and only stored in
     * htUserLayouts.
     */
    public final ArrayList<UserLayout> alUserLayouts = new ArrayList<>();
    /**
     * Name-keyed index over the user layouts, including the "new" layout, used by
     * parseWithUserLayout to resolve each UserPage's layout.
     */
    public final Hashtable<String, UserLayout> htUserLayouts = new Hashtable<>();
    /**
     * Template for adding a new page; null when no layout named "new" was found.
     */
    public UserLayout userLayoutNewPage;

    /**
     * User sections; htUserSections indexes the same objects by name.
     */
    public final ArrayList<Section> alUserSections = new ArrayList<>();
    public final Hashtable<String, Section> htUserSections = new Hashtable<>();


    /**
     * Pages the user composed, each naming a section and a layout; persisted as JSON under the
     * "pages" key.
     */
    public final ArrayList<UserPage> userPages = new ArrayList<>();
    /**
     * Placeholder entry representing "add a new page", rebuilt with the localized name each time
     * layouts are loaded or generated.
     */
    public UserPage userPageNewPage;



    /**
     * Restores user-layout state from shared preferences: pages first (even when the feature is
     * switched off), then, only if enabled and both JSON strings are non-empty, the layouts and
     * sections with their lookup tables. Each early return leaves the remaining lists and tables
     * as they were.
     */
    private void loadUserLayouts() throws JSONException {
        String sections, layouts;
        SharedPreferences prefs = MainActivity.instance.getSharedPreferences("userlayout_def", Context.MODE_PRIVATE);
        NewsSite.userLayoutEnabledByUser = prefs.getBoolean("user_layout_enabled", false);
        NewsSite.userLayoutMaxPages = prefs.getInt("userLayoutMaxPages", 10);
        // An empty or missing "pages" value keeps the current userPages instead of clearing them.
        String usedPagesJson = prefs.getString("pages", "");
        if (CommonUtils.notEmpty(usedPagesJson)) {
            userPages.clear();
            userPages.addAll(UserPage.fromJsonArray(usedPagesJson));
        }

        if (!NewsSite.userLayoutEnabledByUser) return;

        sections = prefs.getString("sections", "");
        layouts = prefs.getString("layouts", "");
        if (CommonUtils.isEmpty(sections) || CommonUtils.isEmpty(layouts)) return;

        // layouts
        alUserLayouts.clear();
        alUserLayouts.addAll(UserLayout.fromJsonArray(layouts));
        // Returning here skips the section and table rebuild, so htUserLayouts and htUserSections
        // keep any earlier contents.
        if (alUserLayouts.isEmpty()) return;


        // sections
        alUserSections.clear();
        alUserSections.addAll(Section.fromJsonArray(sections));

        // vytvorit HT layouts pro rychle vyhledavani podle klice
        htUserLayouts.clear();
        for(UserLayout layout : alUserLayouts)
            htUserLayouts.put(layout.name, layout);

        // byla pritomna sablona pro novou stranu?
        userLayoutNewPage = htUserLayouts.get("new");
        alUserLayouts.remove(userLayoutNewPage);

        // vytvorit dummy userpage pro novou stranu
        userPageNewPage = new UserPage();
        // When no "new" layout was stored, the placeholder page gets a null layout.
        userPageNewPage.layout = userLayoutNewPage != null ? userLayoutNewPage.name : null;
        userPageNewPage.section = "new";
        userPageNewPage.name =  MainActivity.instance.getResources().getString(R.string.name_for_new_page);

        // vytvorit HT section pro rychle vyhledavani podle klice
        htUserSections.clear();
        for(Section section : alUserSections)
            htUserSections.put(section.name, section);
    }

    // user layout - smazani
    public void deleteUserLayouts() throws JSONException {

        SharedPreferences.Editor editor = MainActivity.instance.getSharedPreferences("userlayout_def", Context.MODE_PRIVATE).edit();
        editor.putBoolean("user_layout_enabled", false);
        editor.putString("sections", "");
        editor.putString("layouts", "");
        // The static flag changes at once, while editor.apply writes the preferences
        // asynchronously.
        NewsSite.userLayoutEnabledByUser = false;

        alUserLayouts.clear();
        alUserSections.clear();
        editor.apply();
    }

    /**
     * Element names looked up in the layout XML; each constant's name (via name() or toString())
     * is the literal tag, so renaming a constant changes which tag is read.
     */
    private enum XmlTag {
        css,
        pages,
        page,
        background,
        boxes,
        box,
        size,
        size_no_image,
        queries,
        query,
        freetext,
        items,
        item,
        dataSource,
        font,
        lines,
        alignment, anchor, align,
        layout,
        layoutInfo,
        refpage,
        attributes,
        tableheader,

        // user layout
        templates,
        layouts,
        sections,
        section
    }
    /**
     * Attribute names read from the layout XML; as with XmlTag, the constant name is the exact
     * attribute string.
     */
    private enum XmlAttribute {
        type,
        orientation,
        name,
        color,
        image,
        imageURL,
        section,
        resultRow,
        index,
        priority,
        max,
        label,
        font,
        size,
        elementName,
        count,
        margin,
        lines,
        height,
        defaultMargin,
        paidcontent,
        zoneTag,
        backgroundcolor,
        alpha,
        redirect,

        // user layout
        preview, desk,
        maxpages,
        layout,
        url,
    }
    /**
     * Parsed with valueOf from the orientation attribute; only landscape is distinguished, every
     * other listed value counts as portrait, and a value outside the enum, including an empty one,
     * throws IllegalArgumentException.
     */
    private enum Orientation {
        landscape,
        portrait,
        wrap,
        fill
    }
    /**
     * The ordinal is stored in the item's alignment, so left is 0, center 1 and right 2;
     * reordering the constants changes the stored values.
     */
    private enum Alignment {
        left,
        center,
        right
    }


    /**
     * Font for table headers, parsed from the tableheader's font-android element; stays unchanged
     * when that element is absent.
     */
    public AppConfig.FontInf tableheaderFontInf;

    /**
     * Fills box.items from the item children of one items element; used by the dynamic layout
     * path. Unlike the item loop in parseLayout, it reads width and height in separate try blocks,
     * reads no redirect, knows no google provider and sets no adweb zone tag.
     */
    private void parseItems(Element items, Box box, int bg) {
        List<Element> elementItems;
        box.items = new ArrayList<>();
        elementItems = XmlUtils.getElementByTagName( items, XmlTag.item );
        for( Element e : elementItems ) { // item (textblog)
            Item item = new Item();
            // type
            item.type = Item.ItemType.valueOf( e.getAttribute( XmlAttribute.type.toString() ) );

            // size
            item.size = Tools.parseSize( XmlUtils.getSingleChildElement(e, XmlTag.size));
            Element eSize_no_image = XmlUtils.getSingleChildElement(e, XmlTag.size_no_image);
            if( eSize_no_image != null) {
                item.size_no_image = Tools.parseSize(eSize_no_image);
            } else {
                // Without size_no_image, both fields point to the same Size object, so changing
                // one changes the other.
                item.size_no_image = item.size;
            }
            Element elemDataSource = XmlUtils.getSingleChildElement( e, XmlTag.dataSource );
            if( elemDataSource != null ) {
                String elementName = elemDataSource.getAttribute( XmlAttribute.elementName.toString() );
                // A non-empty elementName marks a data-bound item; otherwise the element is read
                // as an ad placement by its provider attribute.
                if(!CommonUtils.isEmpty( elementName) ) {
                    item.dataSource = elementName;
                    // Width and height have separate try blocks, so a missing width is logged and
                    // height is still read; a field that fails keeps its default.
                    try{
                        item.width = XmlUtils.getAttributeInt(elemDataSource, "width");
                    }catch(NumberFormatException e2){
                        LogUtils.i("newssite elemet width not found");
                    }
                    try{
                        item.height = XmlUtils.getAttributeInt(elemDataSource, "height");
                    }catch (NumberFormatException e2){
                        LogUtils.i("newssite elemet height not found");
                    }
                } else {
                    String providerName = elemDataSource.getAttribute("provider");
                    // The DOM returns "" for an absent attribute, so an element with no provider
                    // matches neither branch and sets nothing.
                    if(providerName.equals("adtech") ) {
                        item.provider = providerName;
                        item.placementID = elemDataSource.getAttribute("placementid");
                        // The refresh value is read outside any try, so a bad value for adtech
                        // propagates.
                        item.refreshRate = XmlUtils.getAttributeInt(elemDataSource, "refresh");
                    } else if (providerName.equals("adnuntius")) {
                        item.provider = providerName;
                        item.placementID = elemDataSource.getAttribute("placementid");
                    }
                }
            }
            Element eBackground = XmlUtils.getSingleChildElement(e, XmlTag.background);
            if(eBackground != null) {
                // The page's bg is passed as fallback colour; alpha defaults to 1.0 when the
                // attribute is empty.
                item.bgColor = Tools.parseOpaqueHexColor( XmlUtils.getAttribute(eBackground, XmlAttribute.color ), bg);
                String alpha = XmlUtils.getAttribute(eBackground, XmlAttribute.alpha);
                item.alpha = CommonUtils.notEmpty(alpha) ? Double.parseDouble(alpha) : 1.0;
            }

            // Font lookup order is font-android, then font, then font-ios; when none exists
            // FontInf.parse receives null.
            Element eFont = XmlUtils.getSingleChildElement(e, "font-android");
            if (eFont == null) {
                eFont = XmlUtils.getSingleChildElement(e, XmlTag.font);
                if (eFont == null) {
                    eFont = XmlUtils.getSingleChildElement(e, "font-ios");
                }
            }
            item.font = AppConfig.FontInf.parse(eFont);

            Element elemGradient = XmlUtils.getSingleChildElement(e, "gradient");
            item.gradient = AppConfig.Gradient.parse(elemGradient);

            Element elemLines = XmlUtils.getSingleChildElement(e, XmlTag.lines);
            if( elemLines != null) {
                item.lines = XmlUtils.getAttributeInt(elemLines, XmlAttribute.count);
            }

            Element elemAlign = XmlUtils.getSingleChildElement(e, XmlTag.alignment);
            if( elemAlign != null)
                item.alignment = Alignment.valueOf(elemAlign.getAttribute( XmlAttribute.type.toString() ) ).ordinal();

            // A freetext item whose label text is empty is dropped before being added or fixed up;
            // a null text keeps the item.
            if( item.type == Item.ItemType.freetext ) {
                item.freetextText = XmlUtils.getString(e, "label.text");
                if(item.freetextText != null && item.freetextText.length() == 0)
                    continue;
            }

            box.items.add( item );
            // fixParsedVals runs after the item is added to the box.
            item.fixParsedVals();
        }
    }

    /**
     * Rebuilds layouts and layoutsFollow from a layout root: each pages element becomes a front
     * PageSet and a follow PageSet of the same orientation, with pages, boxes and items parsed
     * inline. Afterwards, portrait front pages are linked to landscape front pages of the same
     * name.
     */
    public void parseLayout( Element root, int bg) {
        // The config supplies the stylesheet pair that is substituted into every query string
        // below.
        AppConfig appConf = MainActivity.instance.getDataSource().getConfig();
        type = root.getAttribute( XmlAttribute.type.toString() );
        Element css_element = XmlUtils.getElement(root, XmlTag.css.name());
        if(css_element != null)
            css = XmlUtils.getAttribute(css_element, "name");
        // Both lists must exist before the dynamic branch, because parseDynamicSmartPhoneLayout
        // appends to them.
        layouts = new ArrayList<>();
        layoutsFollow = new ArrayList<>();

        List<Element> elemPages = XmlUtils.getElementByTagName(root, XmlTag.pages );

        // zjistim zda se jedna o dynamicky layout
        Element attributes = XmlUtils.getElement(elemPages.get(0), XmlTag.attributes.name());
        // Only the first pages element is checked: if its attributes contain an items element, the
        // whole layout is parsed as dynamic and any further pages elements are ignored.
        if (attributes != null && attributes.getElementsByTagName( XmlTag.items.name() ).getLength() > 0) {
            parseDynamicSmartPhoneLayout( elemPages.get(0), bg);
            return;
        }
        for(Element e_pages: elemPages) {
            // PageSet
            PageSet pageSet = new PageSet();
            PageSet pageSetFollow = new PageSet();
            pageSet.landscape = (Orientation.valueOf( e_pages.getAttribute( XmlAttribute.orientation.toString() ) ) == Orientation.landscape );
            pageSet.pages = new ArrayList<>();
            pageSetFollow.pages = new ArrayList<>();
            pageSetFollow.landscape = pageSet.landscape;

            // Reuses the attributes variable for each pages element's own attributes child.
            attributes = XmlUtils.getElement(e_pages, XmlTag.attributes.toString());
            if(attributes != null) {
                // tablehead - table
                Element tableHeader = XmlUtils.getElement(attributes, XmlTag.tableheader.toString());
                if (tableHeader != null) {
                    Element fontPage = XmlUtils.getElement(tableHeader, "font-android");
                    if(fontPage != null){
                        tableheaderFontInf = AppConfig.FontInf.parse(fontPage);
                    }
                    // The header background is read from the same font-android element as the
                    // header font.
                    if(CommonUtils.notEmpty(XmlUtils.getAttribute(fontPage, XmlAttribute.backgroundcolor))){
                        tableHeaderBgColor = Tools.parseOpaqueHexColor(XmlUtils.getAttribute(fontPage, XmlAttribute.backgroundcolor));
                    }
                }
            }

            ///PAGE

            // index pro FRONT STRANY
            int pageIndex = 0;
            List<Element> pages = XmlUtils.getElementByTagName( e_pages, XmlTag.page );
            for( Element page: pages ) {
                Page p = new Page();
                p.mParent = pageSet;
                p.name = page.getAttribute( XmlAttribute.name.toString() );
                String pageType = page.getAttribute( XmlAttribute.type.toString() );
                // A type of "follow" with a numeric suffix sets followPageIndex: "follow2" gives
                // 2. A plain "follow" keeps both followPageIndex and index at their defaults, and
                // a non-numeric suffix throws NumberFormatException.
                if( pageType.startsWith( Page.PageType.follow.toString() ) ) {
                    p.mType = Page.PageType.follow;
                    if( pageType.length() > Page.PageType.follow.toString().length() ) {
                        p.followPageIndex = Integer.parseInt( pageType.substring(  Page.PageType.follow.toString().length() ) );
                        p.index = pageIndex;
                        LogUtils.i(p.name + " follow" + p.followPageIndex );
                    }
                } else if( pageType.equals( Page.PageType.front.toString() ) ) {
                    p.mType = Page.PageType.front;
                    ++pageIndex;
                    p.index = pageIndex;
                    LogUtils.i(p.name + " front");
                } else {
                    // Pages of any other type are skipped whole: no boxes, queries or background
                    // are read.
                    continue;
                }

                // parse paid content
                String paid = page.getAttribute( XmlAttribute.paidcontent.toString() );
                if( paid.equalsIgnoreCase("true"))
                    p.mPaidContent = Page.PaidConentType._true;
                else if( paid.equalsIgnoreCase("false"))
                    p.mPaidContent = Page.PaidConentType._false;
                else
                    p.mPaidContent = Page.PaidConentType._view;


                // parse queries
                Element e_queries = XmlUtils.getSingleChildElement(page, XmlTag.queries );
                if( e_queries != null ) {
                    List<Element> queries = XmlUtils.getElementByTagName( e_queries, XmlTag.query );
                    // mQueries is created only when a queries element exists, so pages without one
                    // keep the Page default.
                    p.mQueries = new ArrayList<>();
                    for (Element q : queries) {
                        String queryString = q.getAttribute(XmlAttribute.section.toString());
                        if (CommonUtils.notEmpty(appConf.original_dynamic_stylesheet)) {
                            // Swaps the configured stylesheet into every occurrence of the query
                            // parameter: with original "a" and replacement "b", "&stylesheet=a"
                            // becomes "&stylesheet=b".
                            queryString = queryString.replace("&stylesheet=" + appConf.original_dynamic_stylesheet, "&stylesheet=" + appConf.replace_dynamic_stylesheet);
                        }
                        p.mQueries.add(queryString);
                    }
                }

                // background
                Element e_background = XmlUtils.getSingleChildElement( page, XmlTag.background );
                // Each front or follow page needs a background child, because it is dereferenced
                // without a null check.
                if( e_background.hasAttribute( XmlAttribute.color.toString() ) ) {
                    p.mBackgroundColor = Tools.parseOpaqueHexColor( e_background.getAttribute( XmlAttribute.color.toString() ), bg );
                    if( bgColorFirstPage == 0 )
                        bgColorFirstPage = p.mBackgroundColor;
                }
                if( e_background.hasAttribute( XmlAttribute.image.toString() ) )
                    p.mImage = e_background.getAttribute( XmlAttribute.image.toString() );

                // Follow pages go into the follow set and the name map for their orientation, but
                // their mParent still points at the front PageSet.
                if( p.mType == Page.PageType.front)
                    pageSet.pages.add(p);
                else {
                    pageSetFollow.pages.add(p);
                    if( pageSet.landscape ) {
                        // Follow pages with the same name collect in one list, in document order,
                        // which is the index used by getFollowPage.
                        ArrayList<Page> alp = followPagesL.get( p.name );
                        if( alp == null ) {
                            alp = new ArrayList<>();
                            followPagesL.put( p.name, alp );
                        }
                        alp.add( p ); // podle jmena strany
                    } else {
                        ArrayList<Page> alp = followPagesP.get( p.name );
                        if( alp == null ) {
                            alp = new ArrayList<>();
                            followPagesP.put( p.name, alp );
                        }
                        alp.add( p );
                    }
                }

                // pars boxes
                p.mBoxes = new ArrayList<>();
                Element boxes = XmlUtils.getSingleChildElement(page, XmlTag.boxes);
                List<Element> box_list = XmlUtils.getElementByTagName(boxes, XmlTag.box);
                for (Element bi : box_list) {

                    Box box = new Box();
                    p.mBoxes.add(box);
                    box.name = bi.getAttribute(XmlAttribute.name.toString());

                    // parse size
                    box.size = Tools.parseSize(XmlUtils.getSingleChildElement(bi, XmlTag.size));

                    // parse background
                    Element eBackground = XmlUtils.getSingleChildElement(bi, XmlTag.background);
                    // A colour takes precedence over an image URL; alpha is read separately and is
                    // 1 when absent.
                    if (eBackground != null && eBackground.hasAttribute(XmlAttribute.color.toString())) {
                        box.bgColor = Tools.parseOpaqueHexColor(eBackground.getAttribute(XmlAttribute.color.toString()), bg);
                    } else if (eBackground != null && eBackground.hasAttribute(XmlAttribute.imageURL.toString())) {
                        box.bgImageUrl = eBackground.getAttribute(XmlAttribute.imageURL.toString());
                    }
                    if (eBackground != null && eBackground.hasAttribute(XmlAttribute.alpha.toString())) {
                        String alphaStr = XmlUtils.getAttribute(eBackground, XmlAttribute.alpha);
                        box.alpha = CommonUtils.notEmpty(alphaStr) ? Double.parseDouble(alphaStr) : 1.0;
                    } else {
                        box.alpha = 1;
                    }

                    // refpage
                    Element refPage = XmlUtils.getSingleChildElement(bi, XmlTag.refpage);
                    if (refPage != null )
                        box.refpageName = refPage.getAttribute(XmlAttribute.name.toString());

                    // parse query
                    Element elemQuery = XmlUtils.getSingleChildElement(bi, XmlTag.query);
                    if (elemQuery != null) {
                        box.querySection = elemQuery.getAttribute(XmlAttribute.section.toString());
                        if (CommonUtils.notEmpty(appConf.original_dynamic_stylesheet)) {
                            box.querySection = box.querySection.replace("&stylesheet=" + appConf.original_dynamic_stylesheet, "&stylesheet=" + appConf.replace_dynamic_stylesheet);
                        }
                        // index, priority and max use the plain overload, while resultRow falls
                        // back to -1 when the attribute is missing.
                        box.queryIndex = XmlUtils.getAttributeInt(elemQuery, XmlAttribute.index);
                        box.queryPriority = XmlUtils.getAttributeInt(elemQuery, XmlAttribute.priority);
                        box.queryMax = XmlUtils.getAttributeInt(elemQuery, XmlAttribute.max);
                        box.queryResultRow = XmlUtils.getAttributeInt(elemQuery, XmlAttribute.resultRow.name(), -1);
                    }

                    // freetext
                    Element elemFreetext = XmlUtils.getSingleChildElement(bi, XmlTag.freetext);
                    if (elemFreetext != null) {
                        box.freetextLabel = XmlUtils.getAttribute(elemFreetext, XmlAttribute.label);
                        // Freetext colour falls back to opaque black when the attribute is missing
                        // or unparsable as handled by parseOpaqueHexColor.
                        box.freetextColor = Tools.parseOpaqueHexColor(XmlUtils.getAttribute(elemFreetext, XmlAttribute.color), 0xff000000);
                        box.freetextFontSpecStr = XmlUtils.getAttribute(elemFreetext, XmlAttribute.font);
                        box.freetextSize = XmlUtils.getAttributeInt(elemFreetext, XmlAttribute.size);

                    }

                    // parse items
                    Element itemsElements = XmlUtils.getSingleChildElement(bi, XmlTag.items);
                    box.items = new ArrayList<>();

                    List<Element> items = XmlUtils.getElementByTagName(itemsElements, XmlTag.item);
                    for (Element item : items) { // item (textblog)
                        Item ii = new Item();
                        // type
                        ii.type = Item.ItemType.valueOf(item.getAttribute(XmlAttribute.type.toString()));
                        // size
                        ii.size = Tools.parseSize(XmlUtils.getSingleChildElement(item, XmlTag.size));
                        Element elemSize_no_image = XmlUtils.getSingleChildElement(item, XmlTag.size_no_image);
                        if(elemSize_no_image != null) {
                            ii.size_no_image = Tools.parseSize(elemSize_no_image);
                        } else {
                            ii.size_no_image = ii.size;
                        }

                        Element elemDataSource = XmlUtils.getSingleChildElement(item, XmlTag.dataSource);
                        if (elemDataSource != null) {
                            String elementName = elemDataSource.getAttribute(XmlAttribute.elementName.toString());
                            if (!CommonUtils.isEmpty(elementName)) {
                                ii.dataSource = elementName;
                                // Width, height and redirect share one try, so a missing width
                                // also skips height and redirect without any log message.
                                try {
                                    ii.width = XmlUtils.getAttributeInt(elemDataSource, "width");
                                    ii.height = XmlUtils.getAttributeInt(elemDataSource, "height");
                                    ii.redirect = XmlUtils.getAttributeBool(elemDataSource, XmlAttribute.redirect);
                                } catch (NumberFormatException e2) {
                                }
                            } else {
                                String providerName = elemDataSource.getAttribute("provider");
                                if (providerName.equals("adtech")) {
                                    ii.provider = providerName;
                                    ii.placementID = elemDataSource.getAttribute("placementid");
                                    ii.refreshRate = XmlUtils.getAttributeInt(elemDataSource, "refresh");
                                } else if (providerName.equals("google")) {
                                    ii.provider = providerName;
                                    ii.placementID = elemDataSource.getAttribute("placementid");
                                    ii.width = XmlUtils.getAttributeInt(elemDataSource, "width");
                                    ii.height = XmlUtils.getAttributeInt(elemDataSource, "height");
                                } else if (providerName.equals("adnuntius")) {
                                    ii.provider = providerName;
                                    ii.placementID = elemDataSource.getAttribute("placementid");
                                }
                            }
                        }

                        // An adweb item with no zoneTag gets the resource prefix plus the page
                        // name; if the resource is empty, "Adweb:" is used, so page "Sport" gives
                        // "Adweb:Sport".
                        if (ii.type == Item.ItemType.adweb && elemDataSource != null) {
                            ii.zoneTag = elemDataSource.getAttribute(XmlAttribute.zoneTag.toString());
                            if (CommonUtils.isEmpty(ii.zoneTag)) {
                                String zoneTagPrefix = MainActivity.instance.getResources().getString(R.string.adweb_prefix);
                                if (CommonUtils.isEmpty(zoneTagPrefix))
                                    zoneTagPrefix = "Adweb:";
                                ii.zoneTag = zoneTagPrefix + p.name;
                            }
                        }
                        Element eItemBackground = XmlUtils.getSingleChildElement(item, XmlTag.background);
                        if (eItemBackground != null) {
                            ii.bgColor = Tools.parseOpaqueHexColor(XmlUtils.getAttribute(eItemBackground, XmlAttribute.color), bg);
                            String alphaStr = XmlUtils.getAttribute(eItemBackground, XmlAttribute.alpha);
                            ii.alpha = CommonUtils.notEmpty(alphaStr) ? Double.parseDouble(alphaStr) : 1;
                        }

                        Element eItemFont = XmlUtils.getSingleChildElement(item, "font-android");
                        if (eItemFont == null) {
                            eItemFont = XmlUtils.getSingleChildElement(item, XmlTag.font);
                            if (eItemFont == null) {
                                eItemFont = XmlUtils.getSingleChildElement(item, "font-ios");
                            }
                        }
                        ii.font = AppConfig.FontInf.parse(eItemFont);

                        Element elemGradient = XmlUtils.getSingleChildElement(item, "gradient");
                        ii.gradient = AppConfig.Gradient.parse(elemGradient);

                        Element elemLines = XmlUtils.getSingleChildElement(item, XmlTag.lines);
                        if (elemLines != null) {
                            ii.lines = XmlUtils.getAttributeInt(elemLines, XmlAttribute.count);
                        }

                        Element eAlign = XmlUtils.getSingleChildElement(item, XmlTag.alignment);
                        if (eAlign != null)
                            ii.alignment = Alignment.valueOf(eAlign.getAttribute(XmlAttribute.type.toString())).ordinal();

                        if (ii.type == Item.ItemType.freetext) {
                            ii.freetextText = XmlUtils.getString(item, "label.text");
                            if(ii.freetextText != null && ii.freetextText.length() == 0)
                                continue;
                        }

                        box.items.add(ii);
                        ii.fixParsedVals();
                    }
                }
            }
            // Added once per pages element, so layouts and layoutsFollow stay index-aligned.
            layouts.add(pageSet);
            layoutsFollow.add(pageSetFollow);
        }

        // pair portrait and landscape pages
        try{
            // layouts holds only front pages, so every pp is front and getPage's front-only rule
            // holds. With no portrait set, ls is null and the resulting exception is swallowed
            // along with any other, so pairing is simply skipped.
            PageSet ls = getPortraitLayout();
            for(Page pp : ls.pages) {
                Page landscapePage = getPage(pp.name, true, pp.mType == Page.PageType.front);
                if (landscapePage != null) {
                    pp.mOrientationPairedPage = landscapePage;
                    landscapePage.mOrientationPairedPage = pp;
                }
            }
        } catch (Exception e){}
    }

    /**
     * Parses a pages element (passed in as root) whose attributes define one image-cell box and
     * one text-cell box shared by every page. Every page is front, and pages use zero-based
     * indexes. The method appends to layouts and layoutsFollow, so they must already exist, as
     * parseLayout ensures.
     */
    public void parseDynamicSmartPhoneLayout(Element root, int bg) {
        AppConfig appConf = MainActivity.instance.getDataSource().getConfig();
        Element e = XmlUtils.getElement(root, XmlTag.attributes.name());
        Box imagecell = new Box();
        Box textcell = new Box();
        List<Element> items_list = XmlUtils.getElementByTagName(e, XmlTag.items.name());
        for (Element f: items_list) {
            // items of type "imagecell" fill the image box and every other type fills the text
            // box; a later items element of the same kind replaces the earlier items, because
            // parseItems resets box.items.
            if (f.getAttribute(XmlAttribute.type.name()).equals("imagecell")) {
                parseItems(f, imagecell, bg);
                if (XmlUtils.getSingleChildElement(f, XmlTag.size) != null)
                    imagecell.size = Tools.parseSize(XmlUtils.getSingleChildElement(f, XmlTag.size));
                else {
                    imagecell.size = new Size();
                    // Without a size child, the cell size comes from width and height attributes
                    // with defaults of 100 and 30.
                    imagecell.size.w = XmlUtils.getAttributeFloat(f, "width", 100);
                    imagecell.size.h = XmlUtils.getAttributeFloat(f, "height", 30);
                }
            } else {
                parseItems(f, textcell, bg);
                if (XmlUtils.getSingleChildElement(f, XmlTag.size) != null)
                    textcell.size = Tools.parseSize(XmlUtils.getSingleChildElement(f, XmlTag.size));
                else {
                    textcell.size = new Size();
                    textcell.size.w = XmlUtils.getAttributeFloat(f, "width", 100);
                    textcell.size.h = XmlUtils.getAttributeFloat(f, "height", 30);
                }
            }

            // tab header
            Element tableHeader = XmlUtils.getElement(e,XmlTag.tableheader.toString());
            if (tableHeader != null) {
                Element fontPage = XmlUtils.getElement(tableHeader, "font-android");
                if(fontPage != null){
                    tableheaderFontInf = AppConfig.FontInf.parse(fontPage);
                }
                if(CommonUtils.notEmpty(XmlUtils.getAttribute(fontPage, XmlAttribute.backgroundcolor))){
                    tableHeaderBgColor = Tools.parseOpaqueHexColor(XmlUtils.getAttribute(fontPage, XmlAttribute.backgroundcolor));
                }
            }
        }

        // dalsi zanoreni
        PageSet pageSet = new PageSet();
        PageSet pageSetFollow = new PageSet();
        // Orientation comes from this pages element itself.
        pageSet.landscape = (Orientation.valueOf( root.getAttribute( XmlAttribute.orientation.toString() ) ) == Orientation.landscape );
        pageSet.pages = new ArrayList<>();
        pageSetFollow.pages = new ArrayList<>();
        pageSetFollow.landscape = pageSet.landscape;
        layouts.add(pageSet);
        // An empty follow set keeps layoutsFollow aligned with layouts; this path creates no
        // follow pages and does no orientation pairing.
        layoutsFollow.add(pageSetFollow);

        ///PAGE
        // index pro FRONT STRANY
        int pageIndex = 0;
        List<Element> pages = XmlUtils.getElementByTagName(root, XmlTag.page.name());
        for( Element page: pages ) {
            Page p = new Page();
            p.mParent = pageSet;
            p.name = page.getAttribute( XmlAttribute.name.toString() );
            // Zero-based here, unlike parseLayout's front numbering from 1: the first page is 0
            // and the second is 1.
            p.index = pageIndex;
            pageIndex++;
            pageSet.pages.add(p);
            // pouze typ front page
            p.mType = Page.PageType.front;
            p.mBoxes = new ArrayList<>();
            // pouze box imagecell a textcell nacteny z pages/attributes
            p.mLayoutBoxImage = imagecell;
            p.mLayoutBoxText = textcell;

            // parse paid content
            String paid = page.getAttribute( XmlAttribute.paidcontent.toString() );
            if( paid.equalsIgnoreCase("true"))
                p.mPaidContent = Page.PaidConentType._true;
            else if( paid.equalsIgnoreCase("false"))
                p.mPaidContent = Page.PaidConentType._false;
            else
                p.mPaidContent = Page.PaidConentType._view;

            // background
            Element e_background = XmlUtils.getSingleChildElement( page, XmlTag.background );
            // As in parseLayout, the background child is required and is dereferenced without a
            // null check.
            if( e_background.hasAttribute( XmlAttribute.color.toString() ) ) {
                p.mBackgroundColor = Tools.parseOpaqueHexColor( e_background.getAttribute( XmlAttribute.color.toString() ), bg );
                if( bgColorFirstPage == 0 )
                    bgColorFirstPage = p.mBackgroundColor;
            }

            // boxes
            List<Element> boxes = XmlUtils.getElementByTagName(XmlUtils.getElement(page, XmlTag.boxes.name()),XmlTag.box);
            for (Element box : boxes) {
                Box box_item = new Box();
                box_item.name = box.getAttribute(XmlAttribute.name.name());
                // Boxes in this path always get a fixed 100 by 30 size, and their font comes only
                // from font-android.
                box_item.size = new Size();
                box_item.size.w = 100;
                box_item.size.h = 30;
                // refpage
                Element refPage = XmlUtils.getSingleChildElement(box, XmlTag.refpage);
                if (refPage != null )
                    box_item.refpageName = XmlUtils.getAttribute(refPage,XmlAttribute.name);
                // background
                Element e_bo_background = XmlUtils.getSingleChildElement(box, XmlTag.background);
                if (e_bo_background != null) {
                    box_item.bgColor = Tools.parseOpaqueHexColor(XmlUtils.getAttribute(e_bo_background, XmlAttribute.color), bg);
                    String alphaStr = XmlUtils.getAttribute(e_bo_background, XmlAttribute.alpha);
                    box_item.alpha = CommonUtils.notEmpty(alphaStr) ? Double.parseDouble(alphaStr) : 1;
                }
                Element elemFont = XmlUtils.getSingleChildElement(box, "font-android");
                box_item.font = AppConfig.FontInf.parse(elemFont);

                // parse query

                Element elemQuery = XmlUtils.getSingleChildElement(box, XmlTag.query);
                // Unlike parseLayout, no resultRow is read here, so queryResultRow keeps the Box
                // default.
                if (elemQuery != null) {
                    box_item.querySection = elemQuery.getAttribute(XmlAttribute.section.toString());
                    if (CommonUtils.notEmpty(appConf.original_dynamic_stylesheet)) {
                        box_item.querySection = box_item.querySection.replace("&stylesheet=" + appConf.original_dynamic_stylesheet, "&stylesheet=" + appConf.replace_dynamic_stylesheet);
                    }
                    box_item.queryIndex = XmlUtils.getAttributeInt(elemQuery, XmlAttribute.index);
                    box_item.queryPriority = XmlUtils.getAttributeInt(elemQuery, XmlAttribute.priority);
                    box_item.queryMax = XmlUtils.getAttributeInt(elemQuery, XmlAttribute.max);
                }

                p.mBoxes.add(box_item);
            }
            LogUtils.i( "Parsed page:" + p.name );
        }
        LogUtils.i( "Parse PageSet finished");
    }

    /**
     * @param index index of the follow page in the list for the given name
     */
    public Page getFollowPage( String name, boolean landscape, int index) {
        try {
            ArrayList<Page> al =  landscape ? followPagesL.get(name) : followPagesP.get(name);
            Page p = al.get(index);
            if( p != null )
                p.followPageIndex = index;
            return p;
        } catch( Exception e ) {
            return null;
        }
    }

    /**
     * Gets count of follow pages (does not consult the page index)
     */
    public int getFollowPagesCount( String name, boolean landscape) {
        // Unknown names give 0 instead of throwing.
        ArrayList<Page> al =  landscape ? followPagesL.get(name) : followPagesP.get(name);
        return al != null ? al.size() : 0;
    }

    /**
     * return first front page
     */
    public Page getFirstPage( boolean landscape) {
        // Only the first PageSet matching the orientation that has a front page is used; returns
        // null before parsing or when no front page exists.
        for( PageSet pageSet : layouts )
        if( pageSet.landscape == landscape ) {
            for( Page page : pageSet.pages ) {
                if( page.mType == Page.PageType.front ) {
                    return page;
                }
            }
        }
        return null;
    }


    /**
     * @param index zero-based index among the follow pages of the given orientation
     * @return Page
     */
    public Page followPageByIndexForOrientation(int index, boolean landscape) {
        // Searches only the first follow set of the given orientation, even if the layout had
        // several pages elements with that orientation; an out-of-range index gives null.
        PageSet ps = null;
        for (PageSet aLayoutsFollow : layoutsFollow) {
            if (aLayoutsFollow.landscape == landscape) {
                ps = aLayoutsFollow;
                break;
            }
        }
        if (ps != null) {
            if (index >= 0 && index < ps.pages.size()) {
                return ps.pages.get(index);
            }
        }
        return null;
    }

    public Page getPage(String pageName, boolean landscape, boolean front) {

        // Only front pages can be looked up; passing false throws IllegalArgumentException, and
        // pageName must not be null.
        if (front == false) throw new IllegalArgumentException();

        // Only the first PageSet of the requested orientation is searched.
        PageSet ps = landscape ? getLandscapeLayout() : getPortraitLayout();
        if (ps != null) {
            for (Page page : ps.pages) {
                if (pageName.equals(page.name) && page.mType == Page.PageType.front) {
                    return page;
                }
            }
        }
        return null;
    }
    public int indexOf(Page page, boolean tenOwnpageSet) {
        // true gives the position in the page's mParent, which for every page parsed here is the
        // front PageSet; false looks in the first follow set whose orientation matches and returns
        // -1 if there is none.
        if (tenOwnpageSet) {
            return page.mParent.indexof(page);
        } else {
            PageSet ps = null;
            for (PageSet aLayoutsFollow : layoutsFollow) {
                if (aLayoutsFollow.landscape == page.mParent.landscape) {
                    ps = aLayoutsFollow;
                    break;
                }
            }
            if (ps != null) {
                return ps.indexof(page);
            } else {
                return -1;
            }
        }
    }

    public PageSet getLandscapeLayout () {
        // Returns the first landscape PageSet, or null before any parse or when none exists.
        PageSet result = null;
        if( layouts != null ) {
            for( PageSet l : layouts ) {
                if( l.landscape ) {
                    result = l;
                    break;
                }
            }
        }
        return result;
    }

    public PageSet getPortraitLayout () {
        // Returns the first portrait PageSet, or null before any parse or when none exists.
        PageSet result = null;
        if( layouts != null ) {
            for( PageSet l : layouts ) {
                if( !l.landscape ) {
                    result = l;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Parses a document which was not necessarily loaded from the web
     */
    public NewsSite parse(Document document, int bg, String baseurl) throws Exception {
        // Chooses between three routes: stored user layouts, user layouts rebuilt from the
        // templates element, or the plain layout in the document. Template download and XML errors
        // propagate out of the method.
        final Element root = document.getDocumentElement();
        type = root.getAttribute( XmlAttribute.type.toString() );
        if( MainActivity.instance.getAppConf().userLayoutsEnabled ) { // je user layout povolen v definici appconfig.xml

            // Preferences are read only while userPages is empty, so once pages are in memory
            // later calls do not reload them.
            if (CommonUtils.isEmpty(userPages)) {
                // nacteni userdefined layoutu ze SP
                loadUserLayouts();
            }
            // With user layouts enabled and at least one stored layout, the templates in this
            // document are ignored and the document's own pages are never parsed.
            if (NewsSite.userLayoutEnabledByUser && CommonUtils.notEmpty(alUserLayouts)) {
                parseWithUserLayout(bg);
                return this;
            }


            // priprava dat pro nastaveni userLayoutu (z elementu templates se vytvori instance UserLayout, Section a UserPage a vlozi se do HT/AL)
            final ArrayList<UserPage> oldUserPages = new ArrayList<>(userPages);// zaloha predchozich uzivatelem zvolenych stran


            Element templates = XmlUtils.getElement(root, XmlTag.templates.name());

            // Templates are processed only when the user has switched the feature on; otherwise
            // parsing falls through to parseLayout.
            if (NewsSite.userLayoutEnabledByUser && templates != null) {

                // * data o layoutech - url je adresa definice sablony
                htUserLayouts.clear();
                alUserLayouts.clear();
                Element elLayouts = XmlUtils.getElement(templates, XmlTag.layouts.name());

                if(elLayouts != null) {
                    List<Element> layouts = XmlUtils.getElementByTagName(elLayouts, XmlTag.layout );
                    for (Element layout : layouts) {
                        UserLayout ul = new UserLayout();
                        ul.name = XmlUtils.getAttribute( layout, XmlAttribute.name.name() );
                        ul.url = XmlUtils.getAttribute( layout, XmlAttribute.url.name() );
                        // relativni url se doplni o baseurl
                        if( CommonUtils.notEmpty(ul.url)  && !ul.url.toLowerCase().startsWith("http")) ul.url = baseurl + ul.url;
                        if (CommonUtils.notEmpty(ul.url)) {
                            // Each template is fetched synchronously while parsing; read errors
                            // propagate out of parse.
                            InputStream is = MainActivity.instance.getDataSource().httpReqIS(ul.url, 6);
                            byte[] input = FileUtils.readInputStreamInByteArray(is);
                            ul.content = new String(input, StandardCharsets.UTF_8);
                        }
                        ul.preview = XmlUtils.getAttribute( layout, XmlAttribute.preview.name() );

                        // The "new" check ignores case, and ul.name must not be null here; the
                        // new-page layout's content and URL are cleared, even though it was
                        // already downloaded, and it is kept only in the table.
                        if ("new".equals(ul.name.toLowerCase())) {
                            ul.content = "";
                            ul.url = "";
                            userLayoutNewPage = ul;
                            htUserLayouts.put(ul.name, ul);
                        } else {
                            htUserLayouts.put(ul.name, ul);
                            alUserLayouts.add( ul );
                        }

                    }
                }

                // * data o sekcich

                htUserSections.clear();
                alUserSections.clear();
                Element elSections = XmlUtils.getElement(templates, XmlTag.sections.name());

                if(elSections != null) {
                    List<Element> sections = XmlUtils.getElementByTagName(elSections, XmlTag.section );
                    for (Element section : sections) {
                        Section sec = new Section();
                        sec.name = XmlUtils.getAttribute( section, XmlAttribute.name.name() );
                        sec.desk = XmlUtils.getAttribute( section, XmlAttribute.desk.name() );
                        htUserSections.put(sec.name, sec);
                        alUserSections.add( sec );
                    }
                }

                // The page list is rebuilt from the template defaults, each named from its index
                // and section: index "1" and section "sport" give "1 - sport".
                this.userPages.clear();
                // * data o strankach
                Element pages = XmlUtils.getElement(templates, XmlTag.pages.name());
                userLayoutMaxPages = XmlUtils.getAttributeInt(pages, XmlAttribute.maxpages.name(), 10);
                List<Element> page = XmlUtils.getElementByTagName(pages, XmlTag.page );
                for (Element p : page) {
                    UserPage up = new UserPage();
                    up.index = XmlUtils.getAttribute( p, XmlAttribute.index.name() );
                    up.layout = XmlUtils.getAttribute( p, XmlAttribute.layout.name() );
                    up.section = XmlUtils.getAttribute( p, XmlAttribute.section.name() );
                    up.name = up.index + " - " + up.section;
                    this.userPages.add( up );
                }

                // pokud byly drivejsi strany, pouziji se misto doporucenych
                if (CommonUtils.notEmpty(oldUserPages)) {
                    this.userPages.clear();
                    this.userPages.addAll(oldUserPages);
                }
                //uloz atributy do sp
                saveUserLayouts();

                if (NewsSite.userLayoutEnabledByUser) {
                    parseWithUserLayout(bg);
                    return this;
                }
            }
        }

        // fallback to the old parsing
        parseLayout( root, bg );
        return this;
    }


    /**
     * Builds a synthetic layout document from the user's pages: each page's template provides one
     * landscape and one portrait page element with placeholders filled in, and the collected
     * elements are wrapped and passed to parseLayout. With no user pages nothing is parsed and
     * layouts keep their earlier value.
     */
    public void parseWithUserLayout(int bg) throws Exception {
        // vygenerovat kompozici zvoleneho layoutu a parsovat jako puvodni definici
        StringBuilder sbIn=new StringBuilder();

        if (userPages.size() > 0) {
            StringBuilder sbLandscape=new StringBuilder();
            StringBuilder sbPortrait=new StringBuilder();

            // Per-desk running counters, with separate "l_" and "p_" keys for landscape and
            // portrait, all starting at 0.
            Hashtable<String, Integer> counters = new Hashtable<>();

            for(Section sec: alUserSections) {
                counters.put("p_" + sec.desk, 0);
                counters.put("l_" + sec.desk, 0);
            }


            for (UserPage userPage : userPages ) {

                Section sec = htUserSections.get(userPage.section);

                // Pages whose section or layout no longer exists are skipped silently.
                if (sec == null)
                    continue; // section ID neexistuje

                UserLayout layout = htUserLayouts.get(userPage.layout);

                if (layout == null) continue;

                String content = layout.content;

                // The template must contain at least two page elements, each closed by </page>;
                // otherwise a search returns -1 and substring throws. The + 7 keeps the closing
                // tag.
                int firstPageStart = content.indexOf("<page ");
                String page = content.substring(firstPageStart);
                String firstPage = page.substring(0, page.indexOf("</page>") + 7);
                String secndPage = content.substring(content.indexOf("<page ", firstPageStart + firstPage.length()));
                secndPage = secndPage.substring(0, secndPage.indexOf("</page>") + 7);

                // If orientation="landscape" first appears within the first 150 characters, the
                // first page element is taken as landscape, otherwise the second. An absent marker
                // gives -1, which also picks the first page, so both choices can select the same
                // element.
                String firstPageContent = (content.indexOf("orientation=\"landscape\"") < 150) ? firstPage : secndPage;
                String secndPageContent = (content.indexOf("orientation=\"portrait\"") < 150) ? firstPage : secndPage;

                // %%PAGENAME%% becomes the escaped "index - section name" and %%SECTION%% becomes
                // the escaped desk.
                firstPageContent = firstPageContent.replace("%%PAGENAME%%", escapeXml(userPage.index + " - " + sec.name));
                firstPageContent = firstPageContent.replace("%%SECTION%%", escapeXml(sec.desk));

                // Each %%START%% is numbered in turn, and the count carries across pages of the
                // same desk: two pages of one desk whose templates have two markers each get 1, 2
                // and then 3, 4.
                while(firstPageContent.contains("%%START%%")) {
                    Integer counter = counters.get("l_" + sec.desk);
                    if(counter != null) {
                        firstPageContent = firstPageContent.replaceFirst("%%START%%", "" + (counter + 1));
                        counters.put("l_" + sec.desk, counter + 1);
                    }
                }

                secndPageContent = secndPageContent.replace("%%PAGENAME%%", escapeXml(userPage.index + " - " + sec.name));
                secndPageContent = secndPageContent.replace("%%SECTION%%", escapeXml(sec.desk));

                while(secndPageContent.contains("%%START%%")) {
                    Integer counter = counters.get("p_" + sec.desk );
                    if(counter != null) {
                        secndPageContent = secndPageContent.replaceFirst("%%START%%", "" + (counter + 1));
                        counters.put("p_" + sec.desk, counter + 1);
                    }
                }

                sbLandscape.append(firstPageContent);
                sbLandscape.append("\n");
                sbPortrait.append(secndPageContent);
                sbPortrait.append("\n");
            }
            // doplnit pages
            sbLandscape.insert(0,"<pages orientation=\"landscape\">\n").append("</pages>\n");
            sbPortrait.insert(0,"<pages orientation=\"portrait\">\n").append("</pages>\n");
            sbIn.append("");
            sbIn.append(sbLandscape);
            sbIn.append("\n");
            sbIn.append(sbPortrait);
            sbIn.append("\n");
        }
        // generovat dummy userpage pro novou stranu
        userPageNewPage = new UserPage();
        userPageNewPage.layout = userLayoutNewPage != null ? userLayoutNewPage.name : null;
        userPageNewPage.section = "new";
        userPageNewPage.name = MainActivity.instance.getResources().getString(R.string.name_for_new_page);

        // vložit k parsování jen, když nějaký layout existuje
        if (sbIn.length() > 0) {
            // The assembled pages get a tablet-type layout root and are parsed with a new DOM
            // parser from the UTF-8 bytes.
            sbIn.insert(0, "<layout type=\"tablet\">\n").append( "\n</layout>\n" );
            ByteArrayInputStream is = new ByteArrayInputStream(sbIn.toString().getBytes(StandardCharsets.UTF_8));
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
            // root element
            Element rootElement = document.getDocumentElement();
            parseLayout(rootElement, bg);
        }
    }

    /**
     * Escapes the five XML special characters for text inserted into templates; & is replaced
     * first, so the entities added by later replacements are not escaped again. For example,
     * "A&B<C" becomes "A&amp;B&lt;C". null is returned unchanged.
     */
    private static String escapeXml(String s) {
        if (s == null) return null;
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Writes the user-layout flag, page limit, layouts, pages and sections to preferences; apply
     * writes them asynchronously.
     */
    public void saveUserLayouts() throws JSONException {
        String sections, layouts;
        // uložit userdefined sekce a layouty do sp
        SharedPreferences prefs = MainActivity.instance.getSharedPreferences("userlayout_def", Context.MODE_PRIVATE);
        sections = Section.toJsonArray(alUserSections);
        // docasne pridame layout pro novou stranu
        if (userLayoutNewPage != null) {
            alUserLayouts.add(userLayoutNewPage);
            layouts = UserLayout.toJsonArray(alUserLayouts);
            alUserLayouts.remove(alUserLayouts.size() - 1);
        } else {
            layouts = UserLayout.toJsonArray(alUserLayouts);
        }
        String usedPagesJson = UserPage.toJsonArray(userPages);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("user_layout_enabled", NewsSite.userLayoutEnabledByUser);
        editor.putInt("userLayoutMaxPages", NewsSite.userLayoutMaxPages);
        editor.putString("layouts", layouts);
        editor.putString("pages", usedPagesJson);
        editor.putString("sections", sections);
        editor.apply();
    }
}
