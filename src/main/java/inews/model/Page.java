/*
 * Builds the on-screen content of one page into a supplied LinearLayout, and supplies a
 * table-of-contents adapter for the page. fillLayout takes one of two paths. On phones configured
 * to show article lists as tables, it turns each data-bearing layout box and each matching table
 * ad space into a RelativeLayout, interleaves the ads among the boxes, hides the page layout and
 * hands the rows to a ListView adapter. Otherwise it paints a full-size layer with a background
 * image or colour and places each box at its pixel position. The list adapters move the prebuilt
 * layouts into reused row views on each bind, and each schedules one delayed refresh.
 */
package inews.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adnuntius.android.sdk.AdnuntiusAdWebView;
import com.adnuntius.android.sdk.CompletionHandler;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import cz.galrirex.inewshd.DataSource;
import cz.galrirex.inewshd.Helper;
import cz.galrirex.inewshd.IActionDelegate;
import cz.galrirex.inewshd.IDebug;
import cz.galrirex.inewshd.ImageLoadingTask;
import cz.galrirex.inewshd.MainActivity;
import cz.galrirex.inewshd.R;
import cz.galrirex.inewshd.Tools;

import de.zalrevex.inews.util.CommonUtils;
import de.zalrevex.inews.util.GoogleAnalyticsUtils;
import de.zalrevex.inews.util.ImageUtils;
import de.zalrevex.inews.util.LogUtils;
import de.valdezo.advertising.MillennialMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * A page keeps two box collections with different roles: mBoxes are placed freely on a full-page
 * layer, while mLayoutBoxes become rows of a scrolling list whose look is borrowed from the two
 * template boxes.
 */
public class Page implements ModelConst, IDebug {
    public String name;
    public boolean isLoading;
    /**
     * Boxes positioned by their own size and offset in the non-table path, and also the source of
     * rows for the table of contents.
     */
    public List<Box> mBoxes;
    /**
     * Rows of the phone table view; each one gets its items and size overwritten from
     * mLayoutBoxText or mLayoutBoxImage before it is laid out.
     */
    public List<Box> mLayoutBoxes;
    public Box mLayoutBoxText, mLayoutBoxImage;
    public PageType mType;
    /**
     * Background image path, resolved against baseURL when it starts with "/" and against
     * defaultURL otherwise.
     */
    public String mImage;
    public List<String> mQueries;
    /**
     * The parent's landscape flag decides which viewport orientation this page may render in, and
     * toString reads it too.
     */
    public PageSet mParent;
    /**
     * Used as the page layer's colour when there is no background image, and as the background of
     * every newly inflated list row.
     */
    public int mBackgroundColor;
    /**
     * Only written to the log in the code shown here.
     */
    public int followPageIndex;
    public int index = 0;
    public PaidConentType mPaidContent;
    public Page mOrientationPairedPage;
    /**
     * Returns false only when the viewport orientation does not match the parent set, after
     * clearing pageLayout. With a null activity nothing is drawn but true is still returned. The
     * table path returns true after moving its content into the activity's list view.
     */
    public boolean fillLayout(LinearLayout pageLayout,
                              final MainActivity mainActivity, IActionDelegate actionDelegate,
                              final int realViewportWidth, final int realViewportHeight)
    {
        // The hit is sent before the orientation check, so it is sent even for calls that later
        // return false.
        GoogleAnalyticsUtils.sendContentPageHit(MainActivity.instance, this);

        int viewportWidth = pageLayout.getWidth();
        int viewportHeight = pageLayout.getHeight();
        // A layout that has not been measured yet reports 0, so the caller's viewport size is used
        // instead. Without this, every box would be scaled against zero.
        if (viewportHeight == 0 || viewportWidth == 0) {
            viewportWidth = realViewportWidth;
            viewportHeight = realViewportHeight;
        }

        if (mainActivity != null) {
            DataSource dataSource = mainActivity.getDataSource();
            AppConfig appConfig = dataSource.getConfig();
            List<AppConfig.AdSpace> ads = (List<AppConfig.AdSpace>)appConfig.getAdSpaces(MainActivity.deviceIsKindle);
            // Works on a copy of the configured ad spaces so the list returned by the config is
            // not touched here.
            ArrayList<AppConfig.AdSpace> adsWork = new ArrayList<>(ads);
            NewsSite newsSite = dataSource.getSite();
            //if the application is running on smartphone and if we want to show on smartphone article list as table view
            final boolean articleListAsTable = MainActivity.PHONE_LAYOUT && (mainActivity.getDataSource().getConfig().article_list_smartphone_as_tableview);
            if (articleListAsTable) {

                final List<RelativeLayout> boxesLayouts = new ArrayList<>();
                final List<RelativeLayout> adLayouts = new ArrayList<>();

                for (AppConfig.AdSpace adSpace : adsWork) {
                    // An ad space is used only when it belongs to the table section and its
                    // subsection equals this page's name.
                    if (adSpace.section.equals(AppConfig.section.table.toString())) {

                        if (this.name.equals(adSpace.subsection)) {

							// Ads are shown unless the stored "showAds" flag has been set to
							// false; it defaults to true.
							boolean showAds = mainActivity.getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("showAds", true);
							
							if (showAds){
                                // Each provider branch puts its ad view into a fresh
                                // RelativeLayout, which then takes the same place in the list as
                                // an article row.
                                final RelativeLayout layout = new RelativeLayout(mainActivity);
                                //DFP
                                if (adSpace.provider.equals(AppConfig.provider.dfp.toString())) {
                                    AdManagerAdView dfpAdView = new AdManagerAdView(MainActivity.instance);
                                    // The ad unit id comes from the ad space's url field for this
                                    // provider.
                                    dfpAdView.setAdSizes(AdSize.SMART_BANNER);
                                    dfpAdView.setAdUnitId(adSpace.url);
                                    AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
                                    dfpAdView.loadAd(adRequest);
                                    layout.addView(dfpAdView);
                                } else if (adSpace.provider.equals(AppConfig.provider.adtech.toString())) {
                                    //MillennialMedia
                                    MillennialMedia millennialMedia = new MillennialMedia(dataSource.getConfig());
                                    layout.addView(millennialMedia.getBanner(mainActivity, adSpace.placementID, adSpace.refresh));
                                } else if (adSpace.provider.equals("html")) {
                                    final WebView composedView = new WebView(MainActivity.instance);
	                               // A generated id gives the web view a unique id inside its
	                               // parent.
	                               composedView.setId(View.generateViewId());
	                               composedView.getSettings().setJavaScriptEnabled(true);
	                               composedView.setTranslationX(0);
	                               composedView.setTranslationY(0);
	                               composedView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
	                               composedView.loadUrl(adSpace.url);

	                               layout.addView(composedView);

                                } else if (adSpace.provider.equals(AppConfig.provider.adnuntius.toString())) {
                                    // This view loads nothing yet; the request is made from the
                                    // list adapter each time the row is bound.
                                    final AdnuntiusAdWebView composedView = new AdnuntiusAdWebView(MainActivity.instance);
                                    composedView.setTranslationX(0);
                                    composedView.setTranslationY(0);
                                    composedView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                                    // the ad unit id is read back from the tag when the ad is requested
                                    composedView.setTag(adSpace.placementID);

                                    layout.addView(composedView);

                                }
                                else {
                                    // Any other provider is shown as a clickable image banner: a
                                    // cached bitmap is used at once if present, otherwise it is
                                    // loaded asynchronously into the view.
                                    ImageView img = new ImageView(mainActivity);
                                    if (adSpace.image != null) {

                                        String imageName = adSpace.image;
                                        String imageKey = Helper.getImageKey(imageName);

                                        final Bitmap cachedImage = MainActivity.getCachedImage(imageKey);
                                        final int dpi = mainActivity.displayMetrics.densityDpi;
                                        if (cachedImage != null) {
                                            cachedImage.setDensity(dpi);
                                            img.setImageBitmap(cachedImage);
                                        } else {
                                            LogUtils.v("loading box image for cachekey " + imageKey);
                                            new ImageLoadingTask(img, actionDelegate.getContextID(), dpi).executeNowOrLater(imageName, imageKey);
                                        }
                                    }

                                    // The banner opens its url in an external web view only when a
                                    // url is configured; otherwise it is not clickable.
                                    if (!CommonUtils.isEmpty(adSpace.url)) {
                                        img.setOnClickListener(v -> MainActivity.openExternalWebView(adSpace.url));
                                    }
                                    img.setTranslationX(0);
                                    img.setTranslationY(0);
                                    img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    // Keeps the banner 300 px tall before its bitmap arrives, so
                                    // the row does not collapse while loading.
                                    img.setMinimumHeight(300);
                                    layout.addView(img, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                }

                                adLayouts.add(layout);
                            }
						}
                    }
                }

                // Boxes without data are skipped, so they produce no row and do not count in the
                // ad spacing below.
                for (Box box : mLayoutBoxes) {
                    if (!box.hasData()) continue;

                    final RelativeLayout layout = new RelativeLayout(mainActivity);

                    // use image box details only if the box has an image
                    if (CommonUtils.isEmpty(box.boxData.imageURL))
                    {
                        // Boxes with no image URL use the text template. If that template has no
                        // size, they fall back to the image template's items and size.
                        box.items = mLayoutBoxText.items;
                        box.size = mLayoutBoxText.size;
                        if (box.size == null) {
                            box.items = mLayoutBoxImage.items;
                            box.size = mLayoutBoxImage.size;
                        }
                    }
                    else
                    {
                        box.items = mLayoutBoxImage.items;
                        box.size = mLayoutBoxImage.size;
                    }

                    // A box whose size or data cannot be resolved throws NullPointerException
                    // somewhere in this block, and the box is left out of the list.
                    try
                    {
                        Size boxSize = box.size.percentizeSelf(viewportWidth, viewportHeight);
                        // set size and position
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) boxSize.w, (int) boxSize.h);

                        layout.setLayoutParams(params);
                        // The box name stored under this tag is read back by
                        // fillPageAlternateWithRessort to group rows under section headers.
                        layout.setTag(R.integer.tag_article_ressort, box.name);

                        box.fillLayout(layout, mainActivity, (int)boxSize.w, (int)boxSize.h, box.boxData, actionDelegate);

                        boxesLayouts.add(layout);
                    }
                    catch (NullPointerException e)
                    {
                        e.printStackTrace();
                    }
                }

                //check if article list have as well ad layouts
                List<RelativeLayout> layoutsWithAdnLayouts = new ArrayList<>();

                if (adLayouts.size() > 0){
                    // Spreads the ads evenly among the boxes. With 10 boxes and 2 ads this gives
                    // 10/3 = 3, and the order becomes b1 b2 b3 A1 b4 b5 b6 b7 A2 b8 b9 b10. When
                    // the quotient is 0, an ad goes before each box until the ads run out. Ads
                    // left over after the last box are added only when there are no boxes at all.
                    int numberOfPerexBetweenAds = boxesLayouts.size() / (adLayouts.size() + 1);
                    int lastLoc = 0;
                    for (RelativeLayout l : boxesLayouts){
                        //here add ad layout
                        if (lastLoc == numberOfPerexBetweenAds && adLayouts.size() > 0){
                            layoutsWithAdnLayouts.add(adLayouts.remove(0));

                            lastLoc = 0;
                        } else {
                            lastLoc++;
                        }

                        layoutsWithAdnLayouts.add(l);
                    }

                    //if article list is empty - leave addlayouts
                    if (boxesLayouts.size() == 0){
                        int layoutsSize = adLayouts.size();

                        for (int i = 0; i < layoutsSize; i++){
                            layoutsWithAdnLayouts.add(adLayouts.remove(0));
                        }

                    }

                }else {
                    // Without ads the box list itself is passed on, not a copy.
                    layoutsWithAdnLayouts = boxesLayouts;
                }

                // Pages get section headers only when the site defines a table header font.
                if (newsSite.tableheaderFontInf != null)
                    fillPageAlternateWithRessort(mainActivity, pageLayout, layoutsWithAdnLayouts, actionDelegate);
                else
                    fillPageAlternate(mainActivity, pageLayout, layoutsWithAdnLayouts, actionDelegate);

                return true;
            }

            // Non-table path: one full-size layer carries the background, and each box is placed
            // on it by translation.
            final RelativeLayout layout = new RelativeLayout(mainActivity);
            layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            if (CommonUtils.notEmpty(this.mImage)) {

                final ImageLoadingTask task = new ImageLoadingTask(actionDelegate.getContextID());
                // The downloaded bitmap is fitted as the layer's background in imageDownloaded
                // rather than put into an ImageView.
                task.onPostResultCall = new ImageLoadingTask.ResultCall() {

                    @Override
                    public boolean setImage() {return false;}

                    @Override
                    public void imageDownloaded(final Bitmap bitmap, byte[] data, boolean noData) {
                        ImageUtils.fitImageBitmapBackground (mainActivity, layout, bitmap);
                    }
                };

                String url;

                // For example, "/img/bg.png" becomes baseURL + "/img/bg.png", while "img/bg.png"
                // becomes defaultURL + "img/bg.png".
                if (this.mImage.startsWith("/")) {
                    url = dataSource.getConfig().baseURL + this.mImage;
                } else {
                    url = dataSource.getConfig().defaultURL + this.mImage;
                }
                Log.d("Page", "fillLayout image url: " + url);
                task.executeNowOrLater(url);

            } else {
                layout.setBackgroundColor(this.mBackgroundColor);
            }

            pageLayout.addView(layout);

            LogUtils.i("Page viewport size = " + viewportWidth + "x" + viewportHeight + ", Page = " + this + "[" + followPageIndex + "]");

            // do not render specific orientation layout if not proper
            if (viewportWidth < viewportHeight && this.mParent.landscape ||
                    viewportWidth > viewportHeight && !this.mParent.landscape) {
                pageLayout.removeAllViews();
                return false;
            }

            for (Box box : mBoxes) {
                // The returned Size supplies the pixel width and height for the layout params and
                // the x and y offsets for the translations below.
                Size boxSize = box.size.percentizeSelf(viewportWidth, viewportHeight);
                final RelativeLayout boxLayout = new RelativeLayout(mainActivity);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) boxSize.w, (int) boxSize.h);
                boxLayout.setLayoutParams(params);
                boxLayout.setTranslationX(boxSize.x);
                boxLayout.setTranslationY(boxSize.y);
                layout.addView(boxLayout);
                // Invalid boxes still get their positioned, coloured layout, but no content.
                if (!box.invalid)
                    box.fillLayout(boxLayout, mainActivity, (int) boxSize.w, (int) boxSize.h, box.boxData, actionDelegate);

                int bgColor = box.bgColor;
                // Only fractional alpha replaces the colour's own alpha channel. For example,
                // alpha 0.5 gives (int)(127.5) = 127 and keeps the red, green and blue values.
                if (box.alpha < 1) {
                    bgColor = Color.argb((int) (255 * box.alpha), Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor));
                }

                boxLayout.setBackgroundColor(bgColor);
            }
        }
        return true;
    }

    /**
     * Shows the prebuilt row layouts in the activity's viewlist ListView in place of the page
     * layout, one layout per list position.
     */
    private void fillPageAlternate(final Activity activity, LinearLayout pageLayout, List<RelativeLayout> boxesLayouts,
                                   IActionDelegate actionDelegate) {
        final LayoutInflater mInflater = LayoutInflater.from(activity);

        pageLayout.setVisibility(View.GONE);
        ListView listView = (ListView) activity.findViewById(R.id.viewlist);
        listView.setVisibility(View.VISIBLE);

        // A snapshot array of the rows; the adapter serves positions from this array.
        final RelativeLayout[] myLayouts = boxesLayouts.toArray(new RelativeLayout[boxesLayouts.size()]);
        final ArrayAdapter<RelativeLayout> arrayAdapter = new ArrayAdapter<RelativeLayout>(activity, R.layout.dc_article_1, myLayouts) {


            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.dc_article_1, null);
                    convertView.setBackgroundColor(mBackgroundColor);
                    holder = new ViewHolder();
                    holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // A view can have only one parent, so the prebuilt row is detached from the row
                // view that last held it before being added to this one. Otherwise addView would
                // throw.
                if (myLayouts[position].getParent() != null)
                    ((ViewGroup) myLayouts[position].getParent()).removeView(myLayouts[position]);
                holder.layout.removeAllViews();
                holder.layout.addView(myLayouts[position]);

                return convertView;
            }

            class ViewHolder {
                RelativeLayout layout;
            }

            ;
        };
        listView.setAdapter(arrayAdapter);

        // refresh the list again after a short delay
        MainActivity.instance.runTask(new Runnable() {
            @Override
            public void run() {
                CommonUtils.tryToSleep(1000);
                MainActivity.instance.runOnUiThread(new Runnable() {
                    public void run() {
                        arrayAdapter.notifyDataSetChanged();
                        listView.requestLayout();
                    }
                });
            }
        }, true);

    }

    /*
    table view with ressort headers
     */
    private void fillPageAlternateWithRessort(final Activity activity, LinearLayout pageLayout, List<RelativeLayout> boxesLayouts,
                                   IActionDelegate actionDelegate) {
        final LayoutInflater mInflater = LayoutInflater.from(activity);

        // The divider is drawn after every row only when this integer resource equals 1.
        boolean showArticleDivider = activity.getResources().getInteger(R.integer.show_article_list_divider_always) == 1;

        pageLayout.setVisibility(View.GONE);
        final NewsSite newsSite = MainActivity.instance.getDataSource().getSite();
        AppConfig.FontInf tableheaderFontInf = newsSite.tableheaderFontInf;
        final int tableHeaderBgColor = newsSite.tableHeaderBgColor;
        ListView listView = (ListView) activity.findViewById(R.id.viewlist);
        listView.setVisibility(View.VISIBLE);

        // These three lists grow in step and stay the same length: viewTypes marks 0 for a header
        // and 1 for a row, listItems holds the header name or the row layout, and ressortNameAray
        // holds the section name for each position.
        final ArrayList<Integer> viewTypes = new ArrayList<Integer>();
        final ArrayList<String> ressortNameAray = new ArrayList<String>();
        final ArrayList<Object> listItems = new ArrayList<Object>();
        // Seeding with the current time makes the first named box differ from the previous name,
        // so it starts a header.
        String currentRessortName = System.currentTimeMillis() + "";
        for (RelativeLayout itemLayout : boxesLayouts) {
            String ressortName = (String) itemLayout.getTag(R.integer.tag_article_ressort);
            if (CommonUtils.notEmpty(ressortName)) {
                if (!currentRessortName.equals(ressortName)){
                    // A new section adds two positions, the header and the row, so its name is
                    // added twice (here and below). For example, boxes "Sport", "Sport", "",
                    // "News" give types 0,1,1,1,0,1.
                    viewTypes.add(0);
                    listItems.add(ressortName);
                    viewTypes.add(1);
                    listItems.add(itemLayout);
                    ressortNameAray.add(ressortName);
                } else {
                    viewTypes.add(1);
                    listItems.add(itemLayout);
                }
                ressortNameAray.add(ressortName);
            } else {
                viewTypes.add(1);
                listItems.add(itemLayout);
                ressortNameAray.add("");
            }
            // Untagged rows, such as ad layouts, reset the current name to "", so a named box
            // after them starts a new header even if it repeats the section before the ad.
            currentRessortName = null == ressortName ? "" : ressortName;
        }

        final boolean finalShowArticleDivider = showArticleDivider;
        final ArrayAdapter<String> arrayAdapter =
                new ArrayAdapter<String>(activity, R.layout.dc_article_1, ressortNameAray) {

                    public int getViewTypeCount() {
                        return 2;
                    }

                    public int getItemViewType(int position) {
                        // Positions past the end report -1; the divider logic relies on this when
                        // it looks at position + 1 on the last row.
                        return viewTypes.size() <= position ? -1 : viewTypes.get(position);
                    }

                    private RelativeLayout getLayout(int position) {
                        if (listItems.get(position) instanceof String)
                            return null;
                        return (RelativeLayout) listItems.get(position);
                    }

                    private String getRessort(int position) {
                        return ressortNameAray.get(position);
                    }


                public View getView(int position, View convertView, ViewGroup parent) {
                    LogUtils.i("Page::getView(" + position + ") " + convertView);
                    ViewHolder holder;
                    ViewHolderRessort holderHead;
                    if (getItemViewType(position) == 1){
                        if (convertView == null) {
                            convertView = mInflater.inflate(R.layout.dc_article_1, null);
                            convertView.setBackgroundColor(mBackgroundColor);
                            holder = new ViewHolder();
                            holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
                            holder.divider = convertView.findViewById(R.id.tvDivider);
                            convertView.setTag(holder);
                        } else {
                            holder = (ViewHolder) convertView.getTag();
                        }

                        // request ads for Adnuntius views inside the item
                        try {
                            // The request body uses the placement id stored in each ad view's tag.
                            // A request is made every time this row is bound, including on scroll
                            // and on the delayed refresh.
                            final int childCount = getLayout(position).getChildCount();

                            for (int i = 0; i < childCount; i++) {
                                if (getLayout(position).getChildAt(i) instanceof AdnuntiusAdWebView) {
                                    AdnuntiusAdWebView child = (AdnuntiusAdWebView) getLayout(position).getChildAt(i);
                                    child.loadFromApi("{\"adUnits\": [{\"auId\": \"" + child.getTag() + "\", \"kv\": [{\"version\":\"10\"}]}]}", new CompletionHandler() {
                                        @Override
                                        public void onComplete(int i) {
                                            Log.d("Adnuntius", "Smartphone Completed ad: " + i);
                                        }

                                        @Override
                                        public void onFailure(String s) {
                                            Log.d("Adnuntius", "Smartphone Failure: " + s);
                                        }
                                    });
                                }
                            }

                        }
                        catch (NullPointerException e) {
                            Log.d("Adnuntius", "Failed to find ad layout");
                        }

                        // Either way the prebuilt layout ends up as the only child of this row's
                        // container; when it still sits in another recycled row, it is detached
                        // first.
                        if (getLayout(position).getParent() == null){
                            holder.layout.removeAllViews();
                            holder.layout.addView(getLayout(position));
                        } else {
                            ((ViewGroup) getLayout(position).getParent()).removeView(getLayout(position));
                            holder.layout.removeAllViews();
                            holder.layout.addView(getLayout(position));
                        }

                        // The divider shows when always enabled, before a header, or on the last
                        // row. It also shows when this row or the next has no section name, and
                        // hides only between two rows of the same named section.
                        if (finalShowArticleDivider || (getItemViewType(position + 1) == -1 || getItemViewType(position + 1) == 0))
                            holder.divider.setVisibility(View.VISIBLE);
                        else if (CommonUtils.isEmpty(ressortNameAray.get(position)) || CommonUtils.isEmpty(ressortNameAray.get(position + 1)))
                            holder.divider.setVisibility(View.VISIBLE);
                        else
                            holder.divider.setVisibility(View.GONE);

                    } else {
                        if (convertView == null) {
                            convertView = mInflater.inflate(R.layout.dc_ressort, null);
                            convertView.setBackgroundColor(mBackgroundColor);
                            holderHead = new ViewHolderRessort();
                            holderHead.textView = (TextView) convertView.findViewById(R.id.tvRessort);
                            convertView.setTag(holderHead);
                        } else {
                            holderHead = (ViewHolderRessort) convertView.getTag();
                        }
                        // Headers are only created for non-empty names, but an empty name still
                        // hides the text instead of showing a blank bar.
                        if (CommonUtils.notEmpty(getRessort(position))) {
                            holderHead.textView.setText(getRessort(position));
                            holderHead.textView.setVisibility(View.VISIBLE);
                            holderHead.textView.setBackgroundColor(tableHeaderBgColor);
                        } else
                            holderHead.textView.setVisibility(View.GONE);
                        if (null != tableheaderFontInf)
                            tableheaderFontInf.applyTo(holderHead.textView, true);
                    }

                    return convertView;
                }

                    class ViewHolder {
                        RelativeLayout layout;
                        View divider;
                    };
                    class ViewHolderRessort {
                        TextView textView;
                    };


                };
        listView.setAdapter(arrayAdapter);


        // refresh the list again after a short delay
        if (MainActivity.instance != null ) {
            ((MainActivity) MainActivity.instance).runTask(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.tryToSleep(1000);
                    ((Activity) MainActivity.instance).runOnUiThread(new Runnable() {
                        public void run() {
                            arrayAdapter.notifyDataSetChanged();
                            listView.requestLayout();
                        }
                    });
                }
            }, true);
        }
    }


    /**
     * Reads mParent, so a page must have its parent set before it is logged.
     */
    public String toString() {
        return "(page[" + name + "] " + (mParent.landscape ? "L" : "P") + ")";
    }

    /**
     * Rows come from searchedBoxes when it is non-null, otherwise from this page's mBoxes that
     * have data, counted in list order.
     */
    public ListAdapter getTocAdapter(final Activity activity, final AppConfig config, final int rowBGColor, final ArrayList<Box> searchedBoxes) {

        final LayoutInflater inflater = activity.getLayoutInflater();

        // Summaries show only when the tocShowSummary string resource reads "true", in any letter
        // case.
        final boolean tocShowSummary = activity.getResources().getString(R.string.tocShowSummary).toUpperCase().equals("TRUE");

        final BaseAdapter adapter = new BaseAdapter()
        {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = inflater.inflate(R.layout.toc_row, parent, false);
                    view.setBackgroundColor(rowBGColor);

                    // Fonts are applied only when a row view is first inflated; a missing toc font
                    // configuration is ignored and the default style stays.
                    try {
                        config.toc.section.font.applyTo((TextView) view.findViewById(R.id.row_title), false);
                        config.toc.article.font.applyTo((TextView) view.findViewById(R.id.row_perex), false);
                    }
                    catch (Exception ignored) {
                    }
                }

                Object item = getItem(position);
                TextView titleTV = (TextView) view.findViewById(R.id.row_title);
                TextView perexTV = (TextView) view.findViewById(R.id.row_perex);
                perexTV.setVisibility(tocShowSummary ? View.VISIBLE : View.GONE);

                // A String row is shown as a section title with an empty summary and a null tag;
                // getItem yields "" when the index is out of range.
                if (item instanceof String) {
                    // section
                    String section = (String)item;
                    titleTV.setText(section);

                    // perex
                    perexTV.setText("");

                    // data
                    view.setTag(null);
                }
                else {
                    // article
                    Box tocBox = (Box)item;
                    QueryData queryData = tocBox.boxData;
                    // This writes the box's page name into its shared QueryData, which is then
                    // stored as the row's tag.
                    queryData.refPage = tocBox.refpageName;

                    // title
                    titleTV.setText(queryData.title.trim());

                    // perex
                    String summary = queryData.summary;
                    // Summaries are cut to their first 200 characters; a 250-character summary
                    // keeps characters 0 to 199, then is trimmed.
                    if (summary == null || summary.length() < 1)
                        perexTV.setText("");
                    else if (summary.length() < 200)
                        perexTV.setText(summary.trim());
                    else
                        perexTV.setText(summary.substring(0, 200).trim());

                    Tools.fixHeightOfTextView(titleTV, 2, false);
                    // data
                    view.setTag(queryData);
                }
                return view;
            }

            @Override
            public long getItemId(int itemIndex) {
                // Ids are box hash codes; the fallback walks the data-bearing boxes to the index
                // each time and returns 0 when the index is not reached.
                if (searchedBoxes != null){
                    Box b = searchedBoxes.get(itemIndex);
                    return b.hashCode();
                }
                else {
                    int i = 0;
                    for (Box box: mBoxes) {
                        if (!box.hasData()) continue;

                        if (i == itemIndex)
                            return box.hashCode();
                        i++;
                    }
                }
                return 0;
            }

            @Override
            public Object getItem(int itemIndex) {
                if (searchedBoxes != null){
                    return searchedBoxes.get(itemIndex);
                }
                else {
                    int i = 0;
                    for (Box box: mBoxes) {
                        if (!box.hasData()) continue;

                        if (i == itemIndex)
                            return box;
                        i++;
                    }
                }

                return "";
            }

            @Override
            public int getCount() {
                if (searchedBoxes != null){
                    return searchedBoxes.size();
                }
                else {
                    int count = 0;
                    // Must count the same data-bearing boxes that getItem and getItemId walk, or
                    // positions would point at the wrong boxes.
                    for (Box box: mBoxes)
                        if (box.hasData()) count++;

                    return count;
                }
            }
        };

        return adapter;
    }

    public enum PageType {front, follow};
    public enum PaidConentType { _true, _false, _view };

}
