/*
 * Builds one row per supplement, resolving its content and preview URLs against the app's base URL
 * and showing a cached or freshly loaded preview. For the "channelObjects" type, each row wraps
 * the supplement in a PDF edition whose pages are read on a background thread. Click and
 * long-click listeners then open, download, cancel or delete that edition. Other types open the
 * supplement in an external or internal web view, chosen by Android version. Each open path first
 * requires supplements to be readable or freely accessible.
 */
package cz.galrirex.inewshd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.zalrevex.inews.util.AndroidUtils;
import de.zalrevex.inews.util.CommonUtils;
import de.zalrevex.inews.util.ImageUtils;
import de.zalrevex.inews.util.LogUtils;
import de.zalrevex.inews.util.NetUtil;
import de.zalrevex.inews.util.Supplement;

import inews.XmlUtils;
import inews.model.PDFTitle;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

class SupplementListAdapter extends ArrayAdapter<Supplement> {
    final MainActivity activity;
    /**
     * Counts and items come from this list rather than from the ArrayAdapter's own storage.
     */
    final List supplements;
    final LayoutInflater inflater;

    SupplementListAdapter(MainActivity activity, Context context, int resource, List supplements, LayoutInflater inflater) {
        super(context, resource);
        this.activity = activity;
        this.supplements = supplements;
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        return this.supplements.size();
    }

    @Override
    public Supplement getItem(int position) {
        return (Supplement)this.supplements.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so each row gets its own
        // listeners and, for edition rows, its own loading thread.
        ViewGroup itemView = (ViewGroup)this.inflater.inflate(R.layout.supplement_item, null);
        TextView titleView = (TextView)itemView.findViewById(R.id.tvSupplementTitle);
        Supplement supplement = (Supplement)this.supplements.get(position);
        String previewUrl = "";
        String contentUrl = "";

        try {
            // A URL containing "http" counts as absolute; anything else is appended to baseURL, so
            // "supp/a.xml" becomes baseURL + "supp/a.xml". If a value is null, the NPE is caught
            // and any URL not yet set stays an empty string.
            if (supplement.contentUrl.contains("http")) {
                contentUrl = supplement.contentUrl;
            } else {
                contentUrl = this.activity.getAppConf().baseURL + supplement.contentUrl;
            }

            if (supplement.previewUrl.contains("http")) {
                previewUrl = supplement.previewUrl;
            } else {
                previewUrl = this.activity.getAppConf().baseURL + supplement.previewUrl;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        try {
            titleView.setText(Html.fromHtml(supplement.name));
            ImageView previewView = (ImageView)itemView.findViewById(R.id.tvSupplementPreview);
            // On a cache miss a loading task fills the view; on a hit the bitmap's density is set
            // before it is fitted to the view.
            Bitmap cachedImage = MainActivity.getCachedImage(Helper.getImageKey(previewUrl));
            if (cachedImage == null) {
                ImageLoadingTask task = new ImageLoadingTask(previewView, 0, 144);
                task.fitToView = true;
                task.executeNowOrLater(previewUrl);
            } else {
                cachedImage.setDensity(216);
                ImageUtils.fitImageBitmap(previewView, cachedImage);
            }
        } catch (OutOfMemoryError e) {
            // free memory and try once more
            System.gc();

            // Repeats the steps once after a garbage collection; a second OutOfMemoryError is only
            // printed and the preview stays unset.
            try {
                titleView.setText(Html.fromHtml(supplement.name));
                ImageView previewView = (ImageView)itemView.findViewById(R.id.tvSupplementPreview);
                Bitmap cachedImage = MainActivity.getCachedImage(Helper.getImageKey(previewUrl));
                if (cachedImage == null) {
                    ImageLoadingTask task = new ImageLoadingTask(previewView, 0, 144);
                    task.fitToView = true;
                    task.executeNowOrLater(previewUrl);
                } else {
                    cachedImage.setDensity(216);
                    ImageUtils.fitImageBitmap(previewView, cachedImage);
                }
            } catch (OutOfMemoryError retryError) {
                retryError.printStackTrace();
            }
        }

        // The title, date and edition wrap the supplement so the PDF download manager and reader
        // can handle it; the supplement uuid becomes the edition id used by later cancel and
        // delete calls.
        if (this.activity.getAppConf().epaperSupplementType.equals("channelObjects")) {
            PDFTitle title = new PDFTitle();
            title.id = "Beilagen";
            title.name = "Beilagen";
            title.title = "BEILAGEN";
            title.href = contentUrl;
            PDFTitle.PublicationDate date = title.new PublicationDate();
            date.id = "BEILAGEN";
            date.name = "1990-01-01";
            date.date = supplement.publishingDate;
            date.href = contentUrl;
            PDFTitle.PublicationDate.PDFEdition edition = date.new PDFEdition();
            edition.previewSmall = previewUrl;
            edition.name = supplement.uuid;
            edition.href = contentUrl;
            edition.id = supplement.uuid;
            // Every page receives contentUrl as hrefEmpty.
            new Thread(new SupplementListLoadPagesRunnable(this, edition, contentUrl, itemView)).start();
        } else if (AndroidUtils.getAndroidVersion() < 19) {
            // Below API 19 the supplement opens in an external web view; from 19 on it opens
            // internally.
            itemView.setOnClickListener(new SupplementListOpenExternalListener(this, supplement));
        } else {
            itemView.setOnClickListener(new SupplementListOpenInternalListener(this, supplement));
        }

        return itemView;
    }

    /**
     * Dismisses the dialog first, then cancels the running download for that edition id.
     */
    static void onCancelDownloadClick(PDFTitle.PublicationDate.PDFEdition edition, DialogInterface dialog, int which) {
        dialog.dismiss();
        MainActivity.cancelEditionDownload(edition.id);
    }

    static void onKeepDownloadClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    static void onKeepEditionClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    // Waits up to 20 seconds for the edition (or its first pages) before opening the reader.
    void openEditionWhenReady(PDFTitle.PublicationDate.PDFEdition edition) {
        // The page count is checked only after each one-second sleep, so the wait lasts at least a
        // second unless the edition is already complete; pages reaching 3 during the second sleep
        // end it after two seconds.
        int attempt = 0;

        while(attempt < 20 && !this.activity.pdfManager.isEditionDownloaded(edition)) {
            CommonUtils.tryToSleep(1000L);
            ++attempt;
            if (edition.downloadedPages >= 3) {
                break;
            }
        }

        this.activity.displayPDFReaderForEdition(edition, false);
        // Runs on the thread started by onEditionClick and opens the reader even if too few pages
        // arrived, then clears the newsstand download flag.
        MainActivity.newsStandDownloading = false;
    }

    /**
     * Shows an info message unless supplements are readable or free. With two or more pages on
     * disk the reader opens at once; otherwise a download starts and a background thread waits
     * before opening.
     */
    void onEditionClick(PDFTitle.PublicationDate.PDFEdition edition, ViewGroup group, View view) {
        if (!this.activity.supplementReadable && !this.activity.getAppConf().epaperSupplementFreeAccess) {
            Tools.setInfoMessageWithCloseButton(R.string.msg_download_edition_for_supplement, MainActivity.instance, Tools.DEFAULT_DIALOG_THEME);
        } else if (edition.downloadedPages >= 2) {
            this.activity.displayPDFReaderForEdition(edition, false);
        } else {
            this.activity.notifyUser(this.activity.getString(R.string.edition_downloading));
            this.activity.pdfManager.startEditionDownload(edition, false, null, group, false);
            (new Thread(new SupplementListOpenWhenReadyRunnable(this, edition))).start();
        }
    }

    void openSupplementInternally(Supplement supplement, View view) {
        if (!this.activity.supplementReadable && !this.activity.getAppConf().epaperSupplementFreeAccess) {
            Tools.setInfoMessageWithCloseButton(R.string.msg_download_edition_for_supplement, MainActivity.instance, Tools.DEFAULT_DIALOG_THEME);
        } else {
            MainActivity.openInternalWebViewx(supplement.contentUrl, false);
        }
    }

    /**
     * Resetting the count after deletion makes the next click download again instead of opening on
     * deleted pages.
     */
    void onDeleteEditionClick(PDFTitle.PublicationDate.PDFEdition edition, DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.pdfManager.deleteArchivedEdition(edition, true, true);
        edition.downloadedPages = 0;
    }

    /**
     * Always consumes the long press: an idle edition offers deletion, a downloading one offers
     * cancelling.
     */
    boolean onEditionLongClick(PDFTitle.PublicationDate.PDFEdition edition, View view) {
        if (!edition.downloading && !MainActivity.isEditionDownloading(edition.id)) {
            AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(MainActivity.instance);
            deleteBuilder.setMessage(R.string.delete_edition).setCancelable(true).setPositiveButton(this.activity.getString(R.string.yes), new SupplementListDeleteEditionListener(this, edition)).setNegativeButton(this.activity.getString(R.string.no), new SupplementListKeepEditionListener());
            deleteBuilder.create().show();
        } else {
            AlertDialog.Builder cancelBuilder = new AlertDialog.Builder(MainActivity.instance);
            cancelBuilder.setMessage(R.string.cancel_edition_download).setCancelable(true).setPositiveButton(MainActivity.instance.getString(R.string.yes), new SupplementListCancelDownloadListener(edition)).setNegativeButton(MainActivity.instance.getString(R.string.no), new SupplementListKeepDownloadListener());
            cancelBuilder.create().show();
        }

        return true;
    }

    /**
     * Runs on the UI thread after the page scan, so the handlers are attached only once it has
     * ended.
     */
    void attachEditionListeners(ViewGroup group, PDFTitle.PublicationDate.PDFEdition edition) {
        group.setOnClickListener(new SupplementListEditionClickListener(this, edition, group));
        group.setOnLongClickListener(new SupplementListEditionLongClickListener(this, edition));
    }

    // Loads the page list of the supplement edition, counts the pages already on disk
    // and then registers the click handlers on the UI thread.
    void loadEditionPages(PDFTitle.PublicationDate.PDFEdition edition, String hrefEmpty, ViewGroup group) {
        try {
            // Requests the edition XML with guest=true and takes the Page children of the first
            // Pages element; a missing Pages element throws and is caught below.
            List pageElements = XmlUtils.getElementByTagName((Element)XmlUtils.getElementByTagName(MainActivity.dataSource.retrieveXmlDocument(NetUtil.addParameterToUrl(edition.href, "guest", "true", true)).getDocumentElement(), "Pages").get(0), "Page");
            Iterator iterator = pageElements.iterator();

            int pageNumber = 0;
            while (iterator.hasNext()) {
                Element element = (Element)iterator.next();
                PDFTitle.PublicationDate.PDFEdition.PDFPage page = edition.new PDFPage();
                // index2 numbers pages from 0 in document order and names the local file, e.g.
                // index2 2 gives "p_002.pdf" in the edition directory.
                page.index2 = pageNumber++;
                page.hrefEmpty = hrefEmpty;
                page.id = XmlUtils.getAttribute(element, "id");
                page.index = XmlUtils.getAttributeInt(element, "page");
                page.modified = XmlUtils.getAttribute(element, "modified");
                page.name = XmlUtils.getAttribute(element, "name");
                page.previewMedium = XmlUtils.getAttribute(element, "previewMedium");
                page.previewSmall = XmlUtils.getAttribute(element, "previewSmall");
                page.relBsnr = XmlUtils.getAttribute(element, "relBsnr");
                page.url = XmlUtils.getAttribute(element, "url");
                page.section = XmlUtils.getAttribute(element, "section");
                page.pageType = XmlUtils.getAttributeOpt(element, "pageType", "");
                page.panoSnr = XmlUtils.getAttributeInt(element, "panoSnr");
                String pagePath = this.activity.pdfManager.getEditionDir(edition) + File.separator + "p_" + String.format("%03d", page.index2) + ".pdf";
                if ((new File(pagePath)).exists()) {
                    // Each page file found adds to downloadedPages, which onEditionClick compares
                    // with 2 and openEditionWhenReady with 3.
                    ++edition.downloadedPages;
                }
                edition.pages.add(page);
            }
        } catch (Exception e) {
            // On failure the pages parsed so far remain in the edition and listeners are still
            // attached below.
            LogUtils.e("could not load pages for edition " + edition.name + "/" + edition.getOwner().name, e);
        }

        // Posted to the main thread because this method runs on the thread started in getView.
        this.activity.runOnUiThread(new SupplementListAttachListenersRunnable(this, group, edition));
    }

    /**
     * Uses the same access check as the internal path and opens contentUrl as stored, not the URL
     * resolved in getView.
     */
    void openSupplementExternally(Supplement supplement, View view) {
        if (!this.activity.supplementReadable && !this.activity.getAppConf().epaperSupplementFreeAccess) {
            Tools.setInfoMessageWithCloseButton(R.string.msg_download_edition_for_supplement, MainActivity.instance, Tools.DEFAULT_DIALOG_THEME);
        } else {
            MainActivity.openExternalWebView(supplement.contentUrl);
        }
    }
}
