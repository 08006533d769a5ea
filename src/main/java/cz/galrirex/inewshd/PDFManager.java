/*
 * Keeps downloaded e-paper editions on disk under a root directory laid out as
 * title/publication-date/edition, with two preview-image caches beside them. A download is a
 * compound task of per-page PDFs, small previews and an optional article zip, run by a
 * DownloadWorker. notifyDownloadFinished then writes a "downloaded" marker and "info" JSON files
 * up the tree and records the edition in the data source. Cleanup methods remove edition files,
 * cached previews and data-source rows by age, and the UI helpers choose state icons and labels
 * and reattach a running worker's progress bar. Methods that use mainActivity or archiveLife need
 * the MainActivity constructor, because the Context one leaves mainActivity null and archiveLife
 * at 0.
 */
package cz.galrirex.inewshd;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.work.WorkManager;

import de.zalrevex.inews.util.AndroidUtils;
import de.zalrevex.inews.util.CommonUtils;
import de.zalrevex.inews.util.FileUtils;
import de.zalrevex.inews.util.GoogleAnalyticsUtils;
import de.zalrevex.inews.util.LogUtils;
import de.zalrevex.inews.util.NewsstandUtils;
import de.valdezo.android.purchase.call.ServiceCallJson;

import inews.model.AppConfig;
import inews.model.PDFTitle;
import inews.model.PDFTitle.PublicationDate;
import inews.model.PDFTitle.PublicationDate.PDFEdition;
import inews.model.PDFTitle.PublicationDate.PDFEdition.PDFPage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class PDFManager implements Constants, IDebug{

	/**
	 * Size codes are string-appended to the edition id to form cache file names, so for id "123"
	 * SIZE_MED gives the file "1231".
	 */
	public static final int SIZE_SMALL = 0;
	public static final int SIZE_MED = 1;
	public static final int SIZE_MED_HALF = 2;

	private final DataSource dataSource;	
	private final String rootDir;
	/**
	 * Counted in days by applyArchiveLife (through Tools.daysToMs) and by setArchiveMinDate
	 * (through Calendar.DATE).
	 */
	private int archiveLife;
	private final String previewCacheDir;
	private final String previewCacheDir4Archive;
	/**
	 * Null when the Context constructor is used; every method that dereferences it then throws.
	 */
	private MainActivity mainActivity;
	/**
	 * Replaced by the R.string.ellipsis resource in both constructors; the literal is only the
	 * field initializer.
	 */
	String ellipsis = "...";
	
	/**
	 * Shared by all instances and created together on first use in
	 * updateEditionUIState_forDatessPage, so a later locale change does not reach them.
	 */
	static SimpleDateFormat sdfLarge ; 
	static SimpleDateFormat sdfSmall ;
	
	/**
	 * Builds the two cache directory paths under root and creates them when absent; a failure in
	 * mkdirs is swallowed, so later writes into them fail on their own.
	 */
	public PDFManager(Context ctx,String root,DataSource ds)
	{
		dataSource = ds;
		rootDir = root;
		previewCacheDir = root + File.separator + "pcache";
		previewCacheDir4Archive = root + File.separator + "a_cache";

		ellipsis = ctx.getResources().getString(R.string.ellipsis);

		try
		{
			File dir = new File(previewCacheDir);
			if (!dir.exists())
				dir.mkdirs();
			dir = new File(previewCacheDir4Archive);
			if (!dir.exists())
				dir.mkdirs();
		}catch(Exception e){};
	}
	
	/**
	 * Same directory setup as the Context constructor, plus the archive life read from the
	 * activity's private preferences under "a_l", defaulting to 14 when unset.
	 */
	public PDFManager(MainActivity mainActivty,String root) {
		
		mainActivity = mainActivty;
		rootDir = root;
		dataSource = mainActivty.getDataSource();
		previewCacheDir = root + File.separator + "pcache";
		previewCacheDir4Archive = root + File.separator + "a_cache";		
		ellipsis = mainActivty.getResources().getString(R.string.ellipsis);
		
		try
		{
			File dir = new File(previewCacheDir);
			if (!dir.exists())
				dir.mkdirs();
			dir = new File(previewCacheDir4Archive);
			if (!dir.exists())
				dir.mkdirs();
		}catch(Exception e){};
		
		archiveLife = mainActivity.getPreferences(Context.MODE_PRIVATE).getInt("a_l", 14);
	}
	
	/**
	 * Maps "download.start.<editionId>" to the start time in milliseconds. startEditionDownload
	 * sets the entry, and the UI update methods read and remove it once the edition stops
	 * downloading, so each timing is sent at most once.
	 */
	private static final Properties downloadProperties = new Properties();

	/**
	 * Static counterpart of deleteEditionData that builds the path from names instead of a
	 * PDFEdition, so it works without a PDFManager instance.
	 */
	public static void deleteEditionDataWithStringID(String editionID,String name,String pubdayName,String editionName)
	{
		String rootDir = MainActivity.dataSource.DATADIR_PUBLICATIONS + File.separator +
				name+ File.separator + pubdayName + File.separator + editionName;
		LogUtils.d("deleteEditionDataWithStringID() id: " + editionID + " title: " + name + " etag: " + pubdayName + " edition: " + editionName);
		LogUtils.d("deleteEditionDataWithStringID() rootDir: " + rootDir);
		long sum = 0;
		File dir = new File(rootDir);
		File[] arr = dir.listFiles();
		// listFiles returns null when the directory is missing or is not a directory, and then
		// nothing is deleted. Only plain files directly inside are removed, and sum is added up
		// but never reported.
		if (null != arr)
			for (File file : arr)
				if (null != file && file.isFile())
					try {sum += file.length();file.delete();}
					catch (Exception ex) {LogUtils.e(ex);}


		// File.delete on a directory succeeds only when it is empty, so a leftover subdirectory
		// keeps the edition directory in place.
		if (null != arr)
			try {new File(rootDir).delete();}
				catch (Exception ex) {};

		// Resetting the per-edition page count to 0 makes the UI state methods stop treating the
		// edition as partly downloaded.
		MainActivity.pageNumberDownloadIndication.put(editionID, 0);
		
	}
	
	private boolean isEditionBuyable(PDFEdition edition) {
		return mainActivity.isEditionBuyable(edition);
	}

	private boolean isEditionPaid(PDFEdition edition) {
		return mainActivity.isEditionPaid(edition);
	}

	/**
	 * Fetches interstitial ad records for an edition and stores one INTERSTITIALS row per record.
	 * Any exception, from the service call, a missing JSON key or the database, is printed and
	 * stops the remaining records without rethrowing.
	 */
	private void loadInterstitials(String editionName,String pubID) {
		try {
			ServiceCallJson sc = new ServiceCallJson();
			// The configured interstitial endpoint wins when non-empty; otherwise one is derived
			// from the global purchase server URL.
			if (dataSource.config.globalPurchase_interstitial.length() > 0) {
				sc.setGlobalPurchaseInterstitial(dataSource.config.globalPurchase_interstitial);
			}else{
				sc.setGlobalPurchaseInterstitial(
						dataSource.config.globalPurchase_serverurl + "/alfaGlobalPurchase/services/");
			}

			String parsed = sc.getInterstitials(editionName, dataSource.config.pdfTitlesObject,pubID);

			DatabaseHelper dbm = new DatabaseHelper(mainActivity);
			SQLiteDatabase db = dbm.getWritableDatabase();
			// The finally closes the helper even when parsing throws partway, so rows already
			// inserted stay stored.
			try {
			JSONArray arr = new JSONArray(parsed);
			int last = arr.length();

			for (int i = 0; i < last; i++) {
				JSONObject jsonDetail = arr.getJSONObject(i);
				ContentValues ce = new ContentValues();

				ce.put("pubday", 		jsonDetail.getString("pubday"));
				ce.put("paper", 		jsonDetail.getString("paper"));
				ce.put("edition", 		jsonDetail.getString("edition"));
				ce.put("position", 		jsonDetail.getString("position"));
				ce.put("section",		jsonDetail.getString("section"));
				ce.put("page",			jsonDetail.getInt("page"));
				ce.put("title",			jsonDetail.getString("title"));
				ce.put("adid",			jsonDetail.getString("adid"));
				ce.put("landing",		jsonDetail.getString("landing"));

				 // Each image whose type contains "smartphone" or "tablet" is stored in a column
				 // named exactly after that type string, so a type with no such column makes that
				 // row's insert fail.
				 JSONArray motivArray = jsonDetail.getJSONArray("motivList");
				 int lMotiv = motivArray.length();
		         for (int iMotiv = 0 ; iMotiv < lMotiv ; iMotiv++){
		            JSONObject jsonImage  = motivArray.getJSONObject(iMotiv);
		            String type = jsonImage.getString("type");
					if(type.contains("smartphone") || type.contains("tablet")){
						ce.put(type, jsonImage.getString("url"));
					}

		         }
				// With CONFLICT_REPLACE, a record that clashes with an existing row on a unique
				// constraint replaces that row instead of failing.
				db.insertWithOnConflict("INTERSTITIALS", null, ce, SQLiteDatabase.CONFLICT_REPLACE);
			}
			} finally {
				dbm.close();
			}

			LogUtils.i("Interstitials: parsed " + parsed); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Computes the earliest archive date, today minus archiveLife days minus the publication count
	 * in days, and stores it in the config as zero-padded yyyyMMdd. With archiveLife 14 and a
	 * count of 7 the calendar moves back 21 days.
	 */
	private void setArchiveMinDate()
	{
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		
		AppConfig cfg = dataSource.getConfig();
		
		// A negative pdfTitlesPublicationCount means unset, and the general publicationCount is
		// used in its place.
		int yearscount = dataSource.getConfig().pdfTitlesPublicationCount < 0 ? 
							dataSource.getConfig().publicationCount : 
							dataSource.getConfig().pdfTitlesPublicationCount ; 
		cal.add(Calendar.DATE, - archiveLife - yearscount );
		
		// When the archive is active, the configured date is kept only if it is earlier than the
		// computed one.
		if(null != cfg.epaperArchiveMinDate && cfg.epaperArchiveActive) {
			
			// Precondition: the configured string starts with eight digits in yyyyMMdd order.
			// Otherwise substring or parseInt throws, and the exception reaches getArchiveLife or
			// setArchiveLife, since nothing here catches it.
			int cfgDate = Integer.parseInt(cfg.epaperArchiveMinDate.substring(0,4)) * 10000
					+ Integer.parseInt(cfg.epaperArchiveMinDate.substring(4,6)) * 100
					+ Integer.parseInt(cfg.epaperArchiveMinDate.substring(6,8));
			// Packing as year*10000 + month*100 + day makes integer order match calendar order, so
			// Math.min picks the earlier date. Calendar.MONTH is zero-based, hence the +1.
			int calDate = cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH)+1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
			int minDate = Math.min(cfgDate, calDate);
			int year = minDate / 10000;
			int month = minDate / 100 % 100;
			int day = minDate % 100;
	
			// The earlier of the configured date and the computed one is written back as
			// zero-padded yyyyMMdd. For example, 2019 01 31 against 2024 03 05 gives 20190131.
			cfg.epaperArchiveMinDate = year+""+(month<=9?("0"+month):month)+""+(day<=9?("0"+day):day);
		}else {
			
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH)+1;
			int day = cal.get(Calendar.DAY_OF_MONTH);
			cfg.epaperArchiveMinDate = year+""+(month<=9?("0"+month):month)+""+(day<=9?("0"+day):day);
		}
	}
	
	/**
	 * Writes the edition's "info" JSON into dir, replacing any earlier file. The "_type" tag tells
	 * the three metadata levels apart, and getDirectoryMetadata reads the file back.
	 */
	private void writeEditionMetadata(PDFEdition ed,String dir)
	{
		try {
			JSONObject json = new JSONObject();
			
			json.put("name", ed.name);
			json.put("title", ed.title);
			json.put("id", ed.id);
			json.put("href", ed.href);
			json.put("_type", "PDFEdition");
			
			try (FileWriter fw = new FileWriter(dir + File.separator + "info")) {
				fw.write(json.toString());
			}
		}catch(Exception e) 
		{
			LogUtils.e(e);
		}
	}
	
	/**
	 * Same as writeEditionMetadata but for the title directory, tagged "PDFTitle"; errors are only
	 * logged.
	 */
	private void writePDFTitleMetadata(PDFTitle title,String dir)
	{
		try {
			JSONObject json = new JSONObject();
			
			json.put("name", title.name);
			json.put("title", title.title);
			json.put("id", title.id);
			json.put("href", title.href);
			json.put("_type", "PDFTitle");
			
			try (FileWriter fw = new FileWriter(dir + File.separator + "info")) {
				fw.write(json.toString());
			}
		}catch(Exception e) 
		{
			LogUtils.e(e);
		}
	}
	
	/**
	 * Publication-date level of the metadata; unlike the other two it has no "title" key.
	 */
	private void writePublicationMetadata(PublicationDate pdate,String dir) {
		
		try {
			JSONObject json = new JSONObject();
			
			json.put("name", pdate.name);
			json.put("id", pdate.id);
			json.put("href", pdate.href);
			json.put("_type", "PublicationDate");
			
			try (FileWriter fw = new FileWriter(dir + File.separator + "info")) {
				fw.write(json.toString());
			}
		}catch(Exception e) 
		{
			LogUtils.e(e);
		}
	}

	/**
	 * Schedules removal of downloaded editions older than archiveLife days on a worker thread and
	 * returns at once. includePurchase is passed straight to BgRunnable and not read here.
	 */
	public void applyArchiveLife(boolean includePurchase) {
		if (!Tools.isSDCardWritable())
			return;

		// A one-element array lets the anonymous worker set a flag that runPostUI can read, since
		// captured locals must be effectively final.
		final boolean [] somethingDeleted = {false};
		
		mainActivity.runWorkerThread(new BgRunnable("apply_life",includePurchase) {
			
			@Override
			public void runPostUI() {
				// The archived-edition notification always fires; a full UI refresh happens only
				// when at least one edition was removed.
				mainActivity.notifyArchivedEditionCleared();
				if (somethingDeleted[0])
					MainActivity.instance.refreshUI();
			}

			@Override
			public void doWork() {
				try {
					// With archiveLife 0, as left by the Context constructor, nothing is removed,
					// but the network cache is still cleared when online.
					if(archiveLife > 0) {
						
						ArrayList<PDFEdition> eds =dataSource.getDownloadedPDFEditions(-1);
						// Cutoff in epoch milliseconds: with archiveLife 14, an edition downloaded
						// 15 days ago has pDownloadDate below so and is removed.
						long so = System.currentTimeMillis() - Tools.daysToMs(archiveLife);
						ArrayList<PDFEdition> deleteList = new ArrayList<>();
						for(PDFEdition pe : eds) {
							if(pe.pDownloadDate < so) {
								File f = new File(getEditionDir(pe));
								// An edition whose directory is already gone is still added to
								// deleteList, so its data-source rows are dropped as well.
								if(f.exists()) {
									
									LogUtils.i("Cleaning downloaded edition: " + pe.name + "/" + pe.getOwner().name);
									deleteEditionImagesForArchivedEdition(pe);
									deleteEditionData(pe);
									deleteList.add(pe);
								} else
								// Edition exists in archive, but not on sdcard, remove it anyways
								deleteList.add(pe);
							}
						}
						
						// Database rows are removed in one batch after all file deletions, so an
						// exception during file deletion leaves every row in place.
						if(deleteList.size() > 0) {
							LogUtils.i("Cleaning " + deleteList.size() + " editions from PDFTREE and PDFINF");
							dataSource.removeEditionsFromDownloaded(deleteList);
							dataSource.removeEditionsFromPDFTree(deleteList);
							somethingDeleted[0] = true;
						}
						
						// The publication-date directory, the parent of each edition directory, is
						// passed for removal as a whole.
						for(PDFEdition pe : deleteList) {
							PublicationDate owner = pe.getOwner();
							String dir = getPublicationDateDir(owner);
							
							Tools.deleteFiles_linuxCmd(dir);
							
							LogUtils.v("[....... rm -r " + dir + "]");
						}
					}
				}catch(Exception e) {
					
					LogUtils.e(e);
				}
				// Runs even after an exception in the cleanup above, because the catch does not
				// return.
				if (AndroidUtils.isNetworkConnected(mainActivity))
					dataSource.clearNetCache(false);
			}
		},511);

		// Checked on the calling thread right after scheduling, so it only logs and does not
		// affect the worker.
		if(archiveLife < 1){
			LogUtils.e("ERROR: applyArchiveLife: archive life < 1!");
		}
	}
	
	/**
	 * Stores a title-page preview as edition id plus size code in the general or archive cache,
	 * overwriting any earlier file. Raw bytes are written as given; otherwise bmp is compressed to
	 * JPEG at quality 90, so bmp must be non-null whenever bytePNG is null.
	 */
	public void cacheEditionTitlePageImage(PDFEdition edition,Bitmap bmp,byte [] bytePNG,int size,boolean isArchive)
	{
		if(!Tools.isSDCardWritable())
			return;
		
		FileOutputStream fout = null;
		
		try {
			
			String fileName = previewCacheDir + File.separator + ( edition.id + size ) ;
			if(isArchive) {
				fileName = previewCacheDir4Archive + File.separator + ( edition.id + size ) ;
			}
			
			fout = new FileOutputStream(fileName);
			if(bytePNG != null) {
				
				fout.write(bytePNG);
			}else {
				
				bmp.compress(Bitmap.CompressFormat.JPEG, 90, fout);
			}
			
		} catch (Exception e) {
			
			LogUtils.e(e);
		}finally {
			
			try {fout.close();}catch(Exception e){};
		}
	}
	
	/**
	 * Removes partially downloaded editions older than the cutoff, working on the calling thread.
	 * The argument goes through Tools.daysToMs, so it is counted in days.
	 */
	public void clearOldPartiallyDownloadedEditions(int years) {
		if (!Tools.isSDCardWritable())
			return;
		ArrayList<PDFEdition> eds =dataSource.getDownloadedPDFEditions(2);
		long so = System.currentTimeMillis() - Tools.daysToMs(years);
		ArrayList<PDFEdition> deleteList = new ArrayList<>();
		for(PDFEdition pe : eds) {
			File f = new File(getEditionDir(pe));
			// Unlike applyArchiveLife, an edition whose directory is missing is skipped and keeps
			// its data-source rows.
			if(f.exists() && pe.pDownloadDate < so) {
				LogUtils.i("Cleaning partially downloaded edition: " + pe.name + "/" + pe.getOwner().name);

				deleteEditionImagesForArchivedEdition(pe);
				deleteEditionData(pe);
				deleteList.add(pe);
			}
		}
		
		if(deleteList.size() > 0) {
			LogUtils.i("Cleaning " + deleteList.size() + " editions from pdftree and PDFINF");
			dataSource.removeEditionsFromDownloaded(deleteList);
			dataSource.removeEditionsFromPDFTree(deleteList);
		}

    }
	
	/**
	 * The directory correction runs only when retrieveTitlesNewMode is on; otherwise the call does
	 * nothing.
	 */
	public void corecctPdfDirectories(String oldName) {
		if(dataSource.getConfig().retrieveTitlesNewMode) {
			corecctPdfDirectoriesOld(oldName);
		}
	}
	
	/**
	 * Prejmenuje adreáře po opravě META-INFORMACE
	 */
	public void corecctPdfDirectoriesOld(String oldName) {

		// Walks root/title/publication-date/edition directories; a level without a readable info
		// file is skipped. A missing root makes listFiles return null, and the resulting exception
		// is logged and ends the whole walk.
		try {
			File dr = new File(rootDir);
			File [] titles = dr.listFiles();

			for(int o=0 ; o < titles.length ; o++) {

				if(!titles[o].isDirectory())
					continue;

				JSONObject orig = getDirectoryMetadata(titles[o].getPath());
				if(orig == null)
					continue;
				
				// A non-empty oldName overrides every title directory's own name as the
				// destination, so all matching edition directories are gathered under one title
				// directory.
				String title = oldName.length() > 0 ? oldName : ""+orig.get("name");

				File [] publications = titles[o].listFiles();

				for(int l=0 ; l < publications.length ; l++) {

					if(!publications[l].isDirectory())
						continue;

					JSONObject md  = getDirectoryMetadata(publications[l].getPath());
					if(md == null)
						continue;

					File [] publicationsDates = publications[l].listFiles();
					for(int d=0 ; d < publicationsDates.length ; d ++) {
						
						if(!publicationsDates[d].isDirectory())
							continue;
						
						JSONObject aim = getDirectoryMetadata(publicationsDates[d].getPath());
						if(aim == null)
							continue;
						
						// An edition directory whose info has name equal to id is taken as already
						// correct. A missing "name" or "id" key throws and ends the walk.
						if(aim.get("name").equals(aim.get("id")))
							continue;
						
						LogUtils.i("Found title dir for " + orig.get("name") + "/" + md.get("name") + "/" + aim.get("name") + ":" + publicationsDates[d].getPath());
						
						// The destination parent is created first so renameTo has a directory to
						// move into.
						File nd =new File(dr.getPath() + "/" + title + "/" +md.get("name"));
						nd.mkdirs();
						nd = new File(dr.getPath() + "/" + title + "/" +md.get("name")+ "/" +aim.get("name"));
						
						// An existing destination is never overwritten; the source directory then
						// stays where it was.
						if(!nd.exists())
							publicationsDates[d].renameTo(nd);
					}
				}
			}
		}catch(Exception e) {
			LogUtils.e(e.getMessage(),e);
		}
	}
	
	/**
	 * Moves root/name1/pubDate/editionId to root/name2/pdfName/newEditionId, with pdfName used as
	 * the publication-date level. It returns quietly when any source level is missing or the
	 * destination exists, and the result of renameTo is not checked.
	 */
	public void correctPdfDirectory(String name1, String name2, String pubDate, String pdfName, String editionId,String newEditionId) {

		File dr = new File(rootDir);
		
		File f = new File(dr,name1);
		if(!f.exists())
			return;
		
		f = new File(f,pubDate);
		if(!f.exists())
			return;
		
		f= new File(f,editionId);
		if(!f.exists())
			return;

		new File(dr.getPath() + "/" + name2 + "/" + pdfName).mkdirs();
		
		File nd = new File(dr.getPath() + "/" + name2 + "/" + pdfName + "/" + newEditionId);
		if(!nd.exists()){
			f.renameTo(nd);
		}
	}

	/**
	 * Order is archive previews, then optional files, then the downloaded record, then the
	 * optional tree entry; an exception in any step skips the steps after it.
	 */
	public void deleteArchivedEdition(PDFEdition edition,boolean andPdfTree,boolean deleteData) {
		try {
			deleteEditionImagesForArchivedEdition(edition);
			if (deleteData)
				deleteEditionData(edition);
			dataSource.removeEditionFromDownloaded(edition.id, edition.name, edition.getOwner().name);
			if (andPdfTree)
				dataSource.removeEditionFromPDFTree(edition);
			
		}catch(Exception e) {
			
			LogUtils.e(e);
		}
	}
	
	/**
	 * Deletes only plain files directly inside the edition directory, then the directory itself if
	 * it ended up empty, and logs the bytes freed; two files of 100 and 250 bytes log 350.
	 */
	public void deleteEditionData(PDFEdition edition) {
		
		String rootDir = getEditionDir(edition);

		long sum = 0;
		File dir = new File(rootDir);
		File[] arr = dir.listFiles();
		// If the directory does not exist, do NOT delete anything
		if (null != arr)
			for (File file : arr)
				if (null != file && file.isFile())
					try {sum += file.length();file.delete();}
					catch (Exception ex) {LogUtils.e(ex);}


		if (null != arr)
			try {new File(rootDir).delete();}
			catch (Exception ex) {};


		MainActivity.pageNumberDownloadIndication.put(edition.id, 0);
		LogUtils.i("PDF edition: " + edition.id + " deleted: " + edition.name + " " + edition.getOwner().name + " " + sum + " bytes");
	}
	
	/**
	 * Only the archive cache is touched; previews for the same edition in the general cache stay.
	 * File.delete on a missing file returns false without throwing.
	 */
	public void deleteEditionImagesForArchivedEdition(PDFEdition edition) {
		try {
			File f1 = new File(previewCacheDir4Archive + File.separator + (edition.id + SIZE_MED));
			File f2 = new File(previewCacheDir4Archive + File.separator + (edition.id + SIZE_MED_HALF));
			File f3 = new File(previewCacheDir4Archive + File.separator + (edition.id + SIZE_SMALL));

			f1.delete();
			f2.delete();
			f3.delete();

			LogUtils.i("deleteEditionImagesForArchivedEdition edition front images deleted");
		}catch(Exception e) {

			LogUtils.e(e);
		}
	}
	
	/**
	 * Recomputes the config's archive minimum date on every call as a side effect, so it can throw
	 * through setArchiveMinDate.
	 */
	public int getArchiveLife() {
		
		setArchiveMinDate();
		return archiveLife;
	}

	/**
	 * Returns null when the info file is missing or cannot be read or parsed, so callers treat
	 * such directories as unmanaged.
	 */
	public JSONObject getDirectoryMetadata(String dpath) {
		try {
			File f =new File(dpath+File.separator+"info");
			if(f.exists()) {
				
				String jsonPub = Tools.readFileAsString(f.getAbsolutePath(), "utf-8");
				return new JSONObject(jsonPub);
			}
		}catch(Exception e) 
		{
			LogUtils.e(e);
		}
		
		return null;
	}
	
	/**
	 * Requires the edition to have a publication date that has a title; otherwise getOwner
	 * dereferences null.
	 */
	public String getEditionDir(PDFEdition edition){
		
		PDFTitle title = edition.getOwner().getOwner();
		PublicationDate pd = edition.getOwner();
		
		return rootDir + File.separator + title.name + File.separator + pd.name + File.separator + edition.name;
	}
	
	/**
	 * SimpleDateFormat is not thread-safe, and the formatter from buildInfo is shared, so
	 * formatting is serialized on this instance.
	 */
	public String getEditionFormattedDate(Date date) {
		String formattedDate = null;

		synchronized (PDFManager.this) {
			SimpleDateFormat sdf = MainActivity.buildInfo.getPdfDateFormatter();
			formattedDate = sdf.format(date);
		}

		return formattedDate;
	}

	public String getEditionFormattedDate(PDFEdition edition) {
		String formattedDate = null;
		synchronized (PDFManager.this) {
			SimpleDateFormat sdf = MainActivity.buildInfo.getPdfDateFormatter();
			formattedDate = sdf.format(edition.getOwner().date);
		}
		return formattedDate;
	}

	/**
	 * Looks in the general cache first and in the archive cache only for archive requests; returns
	 * null when neither file exists or decodes.
	 */
	public Bitmap getEditionTitlePageCachedImage(PDFEdition edition,int size,boolean isArchive)
	{
		Bitmap bmp = null;
			
			try {
				File isFile = null;
				isFile = new File(previewCacheDir + File.separator + ( edition.id + size ));
				if(isFile.exists()) {
					// inScaled false keeps the stored pixel size, and RGB_565 uses 2 bytes per
					// pixel against 4 for ARGB_8888, halving memory.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inScaled = false;
				    options.inPreferredConfig = Bitmap.Config.RGB_565;
				    bmp = BitmapFactory.decodeFile(isFile.getAbsolutePath(), options);
				}
				if((null == bmp) && isArchive)  {
								
					isFile = new File(previewCacheDir4Archive + File.separator + ( edition.id + size ));
					if(isFile.exists()) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inScaled = false;
				    	options.inPreferredConfig = Bitmap.Config.RGB_565;
				    	bmp = BitmapFactory.decodeFile(isFile.getAbsolutePath(), options);
					}
				}
			} catch (Exception e) {
					
				LogUtils.e(e);
			}
				
			return bmp;
	}
	
	/**
	 * Prefers the archive cache; on a miss it decodes from the general cache and copies that file
	 * into the archive cache so the next call finds it there.
	 */
	public Bitmap getEditionTitlePageCachedImage4Archive(PDFEdition edition,int size)
	{
		Bitmap bmp = null;
			
		try {
			File isFile = new File(previewCacheDir4Archive + File.separator + ( edition.id + size));
			if(isFile.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inScaled = false;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				bmp = BitmapFactory.decodeFile(isFile.getAbsolutePath(), options);

			}
			if(null == bmp) {
											
				isFile = new File(previewCacheDir + File.separator + ( edition.id + size ));
				if(isFile.exists()) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inScaled = false;
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					bmp = BitmapFactory.decodeFile(isFile.getAbsolutePath(), options);
					
					Tools.copyFile(isFile, new File(previewCacheDir4Archive + File.separator + ( edition.id + size )));
				}
			}
		} catch (Exception e) {
			
			LogUtils.e(e);
		}
		
		return bmp;
	}

	public String getPreviewCacheDir() {
		return previewCacheDir;
	}
	
	public String getPublicationDateDir(PublicationDate pd) {
		
		PDFTitle title = pd.getOwner();
		
		return rootDir + File.separator + title.name + File.separator + pd.name;
	}
	
	/**
	 * The marker is created only by notifyDownloadFinished after a successful download and removed
	 * when startEditionDownload overwrites the state.
	 */
	public boolean isEditionDownloaded(PDFEdition edition)
	{
		String rootDir = getEditionDir(edition);
		File downloadedFile = new File(rootDir + File.separator + "downloaded");
		
		return downloadedFile.exists();
	}
	
	/**
	 * An edition counts as failed only when a subtask marked necessaryForSuccess failed; the
	 * article zip task is not marked, so its failure alone keeps success true. With no subtasks,
	 * success stays true.
	 */
	public void notifyDownloadFinished(DownloadCompoundTask dct)
	{
		boolean success = true;
		for(DownloadTask dt : dct.subtasks)
		{
			if (! dt.success)
				if(dt.necessaryForSuccess)
					success = false;
		}
		
		if (dct.tagObj instanceof PDFEdition)
		{
			PDFEdition ed = (PDFEdition)dct.tagObj;
			
			LogUtils.i("Edition downloaded ok: " + success);
			
			String rootDir = getEditionDir(ed);
			File downloadedFile = new File(rootDir + File.separator + "downloaded");
			
			LogUtils.i("Edition isDownloaded File: " + rootDir + File.separator + "downloaded" + " success: " +   success);
			
			if(success) {
				
				File articlesFile = new File(rootDir + File.separator + "articles.zip");

				LogUtils.i("Edition Articles File: " + rootDir + File.separator + "articles.zip");

				// The zip is unpacked and then deleted, so a later successful finish without a new
				// zip does nothing here.
				if (articlesFile.exists()) {
					// From article.zip
					FileUtils.unzipNewsStand(dataSource, articlesFile.getPath(), ed,true);
					// delete archive
					articlesFile.delete();
				}
				// write as ok
				if (! downloadedFile.exists())
					Tools.createEmptyFile(downloadedFile);
				// add info about downloaded
				writeEditionMetadata(ed,rootDir);
				//add to db downloaded
				mainActivity.getDataSource().setEditionAsDownloaded(ed,1);


				// Metadata goes up the tree: the edition's info into its directory, the
				// publication date's into the parent, and the title's into the grandparent.
				if(ed.getOwner() != null)
				{
					writePublicationMetadata(ed.getOwner(),new File(rootDir).getParent());

					if(ed.getOwner().getOwner() != null)
					{
						writePDFTitleMetadata(ed.getOwner().getOwner(),new File(rootDir).getParentFile().getParent());
					}
				}

			}
		}
		
		// Set for every compound task, including ones whose tag is not a PDFEdition.
		dct.downloadedOK = success;
	}
	
	/**
	 * Stores the value used as archive life in days, persists it with apply(), which writes
	 * asynchronously, and recomputes the archive minimum date.
	 */
	public void setArchiveLife(int months){
		
		this.archiveLife = months;
		mainActivity.getPreferences(Context.MODE_PRIVATE).edit().putInt("a_l", archiveLife).apply();
		setArchiveMinDate();
	}
	
	/**
	 * Does nothing offline or without writable storage. An edition with a "downloaded" marker is
	 * left alone unless overwriteDownloadedState is set, in which case the marker is deleted
	 * first, so the edition reads as not downloaded until the new download finishes.
	 */
	public void startEditionDownload(PDFEdition edition,boolean overwriteDownloadedState,
			ProgressBar indicator,View editionUIItem,boolean thumbnailsOnly){

		LogUtils.i("startEditionDownload offlineMode: " + mainActivity.offlineMode + " isSDCardWritable: " +   Tools.isSDCardWritable());
		if (mainActivity.offlineMode || (! Tools.isSDCardWritable()))
			return;
		//Downloading may be caused by Background download worker
		//it must be cancelled
		WorkManager.getInstance(mainActivity).cancelUniqueWork("download");

		// Any unique work named "download" is cancelled before this point so two downloads do not
		// write to the same edition at once.
		String rootDir = getEditionDir(edition);
		File downloadedFile = new File(rootDir + File.separator + "downloaded");
		
		if(downloadedFile.exists())
		{
			if(!overwriteDownloadedState)
				return;
			else
			{
				downloadedFile.delete();
			}
		}
		
		// Runs on the "PDFPageLoader" thread after the page list has been reloaded, and builds one
		// compound task from the pages present at that moment.
		Runnable startDownload = () -> {
			if(dataSource.config.showInterstitials)
				loadInterstitials(edition.name,edition.getOwner().id);
			
			DownloadCompoundTask dct = new DownloadCompoundTask();
			
			dct.notifyOnFinish = true;
			
			dct.editionID = edition.id;
	
			// Pages with an empty url are skipped entirely, including their small preview.
			Iterator<PDFPage> pit = edition.pages.iterator();
			
			while(pit.hasNext())
			{
				try {
					PDFPage p = pit.next();
					
					if(CommonUtils.isEmpty(p.url))
						continue;
					
					// index2 is zero-padded to three digits, so page 7 gives "i.007", "p_007.pdf"
					// and temp "p.007_tmp".
					String pd2 = String.format(java.util.Locale.getDefault(), "%03d",p.index2) ;

					File smallFile = new File(rootDir + File.separator + "i" + "." + pd2);
					
					// A small preview is queued only when its file is missing or empty and
					// thumbnailsOnly is false; the page PDF below is queued in both cases.
					if((!smallFile.exists() || smallFile.length() < 1) && ! thumbnailsOnly)
					{
						DownloadTask smallTask = new DownloadTask();
						smallTask.parent = dct;
	
						// The base for the preview is chosen by testing p.url, not previewSmall: a
						// leading "/" selects baseURL, anything else defaultURL.
						if(p.url.startsWith("/"))
							smallTask.sourceURL = mainActivity.getDataSource().getConfig().baseURL + p.previewSmall;
						else
							smallTask.sourceURL = mainActivity.getDataSource().getConfig().defaultURL + p.previewSmall;
						
						smallTask.targetFile = smallFile;
						
						dct.subtasks.add(smallTask);
					}
					else LogUtils.e("skipping image " + smallFile.getName());
					DownloadTask task = new DownloadTask();
					task.parent = dct;

					if(p.url.startsWith("/"))
						task.sourceURL = mainActivity.getDataSource().getConfig().baseURL + p.url;
					else
						task.sourceURL = mainActivity.getDataSource().getConfig().defaultURL + p.url;
					
					task.targetFile = new File(rootDir + File.separator + "p" + "_" + pd2 + ".pdf");
					// The worker downloads into the _tmp name; targetFile is the final name.
					task.targetFileTmpName = new File(rootDir + File.separator + "p" + "." + pd2 + "_tmp");
					task.isPDF = true;
					task.page = p;
					
					dct.subtasks.add(task);
					
					LogUtils.i("queuing " + task.sourceURL);
				}catch(ConcurrentModificationException e) {
					
					e.printStackTrace();
				}
			}
			
			dct.tagObj = edition;
					
			// The article zip is queued only when an article URL is configured, and the config
			// path appends a filename built from the edition.
			if(CommonUtils.notEmpty(mainActivity.getDataSource().getConfig().zippedArticlesUrl))
			{
				//NewsStand download
				DownloadTask task = new DownloadTask();
				task.parent = dct;
				String newsstandFile = NewsstandUtils.getRemoteNewsstandZipFilename(mainActivity.getDataSource(),edition);
				
				// When statistics are on, "&uuid1=" and "&uuid2=" parameters are appended, each
				// only when its stored value is non-empty, giving zip-url + filename +
				// "&uuid1=…&uuid2=…" when both exist.
				if(mainActivity.getDataSource().getConfig().epaperStatistics) {

					String appID = null;
					String uuid1 = "";
					try {
						appID = mainActivity.getDataSource().getUsedContext().getSharedPreferences("", Context.MODE_PRIVATE)
								.getString("appID","");
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (null != appID && appID.length() > 0)
						uuid1 += ("&uuid1=" + appID);

					try {
						appID = mainActivity.getDataSource().getUsedContext().getSharedPreferences("", Context.MODE_PRIVATE)
								.getString("uuid2","");
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (null != appID && appID.length() > 0)
						uuid1 += ("&uuid2=" + appID);

					task.sourceURL = mainActivity.getDataSource().getConfig().zippedArticlesUrl + newsstandFile + uuid1;
				}
				else {

					task.sourceURL = mainActivity.getDataSource().getConfig().zippedArticlesUrl + newsstandFile;
				}

				LogUtils.i("ArticlesUrl: " + task.sourceURL);

				task.targetFile = new File(rootDir + File.separator + "articles" + ".zip");
				task.targetFileTmpName = new File(rootDir + File.separator + "articles" + ".zip_tmp");
				task.isPDF = false;
				task.necessaryForSuccess = false;
				dct.subtasks.add(task);
			}

			DownloadWorker w = new DownloadWorker();

			w.indicator = indicator;
			w.postCallback = null;

			w.pdfManager = this;
			w.editionID = edition.id;
			w.editionUIItem = editionUIItem; 
			w.pdfEdition = edition;
			// The edition is flagged as downloading and its progress reset before the worker
			// starts, so the UI methods attach a progress bar from the first redraw.
			edition.downloading = true;
			edition.downloadWorkerLink = w;
			edition.downloadedPages = 0;
			MainActivity.pageNumberDownloadIndication.put(edition.id, edition.downloadedPages);
			
			// The page boxes deleted on the PageDataLoader thread are reloaded by this pre-task
			// inside the worker.
			w.preTask = new Runnable() {
				
				@Override
				public void run() {

					dataSource.loadPageBoxes(edition);
				}
			};

			// The start time read later by the UI methods to send the download duration.
			downloadProperties.setProperty("download.start."+edition.id, ""+System.currentTimeMillis());

			w.executeNowOrLater(dct.subtasks.toArray(new DownloadTask[dct.subtasks.size()] ));

			if(!thumbnailsOnly && editionUIItem != null)
			{
				// The unbraced if governs the runOnUiThread call, so the item is redrawn only when
				// getActivePage() returns 6.
				if(mainActivity.getActivePage() == 6)
				mainActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// epaperViewActive selects the date-page layout; otherwise the
						// editions-page layout is used, and the close mark is shown unless edit
						// mode is configured.
						if(dataSource.getConfig().epaperViewActive) {
							
							updateEditionUIState_forDatessPage(editionUIItem,edition);
						}else {
							
							updateEditionUIState_forEditionsPage(editionUIItem, edition);
							if(!dataSource.getConfig().epaperShowEditMode)
								editionUIItem.findViewById(R.id.close_mark).setVisibility(View.VISIBLE);
						}
					}
				});

			}
		};
		
		// Runs on the "PageDataLoader" thread: it drops stored page boxes and pages, then reloads
		// the page list, the new mode through the title and the old mode from the server.
		Runnable outerStartDownload = () -> {
			dataSource.deletePageBoxes(edition);
			edition.pages.clear();
			
			if(CommonUtils.isEmpty(edition.pages))
			{
				try {
					
					if(dataSource.getConfig().retrieveTitlesNewMode) {
						// NEW mode
						edition.getOwner().getOwner().loadEditionPages(dataSource,edition);
						// The page info tree is saved only when the reload produced pages.
						if (edition.pages.size() > 0)
						dataSource.savePDFInfoTree(edition);
					}else {
						// old mode
						edition.fetchPagesFromServer(dataSource);
					}
				}catch(Exception e)
				{
					// On failure a toast is shown and the downloading flag cleared, but the page
					// loader thread below still starts with whatever pages the edition holds.
					e.printStackTrace();
					edition.downloading = false;
					mainActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(mainActivity, mainActivity.getResources().getString(R.string.ns_msg_load_error),
									Toast.LENGTH_LONG).show();
							
						}
					});
				}
			}
			
			// Started only after the page list reload, so startDownload sees the refreshed pages.
			Thread t = new Thread(startDownload,"PDFPageLoader");
			t.start();
		};
		
		Thread t = new Thread(outerStartDownload,"PageDataLoader");
		t.start();
	}
	
	/**
	 * Fills an archive grid item with the read icon, a two-line label of edition name and date,
	 * and a progress bar when a worker is running.
	 */
	public void updateEditionUIState_archive(View view,PDFEdition ed) {
		
		try {
			ImageView stateImage = (ImageView) view.findViewById(MainActivity.show_readmark_on_bottom ? R.id.read_mark : R.id.read_mark_top );
			stateImage.setImageResource( MainActivity.ipaper_readResId) ;
			
			View aview = view.findViewById(R.id.date);
			int maxLen = Integer.parseInt(mainActivity.getResources().getString(R.string.ipaper_title_no_chars));
			// A name is shown as first maxLen-1 characters plus ellipsis when longer than maxLen;
			// with maxLen 10 a 14-character name keeps 9 characters.
			String editionName = dataSource.getEditionNameByID(ed.name);
			if(editionName == null) 
				editionName = ed.name;
			StringBuilder sb = new StringBuilder();
			
			if(editionName.length()>maxLen)
				editionName = editionName.substring(0, maxLen-1)+ellipsis;
			
			sb = sb.append(editionName).append("\n").append(getEditionFormattedDate(ed));
			
			if(aview instanceof TextView) {
				TextView date = (TextView)aview;
				date.setText(sb.toString());
			}else if(aview instanceof EllipsizingTextView) {
				
				((EllipsizingTextView) aview).setText(sb.toString());
			}
			
			// Pointing the running worker's indicator and item at this view moves its progress
			// updates to whichever view now shows the edition.
			if(ed.downloading && ( ed.downloadWorkerLink != null ))
			{
				ProgressBar pBar = (ProgressBar)view.findViewById(R.id.progressBar);
			
				ed.downloadWorkerLink.indicator = pBar;
				pBar.setVisibility(View.VISIBLE);
				pBar.setMax(ed.pages.size());
				ed.downloadWorkerLink.editionUIItem = view;
				ed.downloadWorkerLink.updateProgressBar();
			}
			else
			{
				view.findViewById(R.id.progressBar).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}

	}
	
	/**
	 * Sets the state icon for an edition on the date page: in progress, downloaded, downloadable,
	 * buyable or hidden. The headline is the publication date in the small format.
	 */
	public void updateEditionUIState_forDatessPage(View view,PDFEdition ed) {
		
		view.setTag(ed);
		if(view.getTag() instanceof PDFEdition) {
			
			PDFEdition ed_cur = (PDFEdition) view.getTag();
			if(!ed.id.equals(ed_cur.id)) {
				
				LogUtils.v("updateEditionUIState_forEditionsPage not this edition");
				return;
			}
		}
		
		try {
			ImageView stateImage = (ImageView) view.findViewById(MainActivity.show_readmark_on_bottom ? R.id.read_mark : R.id.read_mark_top );
			ImageView mainImage = (ImageView) view.findViewById(R.id.image);

			boolean pbd = false;
			
			// A positive stored page count marks the edition as partly downloaded even when no
			// marker file exists.
			boolean pb = MainActivity.pageNumberDownloadIndication.get(ed.id) !=null ;
			if(pb) {
				
				if(MainActivity.pageNumberDownloadIndication.get(ed.id) > 0)
					pbd = true;
			}
			
			// While downloading, the read icon shows once any page is done; before that the second
			// read icon is used.
			if(ed.downloading) {
				
				if(ed.downloadedPages > 0 || pbd )
					stateImage.setImageResource(MainActivity.ipaper_readResId);
				else
					stateImage.setImageResource( MainActivity.ipaper_read2ResId) ;
				mainImage.setContentDescription("previewRead");
			}else if(isEditionDownloaded(ed) || pbd) {

				stateImage.setImageResource( MainActivity.ipaper_readResId) ;
				stateImage.setVisibility(View.VISIBLE);
				mainImage.setContentDescription("previewRead");
			}else {

				// Offline, a not-downloaded edition shows no icon. Online, paid editions show the
				// download icon, buyable ones the buy icon, and others none.
				if(AndroidUtils.isNetworkConnected(mainActivity))
				{
					stateImage.setVisibility(View.VISIBLE);
					if(isEditionPaid(ed)) {
						stateImage.setImageResource(MainActivity.ipaper_downloadResId) ;
						mainImage.setContentDescription("previewDownload");
					}
					else if(isEditionBuyable(ed)) {
						stateImage.setImageResource( MainActivity.ipaper_buyResId) ;
					}
					else
						stateImage.setVisibility(View.GONE);

				}
				else {
					stateImage.setVisibility(View.GONE);
				}
				
			}
			// Edit mode hides the state icon whatever was chosen above.
			if(MainActivity.editionEditMode)
				stateImage.setVisibility(View.GONE);
			
			int maxLen = Integer.parseInt(mainActivity.getResources().getString(R.string.ipaper_title_no_chars));
			// Both formatters are created when the small one is null, from locale-dependent
			// resource patterns.
			if(sdfSmall==null)
			{
				sdfSmall = new SimpleDateFormat(mainActivity.getResources().getString(R.string.ipaper4_dateformat_small), Locale.getDefault());
				sdfLarge = new SimpleDateFormat(mainActivity.getResources().getString(R.string.ipaper4_dateformat_large), Locale.getDefault());
			}
			
			String edName = sdfSmall.format(ed.getOwner().date);
			if(edName.length()>maxLen)
				edName = edName.substring(0, maxLen-1)+ellipsis;
			
			TextView ticker = (TextView)view.findViewById(R.id.tvEditionHeadline);
			
			// The headline is filled only when empty, so text already set is kept.
			if(ticker.getText().length() == 0)
				ticker.setText(edName);
			
			LogUtils.v("ed.down = " + ed.downloading);
			LogUtils.v("ed.downloadWorkerLink = " + ed.downloadWorkerLink);
			if(ed.downloading && (ed.downloadWorkerLink != null ))
			{
				ProgressBar pBar = (ProgressBar)view.findViewById(R.id.progressBar);
				
				ed.downloadWorkerLink.indicator = pBar;
				pBar.setVisibility(View.VISIBLE);
				pBar.setMax(ed.pages.size());
				ed.downloadWorkerLink.editionUIItem = view;
				ed.downloadWorkerLink.updateProgressBar();
			}
			else
			{
				view.findViewById(R.id.progressBar).setVisibility(View.GONE);

				// Once the edition is no longer downloading, the elapsed time since its recorded
				// start is sent as an analytics timing labelled yyyyMMdd.title.edition, and the
				// entry is removed so it is sent once.
				String smillis = downloadProperties.getProperty("download.start."+ed.id);
				if(CommonUtils.notEmpty(smillis))
				{
					long lstart = Long.parseLong(smillis);
					long delta = System.currentTimeMillis() - lstart;

					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",Locale.getDefault());
					String labelStr = sdf.format(ed.getOwner().date) + "." + ed.getOwner().getOwner().name + "." + ed.name;
					GoogleAnalyticsUtils.sendTiming(mainActivity,delta,"publicationdownload",labelStr,
							"publicationdownload_duration");
					downloadProperties.remove("download.start."+ed.id);
				}
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}
	
	/**
	 * Editions-page variant of the state update: the label is the edition name rather than the
	 * date, and a downloaded edition may show the close mark.
	 */
	public void updateEditionUIState_forEditionsPage(View view,PDFEdition ed)
	{		
		view.setTag(ed);
		if(view.getTag() instanceof PDFEdition) {
			
			PDFEdition ed_cur = (PDFEdition) view.getTag();
			if(!ed.id.equals(ed_cur.id)) {
				
				LogUtils.v("updateEditionUIState_forEditionsPage not this edition");
				return;
			}
		}
				
		try {
			ImageView stateImage = (ImageView) view.findViewById(MainActivity.show_readmark_on_bottom?R.id.read_mark:R.id.read_mark_top);
			ImageView mainImage = (ImageView) view.findViewById(R.id.image);
			
			boolean pbd = false;
			
			boolean pb = MainActivity.pageNumberDownloadIndication.get(ed.id) !=null ;
			if(pb) {
				
				if(MainActivity.pageNumberDownloadIndication.get(ed.id) > 0)
					pbd = true;
			}
			
			if(ed.downloading) {
				
				if(ed.downloadedPages > 0 || pbd )
					stateImage.setImageResource(MainActivity.ipaper_readResId);
				else
					stateImage.setImageResource( MainActivity.ipaper_read2ResId) ;
				mainImage.setContentDescription("previewRead");
			}else if(isEditionDownloaded(ed) || pbd) {

				stateImage.setImageResource( MainActivity.ipaper_readResId) ;
				stateImage.setVisibility(View.VISIBLE);
				// The non-short-circuit | still acts as a logical OR on booleans: the close mark
				// shows when edit mode is not configured or edit mode is active.
				if(!dataSource.getConfig().epaperShowEditMode |MainActivity.editionEditMode)
					view.findViewById(R.id.close_mark).setVisibility(View.VISIBLE);
				mainImage.setContentDescription("previewRead");
			}else {

				if(AndroidUtils.isNetworkConnected(mainActivity))
				{
					stateImage.setVisibility(View.VISIBLE);
					if(isEditionPaid(ed)) {
						stateImage.setImageResource(MainActivity.ipaper_downloadResId) ;
						mainImage.setContentDescription("previewDownload");
					}
					else if(isEditionBuyable(ed)) {
						stateImage.setImageResource( MainActivity.ipaper_buyResId) ;
					}
					else
						stateImage.setVisibility(View.GONE);

				}
				else {
					stateImage.setVisibility(View.GONE);
				}
				
			}

			// Unlike the date page, edit mode does not hide the state icon here.
			int maxLen = Integer.parseInt(mainActivity.getResources().getString(R.string.ipaper_title_no_chars));

			// The display name is looked up by the edition's name and falls back to the raw name,
			// then is shortened as in the archive item.
			String edName = dataSource.getEditionNameByID(ed.name);
			
			if(edName == null) 
				edName = ed.name;
			if(edName.length()>maxLen)
				edName = edName.substring(0, maxLen-1)+ellipsis;

			TextView ticker = (TextView)view.findViewById(R.id.tvEditionHeadline);
			View dateEdNameView= view.findViewById(R.id.date);
			
			// A plain TextView is forced to a single line; the EllipsizingTextView branch only
			// sets the text.
			if(dateEdNameView instanceof TextView) {
				((TextView)dateEdNameView).setSingleLine(true);
				((TextView)dateEdNameView).setText(edName);
			}else if(dateEdNameView instanceof EllipsizingTextView) {
				
				((EllipsizingTextView)dateEdNameView).setText(edName);
			}
			
			if(ticker.getText().length() == 0)
				ticker.setText(edName);
			LogUtils.v("ed.down = " + ed.downloading);
			LogUtils.v("ed.downloadWorkerLink = " + ed.downloadWorkerLink);
			// Reattaches the running worker's progress to this view exactly as the date-page
			// variant does.
			if(ed.downloading && (ed.downloadWorkerLink != null ))
			{
				ProgressBar pBar = (ProgressBar)view.findViewById(R.id.progressBar);
				
				ed.downloadWorkerLink.indicator = pBar;
				pBar.setVisibility(View.VISIBLE);
				pBar.setMax(ed.pages.size());
				ed.downloadWorkerLink.editionUIItem = view;
				ed.downloadWorkerLink.updateProgressBar();
			}
			else
			{
				view.findViewById(R.id.progressBar).setVisibility(View.GONE);

				// Sends the download duration once after completion and removes the start entry,
				// as on the date page.
				String smillis = downloadProperties.getProperty("download.start."+ed.id);
				if(CommonUtils.notEmpty(smillis))
				{
					long lstart = Long.parseLong(smillis);
					long delta = System.currentTimeMillis() - lstart;

					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",Locale.getDefault());
					String labelStr = sdf.format(ed.getOwner().date) + "." + ed.getOwner().getOwner().name + "." + ed.name;
					GoogleAnalyticsUtils.sendTiming(mainActivity,delta,"publicationdownload",labelStr,"publicationdownload_duration");
					downloadProperties.remove("download.start."+ed.id);
				}
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}
	
	
}
