package cz.galrirex.inewshd;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.gridlayout.widget.GridLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.zalrevex.inews.util.AndroidUtils;
import de.zalrevex.inews.util.CommonUtils;
import de.zalrevex.inews.util.GlobalPurchaseUtil;
import de.zalrevex.inews.util.LogUtils;
import de.zalrevex.inews.util.NetUtil;
import de.zalrevex.inews.util.Supplement;

import inews.IBuildInfo;
import inews.XmlUtils;
import inews.model.PDFTitle;
import inews.model.PDFTitle.PublicationDate;
import inews.model.PDFTitle.PublicationDate.PDFEdition;
import inews.model.Page;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MainActivity extends Activity implements IDebug, IActionDelegate, Constants {
    public static MainActivity instance;
    public static IBuildInfo buildInfo;
    public static DataSource dataSource;
    public PDFManager pdfManager;
    public static int displayShorterSide;
    private static Page displayedPage;

    // History of visited screens (to support "Back" button)
    private final ArrayList<Integer> screenHistory = new ArrayList<>();

    private LinearLayout mainViewPanel;
    private HorizontalScrollView navigationScrollView;
    private Page diplayedFollowPage;
    private boolean displayedPageIsLandscape;
    private int followUpPageIndex;
    private PublicationDate publicationDateToDisplay;
    boolean supplementReadable;
    boolean isCheckingUpdate = false;
    public String ipaper4SelectedEdition;

    public static boolean editionEditMode = false;
    private static Integer orientationChangeCount = 0;
    private final Hashtable<Integer, Long> htHandledOrientationChanges;


    /**
     * Long press on a supplement edition: while it is downloading, offer to cancel the download,
     * otherwise offer to delete the stored edition.
     */
    boolean onSupplementEditionLongClick(PDFEdition edition, View view) {
        if (edition.downloading || isEditionDownloading(edition.id)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(instance);
            builder.setMessage(R.string.cancel_edition_download).setCancelable(true)
                    .setPositiveButton(instance.getString(R.string.yes), (dialog, id) -> {
                        dialog.dismiss();
                        instance.pdfManager.cancelEditionDownload(edition);
                    })
                    .setNegativeButton(instance.getString(R.string.no),
                            (dialog, id) -> dialog.dismiss());
            builder.create().show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(instance);
            builder.setMessage(R.string.delete_edition).setCancelable(true)
                    .setPositiveButton(getString(R.string.yes), (dialog, id) -> {
                        dialog.dismiss();
                        pdfManager.deleteArchivedEdition(edition, false, true);
                    })
                    .setNegativeButton(getString(R.string.no),
                            (dialog, id) -> dialog.dismiss());
            builder.create().show();
        }
        return true; // consumed
    }

    /**
     * Called only once the page list is loaded, so a click never sees a half-built edition.
     */
    void attachSupplementEditionListeners(ViewGroup view, PDFEdition edition) {
        view.setOnClickListener(vie -> onArchiveEditionClick(edition, view));
        view.setOnLongClickListener(vi -> onSupplementEditionLongClick(edition, vi));
    }

    /**
     * Runs off the UI thread because it fetches and parses the edition XML, and hands back to the
     * UI thread only to attach listeners.
     */
    void loadSupplementPagesAsync(PDFEdition edition, String edname, ViewGroup view) {
        try {
            Document doc = dataSource.retrieveXmlDocument(NetUtil.addParameterToUrl(edition.href, "guest", "true", true));
            Element itemEl = doc.getDocumentElement();
            // A missing Pages element throws here, and the catch below logs it.
            Element pagesRoot = (Element) XmlUtils.getElementByTagName(itemEl, "Pages").get(0);
            Iterator<Element> pageEls = XmlUtils.getElementByTagName(pagesRoot, "Page").iterator();
            int cnt = 0;
            while (pageEls.hasNext()) {
                Element pageEl = pageEls.next();
                // index2 is the position in document order, starting at 0, and is used for the
                // local file name. The "page" attribute goes into index instead.
                PDFEdition.PDFPage page = edition.new PDFPage();
                page.index2 = cnt;
                cnt++;
                page.hrefEmpty = edname;
                page.id = XmlUtils.getAttribute(pageEl, "id");
                page.index = XmlUtils.getAttributeInt(pageEl, "page");
                page.modified = XmlUtils.getAttribute(pageEl, "modified");
                page.name = XmlUtils.getAttribute(pageEl, "name");
                page.previewMedium = XmlUtils.getAttribute(pageEl, "previewMedium");
                page.previewSmall = XmlUtils.getAttribute(pageEl, "previewSmall");
                page.relBsnr = XmlUtils.getAttribute(pageEl, "relBsnr");
                page.url = XmlUtils.getAttribute(pageEl, "url");
                page.section = XmlUtils.getAttribute(pageEl, "section");
                page.pageType = XmlUtils.getAttributeOpt(pageEl, "pageType", "");
                page.panoSnr = XmlUtils.getAttributeInt(pageEl, "panoSnr");
                // Local page files are zero-padded to three digits. For example, index2 2 becomes
                // p_002.pdf and index2 1000 becomes p_1000.pdf.
                String fper = pdfManager.getEditionDir(edition) + File.separator + "p_" + String.format("%03d", page.index2) + ".pdf";
                if (new File(fper).exists()) {
                    edition.downloadedPages++;
                }
                edition.pages.add(page);
            }
        }
        catch (Exception e) {
            LogUtils.e("could not load pages for edition " + edition.name + "/" + edition.getOwner().name, e);
        }
        // Listeners are attached even after a parse failure, with whatever pages were added before
        // it.
        runOnUiThread(() -> attachSupplementEditionListeners(view, edition));
    }

    void onSupplementClickExternal(Supplement supplement, View view) {
        // The supplement opens only if the edition makes it readable or the app config grants free
        // access.
        if (!supplementReadable && !getAppConf().epaperSupplementFreeAccess) {
            Tools.setInfoMessageWithCloseButton(R.string.msg_download_edition_for_supplement, instance, Tools.DEFAULT_DIALOG_THEME);
        } else {
            openExternalWebView(supplement.contentUrl);
        }
    }

    void onSupplementClickInternal(Supplement supplement, View view) {
        if (!supplementReadable && !getAppConf().epaperSupplementFreeAccess) {
            Tools.setInfoMessageWithCloseButton(R.string.msg_download_edition_for_supplement, instance, Tools.DEFAULT_DIALOG_THEME);
        } else {
            openInternalWebViewx(supplement.contentUrl, false);
        }
    }

    /**
     * Hides the indicator if there is one, logs failures that the user did not cause by
     * cancelling, and refreshes the tile only while page 6 is active.
     */
    void onPdfDownloadFinished(DownloadWorker dw, DownloadCompoundTask task) {
        if (dw.indicator != null) {
            try {
                dw.indicator.setVisibility(View.GONE);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        PDFEdition edition = dw.pdfEdition;
        if (!task.downloadedOK && !dw.userCancelled) {
            LogUtils.i("Download failed: " + dataSource.getEditionNameByID(edition.name) + ", " + pdfManager.getEditionFormattedDate(edition));
        }
        if (dw.editionUIItem != null && getActivePage() == 6) {
            pdfManager.updateEditionUIState_forEditionsPage(dw.editionUIItem, edition);
        }
    }

    /**
     * Long press on an archive tile. ht maps edition id to its grid view and list holds the grid's
     * editions. An edition missing from ht is the one shown in the main slot above the grid.
     */
    boolean onArchiveEditionLongClick(final HashMap ht, final GridLayout grid, final ArrayList<PDFEdition> list, View view) {
        final PDFEdition ed = (PDFEdition) view.getTag();
        if (ed.downloading || isEditionDownloading(ed.id)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(instance);
            builder.setMessage(R.string.cancel_edition_download).setCancelable(true)
                    .setPositiveButton(instance.getString(R.string.yes), (dialog, id) -> {
                        dialog.dismiss();
                        instance.pdfManager.cancelEditionDownload(ed);
                    })
                    .setNegativeButton(instance.getString(R.string.no),
                            (dialog, id) -> dialog.dismiss());
            builder.create().show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(instance);
            builder.setMessage(R.string.delete_edition).setCancelable(true)
                    .setPositiveButton(getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    pdfManager.deleteArchivedEdition(ed, false, true);

                                    // Grid tile: remove only its view and list entry.
                                    if (ht.containsKey(ed.id)) {
                                        // delete complete view
                                        grid.removeView((View) ht.remove(ed.id));
                                        list.remove(ed);
                                    } else {
                                        View v = findViewById(R.id.ipaper_archive_main_ed);

                                        // The main slot was the last edition left, so show the
                                        // empty-archive text with a 700 ms fade-in.
                                        if (list.size() == 0) {
                                            findViewById(R.id.ipaper_archive_main_ed).setVisibility(View.GONE);
                                            findViewById(R.id.archive_empty_text).setVisibility(View.VISIBLE);
                                            AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
                                            alpha.setDuration(700);
                                            findViewById(R.id.archive_empty_text).startAnimation(alpha);
                                            updateUI(4);

                                        } else {
                                            PDFEdition pe = list.remove(0); // move first item of list to Main
                                            grid.removeView((View) ht.remove(pe.id));

                                            v.setVisibility(View.VISIBLE);
                                            // Use the cached title image first, load the medium
                                            // preview into a placeholder next, and fall back to
                                            // the bare placeholder.
                                            Bitmap bmp = pdfManager.getEditionTitlePageCachedImage4Archive(pe, 1);
                                            ImageView iv = (ImageView) v.findViewById(R.id.image);
                                            iv.setTag(pe);
                                            v.setTag(pe);

                                            if (bmp != null) {
                                                iv.setImageBitmap(bmp);
                                            } else if (pe.hasPreview()) {
                                                iv.setImageResource(R.drawable.dummypage_big);
                                                ImageLoadingTask task = new ImageLoadingTask(iv, false, 4);
                                                task.ipaperImage4archive = true;
                                                task.ipaperSize = 1;
                                                task.ipaperEdition = pe;
                                                // The preview is scaled toward half of the display's
                                                // shorter side.
                                                task.setScale(true, iv.getWidth(), iv.getHeight(), displayShorterSide / 2, 0);
                                                task.executeNowOrLater(dataSource.getBaseURL() + pe.getPreviewMedium());
                                            } else {
                                                iv.setImageResource(R.drawable.dummypage_big);
                                            }

                                            pdfManager.updateEditionUIState_archive(v, pe);
                                        }
                                    }
                                }
                            })
                    .setNegativeButton(getString(R.string.no),
                            (dialog, id) -> {
                                dialog.dismiss();
                            });
            builder.create().show();
        }
        return true; // consumed
    }

    void onNavigationItemClick(Page page, LinearLayout navigationBar, TextView title, View view) {
        // Tapping the section already shown does nothing.
        if (displayedPage == page) {
            return;
        }
        // Paid sections need a subscription. Non-subscribers get the prompt and the view is not
        // changed.
        if (page.mPaidContent == Page.PaidConentType._true && !isSubscriber()) {
            askPaidContent();
            return;
        }
        int active = getActivePage();
        // On pages 1 and 2, follow-up state is reset. The landscape flag is read from
        // displayedPage before fillAndShowPage runs.
        if (active == 1 || active == 2) {
            followUpPageIndex = 0; // first page
            displayedPageIsLandscape = displayedPage.mParent.landscape;
            diplayedFollowPage = null;
        }

        // A new section starts a fresh back history.
        screenHistory.clear();
        try {
            fillAndShowPage(page, false);
        } catch (Exception e) {
            LogUtils.e("MainActivity::fillAndShowPage " + e.getMessage(), e);
            // If the page could not be shown, the navbar keeps its old highlight.
            return;
        }

        // highlight clicked item
        int size = navigationBar.getChildCount();
        // Reset every item to the normal colour. Items lose bold only when the configured style is
        // not "BOLD".
        for (int i = 0; i < size; i++) {
            View v = navigationBar.getChildAt(i);
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setTextColor(buildInfo.getColor("c_navtext"));
                String style = getResources().getString(R.string.navbar_typeface_style);
                if (!style.equals("BOLD"))
                    tv.setTypeface(title.getTypeface(),Typeface.NORMAL);
            }
        }
        TextView tv = (TextView) view;
        tv.setTextColor(buildInfo.getColor("c_navtext2"));
        int fontConf = getResources().getInteger(R.integer.ressort_bold_text);
        String style = getResources().getString(R.string.navbar_typeface_style);
        // The selected item is made bold only when ressort_bold_text is 1 and the style is not
        // already "BOLD".
        if(fontConf==1 && !style.equals("BOLD"))
            tv.setTypeface(title.getTypeface(),Typeface.BOLD);

        try {  // center the selected navbar button
            int dw = navigationScrollView.getWidth();  // scroll view width
            int iw = view.getWidth();
            // Scroll so the item's centre lands at the viewport's centre. For example, with width
            // 1000 and an item at x=1200 of width 200, the result is 1200 - (500 - 100) = 800.
            // HorizontalScrollView clamps values beyond either end.
            navigationScrollView.scrollTo((int) view.getX() - (dw / 2 - iw / 2), 0);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Section changes always return to page 0, without animation.
        if (active != 0) {
            flipToPageNoAnim(0, false);
        }
        updateFolPageInf(page, false);
    }

    /**
     * Swipes within 6000 ms of the orientation change recorded for the current
     * orientationChangeCount are ignored. Values in htHandledOrientationChanges are
     * System.currentTimeMillis() timestamps.
     */
    void onSwipeLeftLandscapeCheck(boolean landscape) {
        Long l = htHandledOrientationChanges.get(orientationChangeCount);
        LogUtils.i("handleMainSwypeLEFT - lastOrientationChangeOk = " + l);
        if (l != null && l > 0) {
            if (System.currentTimeMillis() - l < 6000) {
                return;
            }
        }
        // A swipe begun in the other orientation is dropped.
        if (landscape != isLandscape()) {
            return;
        }
        try {
            // Go to the previous page of the same parent. The first page (index 0) has no
            // predecessor, and exceptions are swallowed.
            int cnp = displayedPage.mParent.indexof(displayedPage) - 1;
            if (cnp >= 0) setContentPage(cnp, false);
        } catch (Exception exc) {
        }
    }

    /**
     * Blocks for 400 ms, so it must run off the UI thread. The delay lets a rotation settle before
     * the orientation is compared again.
     */
    void onSwipeLeftAfterDelay(boolean landscape) {
        CommonUtils.tryToSleep(400);
        LogUtils.i("landscape=" + isLandscape());
        if (landscape != isLandscape()) {
            return;
        }
        runOnUiThread(() -> onSwipeLeftLandscapeCheck(landscape));
    }

    /**
     * Parses the pages like loadSupplementPagesAsync, then deletes the edition without prompting.
     * The delete runs whether or not parsing succeeded.
     */
    void loadSupplementPagesFromUrl(String edname, PDFEdition edition) {
        try {
            InputStream is = dataSource.httpReqIS(NetUtil.addParameterToUrl(edname, "guest", "true", true), 2);
            Document doc = XmlUtils.parseXml(is);
            Element itemEl = doc.getDocumentElement();
            Element pagesRoot = (Element) XmlUtils.getElementByTagName(itemEl, "Pages").get(0);
            Iterator<Element> pageEls = XmlUtils.getElementByTagName(pagesRoot, "Page").iterator();
            int cnt = 0;
            while (pageEls.hasNext()) {
                Element pageEl = pageEls.next();
                PDFEdition.PDFPage page = edition.new PDFPage();
                page.index2 = cnt;
                cnt++;
                page.hrefEmpty = edname;
                page.id = XmlUtils.getAttribute(pageEl, "id");
                page.index = XmlUtils.getAttributeInt(pageEl, "page");
                page.modified = XmlUtils.getAttribute(pageEl, "modified");
                page.name = XmlUtils.getAttribute(pageEl, "name");
                page.previewMedium = XmlUtils.getAttribute(pageEl, "previewMedium");
                page.previewSmall = XmlUtils.getAttribute(pageEl, "previewSmall");
                page.relBsnr = XmlUtils.getAttribute(pageEl, "relBsnr");
                page.url = XmlUtils.getAttribute(pageEl, "url");
                page.section = XmlUtils.getAttribute(pageEl, "section");
                page.pageType = XmlUtils.getAttributeOpt(pageEl, "pageType", "");
                page.panoSnr = XmlUtils.getAttributeInt(pageEl, "panoSnr");
                String fper = pdfManager.getEditionDir(edition) + File.separator + "p_" + String.format("%03d", page.index2) + ".pdf";
                if (new File(fper).exists()) {
                    edition.downloadedPages++;
                }
                edition.pages.add(page);
            }
        }
        catch (Exception e) {
            LogUtils.e("could not load pages for edition " + edition.name + "/" + edition.getOwner().name, e);
        }

        // just remove it silently
        pdfManager.deleteArchivedEdition(edition, true, true);
        LogUtils.d("Supplement deleted");
    }

    /**
     * Sleeps 500 ms first, so call it off the UI thread. rl slides down from v's height above its
     * place to its place over 1000 ms. If v is not laid out yet, its height is 0 and there is no
     * visible slide.
     */
    void animateInterstitialAdIn(ImageView v, RelativeLayout rl) {
        CommonUtils.tryToSleep(500);
        int vh = v.getHeight();

        final TranslateAnimation animation = new TranslateAnimation(
                0.0f, 0.0f,
                -vh, 0.0f);
        animation.setDuration(1000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rl.setVisibility(ImageView.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl.getLayoutParams();
                rl.setLayoutParams(lp);
                rl.setVisibility(ImageView.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Animations must start on the UI thread.
        runOnUiThread(() -> rl.startAnimation(animation));
    }

    void onSwipeUpClick(View view) {
        handleMainSwypeUP();
    }

    void onSwipeDownClick(View view) {
        handleMainSwypeDOWN();
    }

    /**
     * The refresh spinner is cleared right away and again when reloadAll calls back.
     */
    void onRefreshLayout(SwipeRefreshLayout mSwipeRefreshLayout) {
        reloadAll(() ->
                mSwipeRefreshLayout.setRefreshing(false)
        );
        runOnUiThread(() -> mSwipeRefreshLayout.setRefreshing(false));
    }

    void clearMainViewPanel() {
        mainViewPanel.removeAllViews();
    }

    /**
     * A null page is ignored. Any Throwable is logged so resume carries on.
     */
    void showPageOnResume(Page dp) {
        if (dp != null) {
            try {
                fillAndShowPage(dp);
            } catch (Throwable e) {
                Log.e("MainActivity", e.getMessage(), e);
            }
        }
    }

    /**
     * Searches only the first PDF title. The first publication date holding an edition named
     * ipaper4SelectedEdition is shown on page 6 and stored for showPreferredEdition. With no match
     * nothing changes. An empty title list throws and is caught.
     */
    void selectEditionOnResume() {
        try {
            ArrayList<PDFTitle> pdfTitles = MainActivity.dataSource.getPDFTitles();
            for (PublicationDate publicationDate : pdfTitles.get(0).publDates) {
                boolean found = false;
                for (PDFEdition edition : publicationDate.editions) {
                    if (edition.name.equals(ipaper4SelectedEdition)) {
                        publicationDateToDisplay = publicationDate;
                        updateUI(6, publicationDate);
                        found = true;
                        break;
                    }
                }
                if (found) {
                    return;
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Background-thread work: a 1 s delay, then today's root data is parsed. The progress bar is
     * hidden afterwards even when offline or on error.
     */
    void updateOnResumeBackground() {
        Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
        LogUtils.i("MainActivity onResume() new ThreadID: " + Thread.currentThread().getId());

        // refresh only when the network is connected
        if (AndroidUtils.isNetworkConnected(MainActivity.instance)) {
            try {
                Thread.sleep(1000);
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based (January is 0) and is passed on unchanged.
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                dataSource.parsePDFRoot(false, year, month, day);
                // The newest-issue check is skipped while one is already in progress.
                if (!isCheckingUpdate) {
                    LogUtils.i("onResume() > 1800000 checkNewestIssue() ");
                    checkNewestIssue();
                    refreshNewestEdition();
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        runOnUiThread(() -> findViewById(R.id.initProgressBar).setVisibility(View.GONE));
    }

    /**
     * Unlike updateOnResumeBackground, this checks neither the network nor isCheckingUpdate.
     */
    void updateFirstEditionOnResume() {
        Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
        LogUtils.i("MainActivity Update first edition new ThreadID: " + Thread.currentThread().getId());

        LogUtils.i("onResume() Update first edition -> checkNewestIssue() ");
        checkNewestIssue();
        refreshNewestEdition();
    }


    /**
     * Sleeps 1500 ms, so run it off the UI thread. displayedPage is read after the delay.
     */
    void addAdSpacesAfterDelay() {
        CommonUtils.tryToSleep(1500);
        addInterstitialAdSpaces(displayedPage.name);
    }

    /**
     * With epaperShowEditMode on, the mark shows only while editionEditMode is set. In that state
     * a download in progress also shows it, even before the edition counts as downloaded.
     */
    void updateEditionCloseMark(View cont, PDFEdition edition) {
        ImageView imageView = (ImageView) cont.findViewById(R.id.close_mark);
        if ((getAppConf().epaperShowEditMode && !editionEditMode) ||
                isEditionDownloaded(edition.getOwner(), edition.name) == null) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
        if ((!getAppConf().epaperShowEditMode || editionEditMode) &&
                (isEditionDownloading(edition.id) || pdfManager.isEditionDownloaded(edition))) {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    void hideInitProgressBar() {
        // INVISIBLE keeps the bar's layout space, unlike the GONE used after the background resume
        // update.
        findViewById(R.id.initProgressBar).setVisibility(View.INVISIBLE);
    }

    void hideInitProgressBarOnError() {
        findViewById(R.id.initProgressBar).setVisibility(View.INVISIBLE);
    }

    void showPreferredEdition(GlobalPurchaseUtil.NewsstandConfig newsstandConfig) {
        // Acts only once a publication date has been chosen, for example by selectEditionOnResume.
        if (publicationDateToDisplay != null) {
            try {
                findViewById(R.id.initProgressBar).setVisibility(View.INVISIBLE);
                // The preferred edition id is set before page 6 is built and filled.
                ipaper4SelectedEdition = newsstandConfig.preferedEditionId;
                ensureUI(6);
                updateUI(6, publicationDateToDisplay);
                slideForwardToPage(6);
            }
            catch(NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
