package de.zalrevex.inews.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import cz.galrirex.inewshd.Constants;
import cz.galrirex.inewshd.DataSource;
import cz.galrirex.inewshd.MainActivity;
import cz.galrirex.inewshd.PDFManager;
import cz.galrirex.inewshd.R;

import inews.XmlUtils;
import inews.model.AppConfig;
import inews.model.PDFTitle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Picks and downloads the newest edition of each title as a zip, unpacks it, and reports the
 * outcome through notifications that all share one id.
 */
public class NewsstandUtils implements Constants {
    public static final String TAG = "NewsstandUtils";

    /**
     * Every notification from this class uses this id, so the "receiving data", "edition
     * available" and error messages all share one slot.
     */
    public static final int NEWSSTAND_NOTIFICATION_ID = -3;

    /**
     * 1,200,000 ms = 20 minutes, the time limit passed to NetUtil.getUrlData for the zip download.
     */
    public static final long NEWSSTAND_MAX_LOADTIME = 1200000;	// 1sek*60*20 = 20min.

    /**
     * Set only after the in-progress check in getNewsStand and cleared in its finally block, so an
     * early return or exception never leaves it set.
     */
    private static volatile boolean newsStandDownloading = false;


    // ----------------------------------------------------------------------------------------------------------------
    // aktuellste NewsStand herunterladen (neueste Datum +ggf. Auswahl der Pods)
    // ----------------------------------------------------------------------------------------------------------------
    public static boolean getNewsStandContent(final Context context, final DataSource ds) {
        // Ends with the result of the last title that has a publication date; results for earlier
        // titles are overwritten.
        boolean bResult = false;
        boolean bAllowDownload = false;

        // laden der Config des NewsStand-Downloads:
        //
        GlobalPurchaseUtil.NewsstandConfig nsc = GlobalPurchaseUtil.getNewsstandConfig(context);
        LogUtils.i("NEWSSTAND: start" + new Date());
        String sUserPreferedEdition = nsc.preferedEditionId;

        // Zunaechst wird geprueft, ob ueberhaupt berechtigt ist, einen Download der Zeitung zu starten:
        //      Der NewsStand-Download muss aktiv sein
        //		und das WLAN muss erlaubt sein
        //      oder das mobile Internet ist erlaubt
        //          mit Ausnahme wenn man auf Roaming ist und Roaming nicht erlaubt ist
        //      oder das Bluetooth Netz ist erlaubt
        //
        LogUtils.i(AndroidUtils.getNetworkInfoForLog(context));
        NetworkInfo networkInfo = AndroidUtils.getNetworkInfo(context);
        // With no active network, downloading stays denied. In the check below, mobile plus the
        // mobile setting allows download unless roaming without roaming permission; Bluetooth is
        // only looked at when that mobile branch does not apply.
        if (networkInfo != null) {
            // Abfragen des WIFI-Status
            boolean wlan = (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                    || (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET);
            // Abfragen des mobilen Internet Status
            boolean mobile = (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                    || (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE_MMS)
                    || (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE_SUPL)
                    || (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE_DUN)
                    || (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI);
            // Abfragen des Bluetooth Status
            boolean bluetooth = (networkInfo.getType() == ConnectivityManager.TYPE_BLUETOOTH);
            // Pruefen, ob Downloadberechtigung besteht:
            if (nsc.active && ((wlan && nsc.wifi) || ((mobile && nsc.mobile) ? !networkInfo.isRoaming() || nsc.roaming : bluetooth && nsc.bluetooth)))
                bAllowDownload = true;
        }

        // networkInfo may be null here; the NullPointerException is caught so the decision is
        // still logged, without the subtype name.
        try {
            LogUtils.i("NEWSSTAND: " + (bAllowDownload ? "Go " : "Denied ") + networkInfo.getSubtypeName());
        } catch (NullPointerException e) {
            LogUtils.i("NEWSSTAND: " + (bAllowDownload ? "Go " : "Denied "));
        }

        if (bAllowDownload) {
            // Titel und Pubdaten holen:
            //
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH is zero-based, so January is passed as 0.
            ds.parsePDFRoot(false, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            for (PDFTitle title : ds.getPDFTitles()) {
                Log.i(TAG,"::getNewsStandContent - found title "+title.name);
                // aktuellstes PubDate lokalisieren:
                //
                PDFTitle.PublicationDate maxDate = null;
                for (PDFTitle.PublicationDate pubDate : title.publDates) {
                    // Strict before(): with equal dates the first one in the list is kept. An
                    // empty publDates leaves maxDate null and the title is skipped.
                    if ((null == maxDate) || maxDate.date.before(pubDate.date)) {
                        maxDate = pubDate;
                    }
                }

                Log.i(TAG,"::getNewsStandContent - last pub date for title "+(null!=maxDate?maxDate.name:"null"));
                if (null != maxDate) {
                    // Aktive Generalabos ermitteln:
                    //
                    List<String> activeAbos;
                    if (ds.getConfig().globalPurchase_enabled) {
                        activeAbos = GlobalPurchaseUtil.getActivePurchasedEditions(maxDate.date, GlobalPurchaseUtil.getActualDate());
                    } else {
                        activeAbos = ds.getActiveAbos2();
                    }

                    bResult = getNewsStand(context, ds, title, sUserPreferedEdition, maxDate, activeAbos);
                }
            }
        }

        return bResult;
    }


    // ---------------------------------------------------------------------------------------------------------------
    // Bestimmung und Download des aktuellsten PDF zur Anzeige
    //
    // result: true, wenn die Ausgabe entpackt wurde, bereits aktuell ist oder schon ein Download laeuft,
    //		   sonst false
    // ---------------------------------------------------------------------------------------------------------------
    private static boolean getNewsStand(
            final Context context, // um Benachrichtigungen zeigen zu koennen
            final DataSource ds, // Zugriff DataSource
            final PDFTitle pdfTitle, // zu verwendender PDFTitle
            String sUserPreferedEdition, // Edition, die als default verwendet werden soll
            final PDFTitle.PublicationDate maxDate,
            final List<String> activeAbos // Liste der (aktivierten) Abos, bez. derer Ausgaben der Tageszeitung,
            // die auf jeden Fall angezeigt werden sollen, i.Allg. auch die in sUserPreferedEdition
            // angegeben wurde
    )
    {
        // Edition choice, in order: the preferred edition if it has an active abo; otherwise, with
        // no preference, the first edition with an active abo; then the first config edition if
        // paid; then the first paid edition.
        boolean result = false;
        PDFTitle.PublicationDate.PDFEdition pdfEdition = null;
        try {
            // wenn der Benutzer kein Abo fuer sUserPreferedEdition besitzt, wird sie ignoriert:
            //
            if (!activeAbos.contains(sUserPreferedEdition)) {
                sUserPreferedEdition = "";
            }

            ds.fetchAllDateEditions(maxDate, null);

            // aktuelles PubDate naeher laden (d.h. auch die PDFEditions zum PubDate laden)
            //
            ArrayList<PDFTitle.PublicationDate> tmpDatesList = new ArrayList<PDFTitle.PublicationDate>();
            tmpDatesList.add(maxDate);
            ds.loadPDFInfo(pdfTitle, tmpDatesList);

            for (PDFTitle.PublicationDate.PDFEdition tmpEdition : maxDate.editions) {
                // bevorzugte Edition oder, wenn keine bevorzugt ist, jede Edition:
                if ((tmpEdition.name.equals(sUserPreferedEdition)) || CommonUtils.isEmpty(sUserPreferedEdition)) {
                    // und wenn das Abo fuer tmpEdition bestellt wurde: laden!
                    if (activeAbos.contains(tmpEdition.name)) {
                        pdfEdition = tmpEdition;
                        break;
                    }
                }
            }

            // wenn kein bevorzugtes Pub gefunden wurde, wird die erste Edition aus der Config genommen,
            // sofern sie bezahlt ist:

            if (pdfEdition == null) {
                if (CommonUtils.notEmpty(maxDate.editions)) {
                    AppConfig.Edition configEdition = ds.getConfig().editions.get(0);
                    for (PDFTitle.PublicationDate.PDFEdition tmpEdition : maxDate.editions) {
                        if (tmpEdition.name.equals(configEdition.name) && isEditionPaid(ds, tmpEdition)) {
                            pdfEdition = tmpEdition;
                            break;
                        }
                    }
                }
            }

            // wenn auch diese nicht gefunden wurde, wird die erste bezahlte Edition gewaehlt:
            if (pdfEdition == null) {
                if (CommonUtils.notEmpty(maxDate.editions)) {
                    for (PDFTitle.PublicationDate.PDFEdition tmpEdition : maxDate.editions) {
                        if (isEditionPaid(ds, tmpEdition)) {
                            pdfEdition = tmpEdition;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }

        // With no edition chosen, nothing is downloaded and result stays false.
        if (pdfEdition != null) {
            if (pdfEdition.pages.isEmpty()) {
                ds.fetchAllPages(pdfEdition);
            }

            // ------------------------------------------------------------
            // zip-Dateiname und URL zusammensetzen:
            // ------------------------------------------------------------
            String remoteNewsstandZipFile = getRemoteNewsstandZipFilename(ds, pdfEdition);

            String standBaseURL = ds.getConfig().newsStandBaseURL + "/" + remoteNewsstandZipFile;
            // Example: "base/newsstand" + "/t/T/D/E/newsstandzip" becomes
            // "base/t/T/D/E/newsstandzip". Every "/newsstand/" in the URL is replaced.
            if (ds.getConfig().mode.equals("atlas")) {
                // im atlas-Modus '/newsstand/' aus der URL entfernen
                standBaseURL = standBaseURL.replace("/newsstand/", "/");
            }

            // Both ids are appended as query parameters, with '?' before the first unless the URL
            // already contains one. Example: "x.zip" becomes "x.zip?uuid1=A&uuid2=B".
            if (ds.getConfig().epaperStatistics){
                String appID = "";
                try {
                    appID = ds.getUsedContext().getSharedPreferences("", Context.MODE_PRIVATE).getString("appID","");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                standBaseURL = standBaseURL + (standBaseURL.indexOf("?") > 0?"&":"?") + "uuid1=" + appID;

                // The appID fallback survives only if reading the preference throws; a missing
                // "uuid2" key yields "".
                String uuid2 = appID;
                try {
                    uuid2 = ds.getUsedContext().getSharedPreferences("", Context.MODE_PRIVATE).getString("uuid2","");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                standBaseURL = standBaseURL + (standBaseURL.indexOf("?") > 0?"&":"?") + "uuid2=" + uuid2;
            }
            final String standURL = standBaseURL;

            final String INFO_PREFIX = "Start download NewsStand.zip, URL:";


            LogUtils.i(INFO_PREFIX + standURL);
            File newsstandPdfDir = getNewsStandPdfDirectory(ds,pdfEdition);
            File readyFlagFile=new File(newsstandPdfDir,"downloaded");
            // Returns before setting the flag, so a concurrent run gets true and shows no
            // notification.
            synchronized (NewsstandUtils.class) {
                if(newsStandDownloading){
                    LogUtils.i("newsstand download in progress, stop this task");
                    return true;
                }
                newsStandDownloading=true;
            }

            // im Zweifelsfall loeschen, wenn schon vorhanden:
            if (readyFlagFile.exists() && readyFlagFile.delete()) LogUtils.i("Edition already downloaded, flag file deleted");

            try{
                PDFManager pdfManager = new PDFManager(context, ds.DATADIR_PUBLICATIONS, ds);
                boolean b = pdfManager.isEditionDownloaded(pdfEdition);

                // Das modified-Attribut aus der neuen Datei lesen:
                Document docTitleXml = ds.retrieveXmlDocument(ds.getBaseURL() + pdfEdition.href);
                Element rootTitle = docTitleXml.getDocumentElement();

                String sMdf = XmlUtils.getAttribute(rootTitle, "modified");
                final SimpleDateFormat TITLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
                SharedPreferences preferences = context.getSharedPreferences("", Context.MODE_PRIVATE);

                // The pattern's Z expects a numeric offset such as +0100. A missing or unparsable
                // attribute throws, which the catch below logs, leaving result false.
                long lNewModifiedDate = TITLE_DATE_FORMAT.parse(sMdf).getTime();
                // One "updateDate" value is kept for all titles and editions. Default 0 makes the
                // first run differ from any parsed time.
                long lModifiedDate = preferences.getLong("updateDate", 0);

                if (lNewModifiedDate!=lModifiedDate || !b){ // nur laden, wenn geaendert oder noch nicht heruntergeladen
                    File newsStandDownloadDir = new File(ds.DATADIR_PUBLICATIONS + "/newsstand_download/");
                    if (!newsStandDownloadDir.exists()){ if (newsStandDownloadDir.mkdirs()) LogUtils.i("Download directory created"); }

                    // die Daten in eine temporaere lokale Datei laden:
                    File newsStandZipFileTmp = new File(newsStandDownloadDir, "newsstand-" + remoteNewsstandZipFile.replaceAll("/","_"));

                    // wenn newsStandZipFileTmp noch existiert (e.g. abgebrochener Download), loeschen:
                    if (newsStandZipFileTmp.exists() && newsStandZipFileTmp.delete())
                        LogUtils.i("Target file already exists, file deleted");

                    // newsStandZipFileTmp darf jetzt auf keinen Fall existieren!
                    if (!newsStandZipFileTmp.exists()) {
                        LogUtils.i("Start download NewsStand.zip to file:" + newsStandZipFileTmp.getPath());
                        // Name fuer Edition holen:
                        String ednName;


                        if (CommonUtils.isEmpty(pdfEdition.name)) {
                            ednName = context.getResources().getText(R.string.ns_edition_if_no_title).toString();
                        }else{
                            ednName=ds.getEditionNameByID(pdfEdition.name);
                        }
                        // "empfange Daten" anzeigen und Daten holen:
                        AndroidUtils.notification(context, NEWSSTAND_NOTIFICATION_ID, context.getResources().getString(R.string.ns_edition_available_short, ednName), context.getResources().getString(R.string.ns_msg_received), R.drawable.app_icon, null, null);

                        LogUtils.i("NEWSSTAND: start download - " + new Date());
                        // On failure the partial file is removed, so the exists check below skips
                        // unpacking.
                        if (!NetUtil.getUrlData(standURL, newsStandZipFileTmp, NEWSSTAND_MAX_LOADTIME))
                        {
                            // Fehlermeldung anzeigen:
                            LogUtils.e("The edition " + pdfEdition.name + " could not be downloaded");
                            // und das File (das nur Muell enthaelt) entfernen:
                            if (newsStandZipFileTmp.exists() && newsStandZipFileTmp.delete()) LogUtils.i("Clean up after download failed");
                        }
                        LogUtils.i("NEWSSTAND: end download - " + new Date());

                        // Zeitungsinhalte entpacken, sobald der Download beendet ist - nur dann, falls der Download nicht fehlgeschlagen ist!

                    }


                    if (newsStandZipFileTmp.exists()) // dies checkt, ob die Datendatei existiert!
                    {
                        LogUtils.i("Start unzip NewsStand.zip:" + newsStandZipFileTmp.getPath());

                        if (!FileUtils.unzipNewsStand(ds, newsStandZipFileTmp.getPath(), pdfEdition, false)){
                            LogUtils.e("The edition " + pdfEdition.name + " could not be unzipped");
                            // ggf. existierende Reste der Datei ebenfalls loeschen:
                            ds.pdfManager = pdfManager;
                            pdfManager.deleteArchivedEdition(pdfEdition,false,true);

                            if (newsStandZipFileTmp.exists() && newsStandZipFileTmp.delete()) LogUtils.i("Clean up after unzip failed");
                        }else{
                            result = true;
                        }

                        // Runs whether or not unpacking succeeded.
                        ds.setEditionAsDownloaded(pdfEdition, 1);

                        // With this value stored and the edition downloaded, the next run with the
                        // same modified time takes the early return below.
                        preferences.edit().putLong("updateDate", TITLE_DATE_FORMAT.parse(sMdf).getTime()).apply();

                        LogUtils.i("Update first edition - newsstand: " + TITLE_DATE_FORMAT.format(new Date().getTime()));
                        if (MainActivity.instance!=null){
                            MainActivity.instance.updateFirstEdition=false;
                        }
                    }

                    // The temporary zip is removed only when the flag file exists; otherwise it
                    // stays until the existence check before the next download deletes it.
                    if (readyFlagFile.exists() && newsStandZipFileTmp.delete()) LogUtils.i("Clean up after download newsstand");
                } else {
                    // Ausgabe ist bereits aktuell vorhanden
                    preferences.edit().putInt("pushTries", 5).apply();
                    // This return is inside try, so finally still clears newsStandDownloading; no
                    // notification is shown.
                    return true;
                }
            }catch(Exception e){
                // After an exception the flag-file check and the UI refresh below still run, and
                // result stays false, so the error notification follows.
                LogUtils.e("Exception downloading newsstand.zip",e);
            }finally{
                newsStandDownloading=false;
            }

            // ------------------------------------------------------------------------------------------------------
            // eine Zeitung ist angekommen:
            // ------------------------------------------------------------------------------------------------------
            // wenn die Flag-Datei "downloaded" existiert, wird eine Anzeige ueber die neue Zeitungsausgabe erzeugt:

            if (readyFlagFile.exists()) {
                // Name fuer Edition holen:
                String ednName;
                if (CommonUtils.isEmpty(pdfEdition.name)) {
                    ednName = context.getResources().getText(R.string.ns_edition_if_no_title).toString();
                }else{
                    ednName=ds.getEditionNameByID(pdfEdition.name);
                }
                String notificationTitle = context.getResources().getString(R.string.ns_edition_available_short, ednName);
                String notificationMessage = context.getResources().getString(R.string.ns_edition_available_long, ednName);

                String strLedColor = ds.getConfig().newsStandLedColor;

                // Flag 0 on older versions; newer Android versions require an explicit mutability
                // flag for PendingIntents.
                int flag = 0;
                // FLAG_IMMUTABLE gibt es erst ab API 23
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    flag = PendingIntent.FLAG_IMMUTABLE;
                }

                Intent singleTopIntent = new Intent(context, MainActivity.class);
                PendingIntent contentIntent;
                try
                {// create pending intent
                    contentIntent = PendingIntent.getActivity(context, 0, singleTopIntent, flag);
                }
                // catch if for whatever reason it doesn't work out
                catch (Exception e)
                {
                    // Failure leaves contentIntent null; the notification is still posted.
                    contentIntent = null;
                    LogUtils.e("NewsstandUtils PendingIntent.getActivity() Fehler: " + e.getMessage());
                }


                AndroidUtils.notification(context, NEWSSTAND_NOTIFICATION_ID, notificationTitle, notificationMessage, R.drawable.app_icon, strLedColor, contentIntent);

            }
            // Wenn die UI aktiv ist, wird auch direkt die neueste Zeitungsausgabe angezeigt:
            if (MainActivity.instance != null){
                // Runs whether or not a new edition arrived.
                MainActivity.instance.runOnUiThread(MainActivity.instance::refreshNewestEdition);
            }
        }
        // Shown whenever result is false, including when no edition was chosen; sharing the id, it
        // takes the place of an earlier message from this class.
        if (!result) {// Message anzeigen
            AndroidUtils.notification(context, NEWSSTAND_NOTIFICATION_ID, context.getResources().getString(R.string.error), context.getResources().getString(R.string.ns_msg_load_error), R.drawable.app_icon, null, null);
        }
        return (result);
    }// getNewsStand(...)



    /**
     * Local layout DATADIR_PUBLICATIONS/<title>/<publication date name>/<edition name>; the flag
     * file "downloaded" is looked for here.
     */
    public static File getNewsStandPdfDirectory(DataSource ds, PDFTitle.PublicationDate.PDFEdition pdfEdition) {

        final PDFTitle pdfTitle = pdfEdition.getOwner().getOwner();
        final PDFTitle.PublicationDate publicationDate = pdfEdition.getOwner();

        String pdfDirectory;
        pdfDirectory = ds.DATADIR_PUBLICATIONS + File.separator + pdfTitle.name + File.separator
                + publicationDate.name + File.separator + pdfEdition.name;

        return new File(pdfDirectory);
    }

    /**
     * Example with tenant t, title T, date name D, edition E: atlas gives "t/T/D/E/newsstandzip",
     * otherwise "t_T_E_D.zip" (edition before date).
     */
    public static String getRemoteNewsstandZipFilename(DataSource ds, PDFTitle.PublicationDate.PDFEdition pdfEdition){
        if (ds.getConfig().mode.equals("atlas")) {
            // "<ecmsTenantName>/<titel-Name>/<Publikationsdatum>/<pdf Podcast-Name>/newsstandzip"
            String newsStandZip = ds.getConfig().ecmsTenantName + "/" + pdfEdition.getOwner().getOwner().name
                    + "/" + pdfEdition.getOwner().name
                    + "/" + pdfEdition.name + "/newsstandzip";
            Log.d(TAG, "newsStandZip url: " + newsStandZip);
            return newsStandZip;

        } else {
            String newsStandZip = ds.getConfig().ecmsTenantName + "_" + pdfEdition.getOwner().getOwner().name
                    + "_" + pdfEdition.name
                    + "_" + pdfEdition.getOwner().name + ".zip";

            Log.d(TAG, "newsStandZip url: " + newsStandZip);
            return newsStandZip;
        }
    }

    /**
     * With the paywall off every edition counts as paid; otherwise global purchase or DataSource
     * decides.
     */
    protected static boolean isEditionPaid(DataSource ds, PDFTitle.PublicationDate.PDFEdition pdfEdition){

        if(!ds.getConfig().purchaseEnabled){
            return true; // If Paywall not enabled, all editions are paid.
        }
        if (ds.getConfig().globalPurchase_enabled){
            return GlobalPurchaseUtil.checkPurchase(ds.getConfig().globalPurchase_object, pdfEdition.name, pdfEdition.getPublicationDate(), GlobalPurchaseUtil.getActualDate());
        }else{
            return ds.isEditionPaid(pdfEdition);
        }

    }
}
