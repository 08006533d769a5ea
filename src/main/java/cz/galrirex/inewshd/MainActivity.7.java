package cz.galrirex.inewshd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.ContextThemeWrapper;

import de.zalrevex.inews.util.AndroidUtils;
import de.zalrevex.inews.util.CommonUtils;
import de.zalrevex.inews.util.LogUtils;
import inews.model.AppConfig;
import inews.model.IMediaBoxesClient;
import inews.model.NewsSite;
import inews.model.PDFTitle;
import inews.model.Page;
import inews.model.PageSet;
import inews.model.QueryData;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.WeakHashMap;

public class MainActivity extends Activity implements IDebug, IActionDelegate, Constants {

    public static MainActivity instance;

    static boolean CACHIN_ON_EXT_MEM_ENABLED = true;

    private static final WeakHashMap<String, Bitmap> imageCache = new WeakHashMap<String, Bitmap>();

    public static DataSource dataSource;

    public static int displayShorterSide;

    private static String CACHE_DIR;
    private static String deviceID;

    private PDFTitle.PublicationDate.PDFEdition editionInReader;

    public boolean offlineMode;

    public abstract class WorkerThread extends Thread {
        private boolean canceled;
        private final int contextId;

        public Object userFlag;

        public WorkerThread(int contextId) {
            this.contextId = contextId;
        }

        public void cancel() {
            canceled = true;
        }

        protected abstract void doWork();

        public boolean isCanceled() {
            return canceled;
        }

        protected void onFinished() {
        }

        /**
         * The task is listed in backgroundTasks only while this method runs, so a started thread
         * that has not yet entered run() is not counted. onFinished runs even when the task was
         * canceled before starting or doWork threw.
         */
        @Override
        public final void run() {
            synchronized (backgroundTasks) {
                backgroundTasks.add(this);
            }
            try {
                // Throwables from doWork are caught and logged so the removal below always
                // happens.
                if (!isCanceled()) doWork();
            } catch (Throwable e) {
                LogUtils.e("WorkerThread: ", e);
            }

            onFinished();
            synchronized (backgroundTasks) {
                backgroundTasks.remove(this);
            }
        }
    }

    private final List<WorkerThread> backgroundTasks;

    private int getBgTasksCountFor(int contextId) {
        synchronized (backgroundTasks) {
            int count = 0;
            for (WorkerThread task: backgroundTasks) {
                if (task.contextId == contextId) count++;
            }
            return count;
        }
    }

    public static Bitmap getCachedImage(String url) {
        return getCachedImage(url, true);
    }
    public static Bitmap getCachedImage(String url, boolean loadFromDisk) {
        if (instance == null) return null;
        // Plain http urls are only logged. The lookup still goes ahead.
        if (url.startsWith("http:")) {
            LogUtils.e("CACHE ERR getCachedImage: " + url);
        }
        // Memory lookup first. WeakHashMap entries can vanish once nothing else holds the key
        // string, so a hit is never guaranteed.
        synchronized (imageCache) {
            Bitmap res = imageCache.get(url);
            if (res != null) return res;
        }
        // With loadFromDisk false, only the memory cache is consulted.
        if (!loadFromDisk) return null;
        try {
            if (CACHIN_ON_EXT_MEM_ENABLED) {
                // The url is appended to CACHE_DIR as a relative path, so cache file names mirror
                // the urls.
                String filename = CACHE_DIR + url;
                if (new File(filename).exists()) {
                    LogUtils.d("GETTING CACHED FROM DISK: " + url);
                    BitmapFactory.Options options=new BitmapFactory.Options();
                    // No density scaling, and 2 bytes per pixel instead of 4, halving memory per
                    // bitmap.
                    options.inScaled = false;
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    Bitmap res = BitmapFactory.decodeFile(filename, options);
                    synchronized (imageCache) {
                        // decodeFile returns null when decoding fails, and that null is stored
                        // like a bitmap.
                        imageCache.put(url, res);
                    }
                    return res;
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }

        return null;
    }
    public static File getCachedImageAsFile( String imgURL ) {
        // Builds the path even when the file does not exist, and does not check for an activity
        // instance.
        String filename = CACHE_DIR + imgURL;
        return new File( filename );
    }
    public static String getDeviceID() {
        return deviceID;
    }
    public static String getDeviceIDWithAppExt() {
        return deviceID + dataSource.getConfig().pushServerDeviceIdExtension;
    }

    public static IMediaBoxesClient getPDFMediaBoxesClient() {
        if (instance == null) return null;
        // The edition open in the reader, or null when none is open or there is no activity
        // instance.
        return instance.editionInReader;
    }

    private boolean pagesReloading = false; // nastavujeme po celou dobu prefetch stranek.
    final void getPages() {
        try {
            // The flag stays true for the whole prefetch and is reset in finally, also on the
            // early return and on a NullPointerException.
            pagesReloading = true;
            NewsSite site = dataSource.getSite();
            PageSet pageSet = site.getPortraitLayout();
            if (pageSet.pages == null) return;
            for (Page page: pageSet.pages) {
                // Stops the prefetch once the activity instance is cleared.
                if (instance == null) break;
                if (page.mType != Page.PageType.front) continue;
                // Skips pages that are fresh or already loading, so a second prefetch does not
                // issue duplicate requests.
                if (dataSource.needFetchData(page) && !dataSource.isPageLoading(page)) {
                    LogUtils.d("fetching page " + page.name);
                    dataSource.fetchDataForPage(page);
                    try {
                        // Pauses 100 ms after each front page fetch. Follow pages are requested
                        // without a pause.
                        Thread.sleep(100);
                    } catch (Exception e) {}
                } else LogUtils.d("dont't needFetchData " + page.toString());

                for (int i = 0; i < site.getFollowPagesCount(page.name, false); i++) {
                    Page follow = site.getFollowPage(page.name, false, i);
                    if (dataSource.needFetchData(follow) && !dataSource.isPageLoading(follow)) {
                        LogUtils.d("fetching page " + follow.name);
                        dataSource.fetchDataForPage(follow);
                    }
                }
            }
            LogUtils.d("PAGES PREFETCHING DONE");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        finally {
            pagesReloading = false;
        }
    }
    private int getRootScreen() {
        // Offline mode takes priority over the epaper setting.
        if (offlineMode)
            return 7;
        else if (dataSource.getConfig().epaperViewActive)
            return 6;
        else return 0;
    }

    public static List<String> getStoreConsumablesIds() {
        List<String> list = new ArrayList<>();
        // An exception while reading the store flag is ignored, and the item list is still read.
        try {
            if(!dataSource.getConfig().androidStoreEnabled)
                return list;
        } catch (Exception e){}
        for (AppConfig.StoreItem item : dataSource.getConfig().storeItems){
            // Ids are lowercased, so callers must compare in lower case.
            list.add(item.id.toLowerCase());
        }
        return list;
    }
    public static List<String> getStoreSubscriptionsIds() {
        List<String> list = new ArrayList<>();
        try {
            if(!dataSource.getConfig().androidStoreEnabled)
                return list;
        } catch (Exception e){}
        for (AppConfig.StoreItem item : dataSource.getConfig().storeItems){
            list.add(item.id.toLowerCase());
        }
        return list;
    }
    public static int getSwipeMinDist() {
        // Integer fifth of the shorter side, e.g. 1080 px gives 216 px.
        return displayShorterSide / 5;
    }

    public static void handleOpenMedia(Context parentActivity, final PDFTitle.PublicationDate.PDFEdition.PDFPage.PageBox box) {
        final List<String> links = new ArrayList<String>();
        instance.getResources().getString(R.string.lblLink);
        for (PDFTitle.MediaNode media : box.medias) {
            if (!media.type.equals(PDFTitle.MediaType.link) && !media.type.equals(PDFTitle.MediaType.ad)) continue;
            if (CommonUtils.notEmpty(media.subtitle)) links.add(media.subtitle);
            else links.add(instance.getResources().getString(R.string.lblLink));
        }
        Collection<PDFTitle.MediaType> mediaTypes = box.getMediaTypes();
        final List<String> labels = new ArrayList<String>();
        final List<PDFTitle.MediaType> types = new ArrayList<PDFTitle.MediaType>();
        // Image and gallery collapse into one gallery entry.
        if (mediaTypes.contains(PDFTitle.MediaType.image) || mediaTypes.contains(PDFTitle.MediaType.gallery)) {
            labels.add(instance.getResources().getString(R.string.lblImage));
            types.add(PDFTitle.MediaType.gallery);
        }
        if (mediaTypes.contains(PDFTitle.MediaType.video)) {
            labels.add(instance.getResources().getString(R.string.lblVideo));
            types.add(PDFTitle.MediaType.video);
        }
        if (mediaTypes.contains(PDFTitle.MediaType.audio)) {
            labels.add(instance.getResources().getString(R.string.lblAudio));
            types.add(PDFTitle.MediaType.audio);
        }
        if (mediaTypes.contains(PDFTitle.MediaType.link)) {
            labels.addAll(links);
            types.add(PDFTitle.MediaType.link);
        }
        if (mediaTypes.contains(PDFTitle.MediaType.ad)) {
            labels.addAll(links);
            types.add(PDFTitle.MediaType.ad);
        }
        // Opens directly without a dialog when only one type is present and there is at most one
        // link label.
        if (types.size() == 1 && links.size() <= 1) {
            final PDFTitle.MediaType mt = types.get(0);
            if (mt == PDFTitle.MediaType.image || mt == PDFTitle.MediaType.gallery) {
                handleOpenMedia( box.createGallery() );
            } else {
                // Every media of the single type is opened in turn, not only the first.
                for (PDFTitle.MediaNode media : box.medias) {
                    if (media.type == types.get(0))
                        handleOpenMedia( media );
                }
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(parentActivity, Tools.DEFAULT_DIALOG_THEME));
            builder.setTitle(R.string.titleSelectMedia)
                .setItems(labels.toArray(new String[0]), (dialog, which) -> {
                    final PDFTitle.MediaType mt = types.get(which);
                    if (mt == PDFTitle.MediaType.image || mt == PDFTitle.MediaType.gallery) {
                        handleOpenMedia( box.createGallery() );
                    }else {
                        for (PDFTitle.MediaNode media : box.medias) {
                            if (media.type == mt)
                                handleOpenMedia( media );
                        }
                    }
                });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    public static void handleOpenMedia(Context parentActivity, QueryData article) {
        final List<PDFTitle.MediaNode> medias = new ArrayList<>();
        final List<String> labels = new ArrayList<String>();
        final List<PDFTitle.MediaType> types = new ArrayList<PDFTitle.MediaType>();

        for (PDFTitle.MediaNode media : article.medias) {
            if (media.type.equals(PDFTitle.MediaType.link)) {
                if (CommonUtils.notEmpty(media.subtitle)) labels.add(media.subtitle);
                else labels.add(instance.getResources().getString(R.string.lblLink));
            } else if (media.type.equals(PDFTitle.MediaType.image)||media.type.equals(PDFTitle.MediaType.gallery)) {
                labels.add(instance.getResources().getString(R.string.lblImage));
            } else if (media.type.equals(PDFTitle.MediaType.video)) {
                labels.add(instance.getResources().getString(R.string.lblVideo));
            } else if (media.type.equals(PDFTitle.MediaType.audio)) {
                labels.add(instance.getResources().getString(R.string.lblAudio));
            } else if (media.type.equals(PDFTitle.MediaType.code)) {

            }

            // Code media get no label and no entry in types or medias.
            if (!media.type.equals(PDFTitle.MediaType.code)){
                types.add(media.type);
                medias.add(media);
            }
        }

        // The article's lead image becomes the first option only when no image or gallery media
        // exists already.
        if (CommonUtils.notEmpty(article.imageURL)) {
            if (!types.contains(PDFTitle.MediaType.image)&&!types.contains(PDFTitle.MediaType.gallery)){
                labels.add(0, instance.getResources().getString(R.string.lblImage));
                types.add(0, PDFTitle.MediaType.image);
                medias.add(0, article.createGallery() );
            }
        }

        // A single label opens directly. Otherwise the user picks from a dialog.
        if (labels.size() == 1) {
            final PDFTitle.MediaType mt = types.get(0);
            if (mt == PDFTitle.MediaType.image || mt == PDFTitle.MediaType.gallery) {
                handleOpenMedia( article.createGallery() );
            } else {
                for (PDFTitle.MediaNode media : article.medias) {
                    if (media.type == types.get(0))
                        handleOpenMedia( media );
                }
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
            builder.setTitle(R.string.titleSelectMedia)
                .setItems(labels.toArray(new String[0]), (dialog, which) -> {
                    final PDFTitle.MediaType mt = types.get(which);
                    if (mt == PDFTitle.MediaType.image || mt == PDFTitle.MediaType.gallery) {
                        handleOpenMedia( article.createGallery() );
                    }else {
                        for (PDFTitle.MediaNode media : article.medias) {
                            if (media.type == mt)
                                handleOpenMedia( media );
                        }
                    }
                });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    public static void handleOpenMedia( final PDFTitle.MediaNode media) {
        handleOpenMedia( media, null, null );
    }
    public static void handleOpenMedia( final PDFTitle.MediaNode media, Bitmap galleryArticlePhoto, String caption) {
        // Does nothing while no activity instance exists.
        if (instance == null) return;
        try {
            AppConfig config = dataSource.getConfig();
            if (media.type == PDFTitle.MediaType.image) {
                openGalleryView(media, galleryArticlePhoto, caption);
            }
            else if (media.type == PDFTitle.MediaType.gallery) {
                openGalleryView(media, galleryArticlePhoto, caption);
            }
            else if (media.type == PDFTitle.MediaType.video) {
                String url = media.url;
                if (config.videoPlayerUrlMatch.length() > 0
                        && config.videoPlayerVideoIdParamName.length() > 0
                        && url.contains( config.videoPlayerUrlMatch )
                        && url.contains( config.videoPlayerVideoIdParamName )) {
                    int pos = url.indexOf(config.videoPlayerVideoIdParamName);
                    // The id starts after the parameter name plus one character for "=". With name
                    // "vid" and url "…?vid=42&t=5", this gives "42&t=5", the cut at "&" leaves
                    // "42", and the url becomes videoPlayerUrl + "42".
                    String absParam = url.substring(pos + config.videoPlayerVideoIdParamName.length() + 1);
                    String paramValue = absParam;
                    if (absParam.contains("&"))
                        paramValue = paramValue.substring(0, absParam.indexOf("&"));
                    url = config.videoPlayerUrl + paramValue;

                    // Below API level 19 the player url always opens in the external browser.
                    if ( AndroidUtils.getAndroidVersion()<19) {
                        openExternalWebView(url);
                    } else{
                        openInternalWebViewx(url, false);
                    }

                } else {
                    // youtube videos vzdy otvirat extern!
                    if (url.contains("youtube")||url.contains("youtu.be")){
                        openExternalWebView(url);
                    }else{
                        openInternalWebViewx(url, false);
                    }
                }
            }
            else if (media.type == PDFTitle.MediaType.audio) {
                Intent audioIntent = new Intent("android.intent.action.VIEW");
                audioIntent.setDataAndType(Uri.parse(media.url), "audio/*");
                // Failures here, e.g. ActivityNotFoundException when no app handles the intent,
                // are swallowed by the catch below.
                instance.startActivity(audioIntent);
            }
            else if (media.type == PDFTitle.MediaType.link) {
                openExternalWebView(media.url);
            }
            else if (media.type == PDFTitle.MediaType.ad) {
                String openMode = config.getMediaIconByType( AppConfig.MediaIconType.ad ).openMode;
                // An ad with no configured open mode is not opened at all.
                if(CommonUtils.isEmpty(openMode)) return;
                // "extern" or API level below 19 opens externally. Any other mode opens the
                // internal view with its flag set to true.
                if( AndroidUtils.getAndroidVersion()<19 || openMode.equals("extern")){
                    openExternalWebView(media.url);
                }else{
                    openInternalWebViewx(media.url, true);
                }
            }
        } catch (Exception e) {
        }
    }
    /**
     * Only checks presence: a memory key or an existing file. Nothing is decoded, so true does not
     * promise a decodable image.
     */
    public static boolean imgCached(String iURL) {
        if (instance == null) return false;
        if (iURL.startsWith("http:")) LogUtils.e("CACHE ERR imgCached: " + iURL);
        synchronized (imageCache) {
            if (imageCache.containsKey(iURL)) return true;
        }
        if (!CACHIN_ON_EXT_MEM_ENABLED) return false;
        String filename = CACHE_DIR + iURL;
        return new File(filename).exists();
    }
}
