/*
 * Creates and maintains the app's local SQLite schema through Android's SQLiteOpenHelper. onCreate
 * builds every table with its indexes, and onUpgrade drops tables through dropAllTables and then
 * rebuilds them with onCreate, so an upgrade discards the stored rows. updateTables is a separate,
 * additive migration: it probes each table's columns with an empty query and adds missing columns
 * or creates missing tables, keeping existing rows except where a purchases table is recreated.
 * Errors in these three paths are logged rather than thrown, so the caller sees no failure when a
 * statement breaks.
 */
package cz.galrirex.inewshd;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.zalrevex.inews.util.LogUtils;

public class DatabaseHelper extends SQLiteOpenHelper implements Constants, IDebug {

	// If you change the database schema, you must increment the database
	// version.
	public static final int DbVersion = 4;
	/**
	 * SQLiteOpenHelper opens or creates a file of this name in the app's database directory, so a
	 * different name starts an empty database beside the old one.
	 */
	public static final String DbName = "inews9.db";

	/**
	 * The database is not opened here; SQLiteOpenHelper opens it on the first getReadableDatabase
	 * or getWritableDatabase call, and that is when onCreate or onUpgrade runs.
	 */
	public DatabaseHelper(Context context) {
		super(context, DbName, null, DbVersion);
	}
	
	/**
	 * Drops twelve tables; IF EXISTS turns each drop of an absent table into a no-op, so this also
	 * runs against a partly built schema, and SQLite removes a table's indexes along with it.
	 */
	public void dropAllTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS NetCache");
        db.execSQL("DROP TABLE IF EXISTS ARTICLES");
        db.execSQL("DROP TABLE IF EXISTS PDFINF");
        db.execSQL("DROP TABLE IF EXISTS SUPPLEMENTS");
        db.execSQL("DROP TABLE IF EXISTS INTERSTITIALS");
        db.execSQL("DROP TABLE IF EXISTS DATA");
        db.execSQL("DROP TABLE IF EXISTS PURCHASES1");
        db.execSQL("DROP TABLE IF EXISTS PDF_TITLES");
        db.execSQL("DROP TABLE IF EXISTS PDF_PUBDATES");
        db.execSQL("DROP TABLE IF EXISTS PDF_PAGES");
        db.execSQL("DROP TABLE IF EXISTS PDF_PAGEBOXES");
        db.execSQL("DROP TABLE IF EXISTS PDF_PAGEBOXES_INFO");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtils.i("DatabaseHelper onCreate()");
		// One try covers every statement, so the first one that fails stops all later ones and is
		// only logged; SQLiteOpenHelper then still records the new version over a partial schema.
		try { 
		    db.execSQL("CREATE TABLE NetCache (url TEXT, cas INTEGER, tier INTEGER, data BLOB);");
		    // The unique index allows at most one cached row per url, so storing the same url
		    // again conflicts with the existing row instead of adding a second one.
		    db.execSQL("CREATE UNIQUE INDEX I_NetCache ON NetCache(url);");
		    db.execSQL("CREATE INDEX I_NetCache_when ON NetCache(cas);");
		
		    db.execSQL("CREATE TABLE ARTICLES (articleID TEXT, title TEXT, imgtitle TEXT, data TEXT, imageurl TEXT, added INTEGER, media TEXT);");
		    // At most one row per articleID.
		    db.execSQL("CREATE UNIQUE INDEX I_ARTICLE_ID ON ARTICLES(articleID ASC);");
			
		    db.execSQL("CREATE TABLE PDFINF (titleID TEXT, pubdateID TEXT, editionID TEXT, titleStr TEXT, pubdateStr TEXT, editionStr TEXT, pubdate INTEGER, downloadState INTEGER, previewSmall TEXT, previewMedium TEXT, href TEXT);");
		    // A PDFINF row is identified by the title, pubdate and edition ids together, not by
		    // any one of them.
		    db.execSQL("CREATE UNIQUE INDEX I_PDFINF_ID ON PDFINF(titleID, pubdateID, editionID);");
	    
		    // AUTOINCREMENT makes SQLite never reuse an id, even after its row is deleted.
		    db.execSQL("CREATE TABLE SUPPLEMENTS (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, name TEXT, edition TEXT, publicationDate INTEGER, dateFrom INTEGER, dateTo INTEGER, publicationFrom INTEGER, publicationTo INTEGER, previewSmall TEXT, content TEXT, priority INTEGER);");
		    
		    db.execSQL("CREATE INDEX IF NOT EXISTS uuid_idx ON SUPPLEMENTS ( uuid )");
		    db.execSQL("CREATE INDEX IF NOT EXISTS name_idx ON SUPPLEMENTS ( name )");
		    db.execSQL("CREATE INDEX IF NOT EXISTS edition_idx ON SUPPLEMENTS ( edition )");
		    db.execSQL("CREATE INDEX IF NOT EXISTS publicationFrom_idx ON SUPPLEMENTS ( publicationFrom )");
            db.execSQL("CREATE INDEX IF NOT EXISTS publicationTo_idx ON SUPPLEMENTS ( publicationTo )");
            db.execSQL("CREATE INDEX IF NOT EXISTS priority_idx ON SUPPLEMENTS ( priority )");
		    
		    db.execSQL("CREATE TABLE INTERSTITIALS (id INTEGER PRIMARY KEY AUTOINCREMENT, pubday TEXT, paper TEXT, edition TEXT, position TEXT, section TEXT, page INTEGER, title TEXT, adid TEXT, landing TEXT, tablet_portrait TEXT, tablet_landscape TEXT, smartphone_portrait TEXT, smartphone_landscape TEXT );");
		    
		    db.execSQL("CREATE INDEX IF NOT EXISTS pubday_idx ON INTERSTITIALS ( pubday )");
		    db.execSQL("CREATE INDEX IF NOT EXISTS edition_idx ON INTERSTITIALS ( edition )");
		    
		    db.execSQL("CREATE TABLE DATA (key TEXT, subkey TEXT, subkey2 TEXT, data TEXT);");
		    // SQLite treats NULLs as distinct in unique indexes, so rows whose subkey or subkey2
		    // is null are not deduplicated, e.g. two rows ("a", null, null) can coexist.
		    db.execSQL("CREATE UNIQUE INDEX I_DATA_ID ON DATA(key, subkey, subkey2);");

		    db.execSQL("CREATE TABLE PURCHASES1 (name TEXT, date TEXT);");
		    db.execSQL("CREATE UNIQUE INDEX I_PURCHASES1 ON PURCHASES1(name, date);");

		    db.execSQL("CREATE TABLE PDF_TITLES (id TEXT, name TEXT, title TEXT, href TEXT);");
		    db.execSQL("CREATE TABLE PDF_PUBDATES (titleID TEXT, id TEXT, name TEXT, href TEXT, pubdate INTEGER, flags INTEGER);");
		    db.execSQL("CREATE TABLE PDF_EDITIONS (titleID TEXT, pubdateID TEXT, id TEXT, name TEXT, title TEXT, href TEXT);");
		    db.execSQL("CREATE TABLE PDF_PAGES (editionID TEXT, id TEXT, name TEXT, pdf_url TEXT, preview TEXT, previewSmall TEXT, pageNo INTEGER, href TEXT);");
		    db.execSQL("CREATE TABLE PDF_PAGEBOXES (editionID TEXT, pageID TEXT, uuid TEXT, x INTEGER, y INTEGER, w INTEGER, h INTEGER, type TEXT, media TEXT);");
		    db.execSQL("CREATE TABLE PDF_PAGEBOXES_INFO (editionID TEXT, pageID TEXT, pageW INTEGER, pageH INTEGER, boxesCount INTEGER);");

		    // The tab characters inside these statements are only whitespace to SQLite.
		    db.execSQL("CREATE UNIQUE INDEX I_PDF_TITLES \tON PDF_TITLES(id);");
		    db.execSQL("CREATE UNIQUE INDEX I_PDF_PUBDATES \tON PDF_PUBDATES(titleID, id);");
		    db.execSQL("CREATE UNIQUE INDEX I_PDF_EDITIONS \tON PDF_EDITIONS(titleID, pubdateID, id);");
		    db.execSQL("CREATE UNIQUE INDEX I_PDF_PAGES \tON PDF_PAGES(editionID, id);");
		    db.execSQL("CREATE UNIQUE INDEX I_PDF_PAGEBOXES\tON PDF_PAGEBOXES(editionID, pageID, uuid);");
		    db.execSQL("CREATE UNIQUE INDEX I_PDF_PAGEBOXES_INFO\tON PDF_PAGEBOXES_INFO(editionID, pageID);");
		} catch (Exception e) {
		    LogUtils.e("DatabaseHelper onCreate()", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtils.i("DatabaseHelper onUpgrade()");
		// The upgrade policy is to simply discard the data and start over
		try { 
		    // oldVersion and newVersion are ignored: opening a version 3 database with DbVersion 4
		    // drops the tables and recreates them empty, whatever the gap between versions.
		    dropAllTables(db);
            LogUtils.i("Tables dropped, calling onCreate()");
            onCreate(db);		    
		} catch (Exception e) {
		    LogUtils.e("DatabaseHelper onUpgrade()", e);
		}
	}
	
	/**
	 * Logs the statement, then runs it; only SQLException is caught and printed, while any other
	 * exception reaches the caller.
	 */
	public void sqlExec(SQLiteDatabase db, String sql) {
	    LogUtils.i("DatabaseHelper"+"sqlExec("+sql+")");
	    try { 
	        db.execSQL(sql);
	    } catch (SQLException e) {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Each step checks before changing, so running this again on a schema that is already current
	 * changes nothing.
	 */
	public void updateTables(SQLiteDatabase db) {
	    try {
            Cursor cr;
            // "where 1=0" returns no rows, but the cursor still carries the table's column names,
            // so getColumnIndex gives -1 exactly for a column the table lacks; ALTER TABLE ADD
            // then leaves existing rows with NULL in the new column.
            cr=db.rawQuery("select * from PDF_PAGES where 1=0",null);
            if (cr.getColumnIndex("section")<0)
                db.execSQL("ALTER TABLE PDF_PAGES ADD section TEXT");
            if (cr.getColumnIndex("panosnr")<0)
                db.execSQL("ALTER TABLE PDF_PAGES ADD panosnr INTEGER");
            if (cr.getColumnIndex("pagetype")<0)
                db.execSQL("ALTER TABLE PDF_PAGES ADD pagetype TEXT");
            
            cr=db.rawQuery("select * from ARTICLES where 1=0",null);
            if (cr.getColumnIndex("html")<0)
                db.execSQL("ALTER TABLE ARTICLES ADD html TEXT");
            if (cr.getColumnIndex("articleDate")<0)
                db.execSQL("ALTER TABLE ARTICLES ADD articleDate INTEGER");
     
            try {
                // When the table does not exist, rawQuery throws, and the catch below creates the
                // table; when it exists without purchase_date, it is dropped and recreated, which
                // loses its rows.
                cr=db.rawQuery("select * from ALL_PURCHASES where 1=0",null);
                if (cr.getColumnIndex("name")<0)
                  db.execSQL("CREATE TABLE ALL_PURCHASES (name TEXT, date TEXT, purchase_date TEXT);");
                else if ( cr.getColumnIndex( "purchase_date" ) < 0) {
                    db.execSQL("DROP TABLE ALL_PURCHASES;");
                    db.execSQL("CREATE TABLE ALL_PURCHASES (name TEXT, date TEXT, purchase_date TEXT);");
                }
            } catch (Exception e) {
                try {
                    db.execSQL("CREATE TABLE ALL_PURCHASES (name TEXT, date TEXT, purchase_date TEXT);");
                } catch (Exception ee) {
                    LogUtils.i("error create table ALL_PURCHASES");
                }
            }
            
            try {
                // Same probe as for ALL_PURCHASES: a missing table is created in the catch, and a
                // table without duration is dropped with its rows and recreated.
                cr=db.rawQuery("select * from PURCHASES2 where 1=0",null);
                if (cr.getColumnIndex("name")<0)
                    db.execSQL("CREATE TABLE PURCHASES2 (name TEXT, date TEXT, itemID TEXT, sku TEXT, type INTEGER, duration INTEGER);");
                else if ( cr.getColumnIndex( "duration" ) < 0) {
                    db.execSQL("DROP TABLE PURCHASES2;");
                    db.execSQL("CREATE TABLE PURCHASES2 (name TEXT, date TEXT, itemID TEXT, sku TEXT, type INTEGER, duration INTEGER);");
                }
            } catch (Exception e) {
                try {
                    db.execSQL("CREATE TABLE PURCHASES2 (name TEXT, date TEXT, itemID TEXT, sku TEXT, type INTEGER, duration INTEGER);");
                } catch (Exception ee) {
                    LogUtils.i("error create table PURCHASES2");
                }
            }
            
            try {
                // If the table is absent the probe throws, and the catch creates it with its full
                // column set and indexes instead of altering it.
                cr=db.rawQuery("select * from INTERSTITIALS where 1=0",null);
                if (cr.getColumnIndex("edition")<0)
                    db.execSQL("ALTER TABLE INTERSTITIALS ADD edition INTEGER");
                
            } catch (Exception e) {
                try {
                    db.execSQL("CREATE TABLE INTERSTITIALS (id INTEGER PRIMARY KEY AUTOINCREMENT, pubday TEXT, paper TEXT, edition TEXT, position TEXT, section TEXT, page INTEGER, title TEXT, adid TEXT, landing TEXT, tablet_portrait TEXT, tablet_landscape TEXT, smartphone_portrait TEXT, smartphone_landscape TEXT );");
                
                    db.execSQL("CREATE INDEX IF NOT EXISTS pubday_idx ON INTERSTITIALS ( pubday )");
                    db.execSQL("CREATE INDEX IF NOT EXISTS edition_idx ON INTERSTITIALS ( edition )");
                }catch (Exception ee) {
                    LogUtils.i("error create table INTERSTITIALS");
                }
            }
            
            try {
                // A missing SUPPLEMENTS table is rebuilt in the catch with all columns and
                // indexes; an existing one only gains priority.
                cr=db.rawQuery("select * from SUPPLEMENTS where 1=0",null);
                if (cr.getColumnIndex("priority")<0) {
                    db.execSQL("ALTER TABLE SUPPLEMENTS ADD priority INTEGER");
                }
            } catch (Exception e) {
                try {
                    db.execSQL("CREATE TABLE SUPPLEMENTS (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, name TEXT, edition TEXT, publicationDate INTEGER, dateFrom INTEGER, dateTo INTEGER, publicationFrom INTEGER, publicationTo INTEGER, previewSmall TEXT, content TEXT, priority INTEGER);");
                    db.execSQL("CREATE INDEX IF NOT EXISTS uuid_idx ON SUPPLEMENTS ( uuid )");
                    db.execSQL("CREATE INDEX IF NOT EXISTS name_idx ON SUPPLEMENTS ( name )");
                    db.execSQL("CREATE INDEX IF NOT EXISTS edition_idx ON SUPPLEMENTS ( edition )");
                    db.execSQL("CREATE INDEX IF NOT EXISTS publicationFrom_idx ON SUPPLEMENTS ( publicationFrom )");
                    db.execSQL("CREATE INDEX IF NOT EXISTS publicationTo_idx ON SUPPLEMENTS ( publicationTo )");
                    db.execSQL("CREATE INDEX IF NOT EXISTS priority_idx ON SUPPLEMENTS ( priority )");
                } catch (Exception ee) {
                    LogUtils.i("error create table SUPPLEMENTS");
                }
            }
            
            Cursor crEd;
            // This probe and the PDFINF one have no inner try, so a failure here jumps to the
            // outer catch and skips the PDFINF step as well.
            crEd=db.rawQuery("select * from PDF_EDITIONS where 1=0",null);
            if (crEd.getColumnIndex("previewSmall")<0) {
                db.execSQL("ALTER TABLE PDF_EDITIONS ADD previewSmall TEXT");
            }
            if (crEd.getColumnIndex("previewMedium")<0) {
                db.execSQL("ALTER TABLE PDF_EDITIONS add previewMedium TEXT");
            }

            Cursor crInf;
            crInf=db.rawQuery("select * from PDFINF where 1=0",null);
            if (crInf.getColumnIndex("downloadDate")<0) {
                db.execSQL("ALTER TABLE PDFINF ADD downloadDate INTEGER");
            }
            crInf.close();
            
        } catch (Exception e) {
            LogUtils.e( "error update tables", e);
        }
	}
}
