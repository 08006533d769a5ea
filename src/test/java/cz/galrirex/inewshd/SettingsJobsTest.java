package cz.galrirex.inewshd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;
import inews.model.NewsSite;
import inews.model.PDFTitle;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The settings dialog, the privacy request, feedback and the user layout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsJobsTest {

    private static final String[] LOG_PERMISSIONS =
            {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION};

    private MainScreen app;

    @After
    public void stop() {
        if (app != null) app.stop();
    }

    /** The settings dialog from the bottom bar: each control keeps its choice, OK applies the archive days. */
    @Test
    public void settingsControlsAreKeptAndApplied() throws Exception {
        app = MainScreen.start();
        app.passStartScreens();
        MainActivity main = app.main;
        // an edition downloaded three days ago
        PDFTitle.PublicationDate.PDFEdition edition = main.getDataSource().getPDFNewestEdition();
        main.getDataSource().setEditionAsDownloaded(edition, 1);
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("inews9.db").getPath(), null, 0)) {
            db.execSQL("UPDATE PDFINF SET downloadDate=? WHERE editionID=?",
                    new Object[] {System.currentTimeMillis() - 3 * 86400000L, edition.id});
        }

        Dialog settings = openSettingsFromBottomBar();
        assertEquals("2023.8.41", ((TextView) settings.findViewById(R.id.settings_version)).getText().toString());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_privacy).getVisibility());

        // attach logs: the app asks for the permission the log needs, then keeps the choice
        ToggleButton attachLog = settings.findViewById(R.id.cbx_attach_log);
        assertFalse(attachLog.isChecked());
        attachLog.performClick();
        assertFalse(attachLog.isChecked());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle(100);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        attachLog.performClick();
        assertTrue(attachLog.isChecked());

        // page scale and archive days, as the finger leaves the slider
        slide(settings.findViewById(R.id.settings_pagescaleoffset), 15);
        String scale = ((TextView) settings.findViewById(R.id.settings_scalevalue)).getText().toString();
        slide(settings.findViewById(R.id.settings_seekbar), 0);
        assertEquals("1", ((TextView) settings.findViewById(R.id.settings_days)).getText().toString());

        settings.findViewById(R.id.button_ok).performClick();
        assertFalse(settings.isShowing());
        app.work(1500);
        // OK applied the one archive day: the old download is forgotten
        assertTrue(main.getDataSource().getDownloadedPDFEditions(-1).isEmpty());

        // the options menu opens the dialog again, with the kept choices
        Dialog again = openSettingsFromOptionsMenu();
        assertTrue(((ToggleButton) again.findViewById(R.id.cbx_attach_log)).isChecked());
        assertEquals(scale, ((TextView) again.findViewById(R.id.settings_scalevalue)).getText().toString());
        assertEquals("1", ((TextView) again.findViewById(R.id.settings_days)).getText().toString());
        assertTrue(main.getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("attach_logfiles", false));
        assertEquals(15, main.getPreferences(Context.MODE_PRIVATE).getInt("page_scale", -1));
    }

    /** The error path: the user refuses the log permission; attach logs stays off and is kept off. */
    @Test
    public void attachLogsStaysOffWhenThePermissionIsRefused() throws Exception {
        Dialog settings = startAndOpenSettings();
        MainActivity main = app.main;
        ToggleButton attachLog = settings.findViewById(R.id.cbx_attach_log);
        attachLog.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle(100);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(attachLog.isChecked());
        assertFalse(main.getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("attach_logfiles", true));
    }

    /** The welcome request at the first start keeps its switches, closes on save, does not come again, and reopens from the settings. */
    @Test
    public void welcomeRequestKeptAndReopened() throws Exception {
        app = MainScreen.start();
        MainActivity main = app.main;
        Dialog welcome = MainScreen.dialogWith(R.id.save);
        assertNotNull(welcome);
        Switch analytics = welcome.findViewById(R.id.switch_analytics);
        Switch weekli = welcome.findViewById(R.id.switch_weekli);
        assertTrue(analytics.isChecked());
        weekli.performClick(); // off
        welcome.findViewById(R.id.save).performClick();
        assertFalse(welcome.isShowing());
        SharedPreferences prefs = main.getSharedPreferences("", Context.MODE_PRIVATE);
        assertFalse(prefs.getBoolean("showWeekli", true));
        assertFalse(prefs.getBoolean("showAds", true)); // shown off, kept off
        assertEquals("true", main.getSharedPreferences("data_settings", Context.MODE_PRIVATE).getString("gaTrackingEnabled", ""));
        assertTrue(MainActivity.isGATrackingActive());
        app.passStartScreens();

        // the next start does not ask again
        app.restart();
        main = app.main;
        assertNull(MainScreen.dialogWith(R.id.save));
        assertTrue(MainActivity.isGATrackingActive()); // the analytics consent kept

        // the settings' privacy row brings it back with the kept choices; "accept all" turns all on
        Dialog settings = openSettingsFromOptionsMenu();
        MainScreen.withText(settings.findViewById(R.id.settings_privacy), main.getString(R.string.lbl_change)).performClick();
        Dialog privacy = MainScreen.dialogWith(R.id.accept_all);
        assertFalse(((Switch) privacy.findViewById(R.id.switch_weekli)).isChecked());
        // The analytics consent withdrawn from the settings is saved at once
        Switch consent = privacy.findViewById(R.id.switch_analytics);
        assertTrue(consent.isChecked());
        consent.performClick();
        SharedPreferences data = main.getSharedPreferences("data_settings", Context.MODE_PRIVATE);
        assertEquals("false", data.getString("gaTrackingEnabled", ""));
        assertFalse(MainActivity.isGATrackingActive());
        privacy.findViewById(R.id.accept_all).performClick();
        assertFalse(privacy.isShowing());
        assertEquals("true", data.getString("gaTrackingEnabled", ""));
        assertTrue(MainActivity.isGATrackingActive());
        assertTrue(prefs.getBoolean("showWeekli", false));
        assertTrue(prefs.getBoolean("showAds", false));
    }

    /** The feedback button composes the support mail with the device data; the log only when the user allowed it. */
    @Test
    public void feedbackMailWithDeviceDataAndAllowedLog() throws Exception {
        Dialog settings = startAndOpenSettings();
        MainActivity main = app.main;
        Intent mail = feedback(settings);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@example.invalid", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback zur Demo-App", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.startsWith(main.getAppConf().feedbackEmailPrefix + "\n"));
        assertTrue(body, body.contains("2023.8.41 / 1802131505"));
        assertTrue(body, body.contains(MainActivity.getDeviceID()));
        assertFalse(body, body.contains(".log --"));

        // with the log permission (attach logs is on by default), the log goes along
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOG_PERMISSIONS);
        settings.findViewById(R.id.button_ok).performClick();
        settings = openSettingsFromBottomBar();
        app.work(2100); // (the app opens one outside link per 2 s)
        body = feedback(settings).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains(".log --"));
        assertTrue(body, body.contains("MainActivity.onCreate called"));
    }

    /** Tablets only (phones have no user layouts): the user-layout toggle is kept where the site reads it; the edit action reloads the pages. */
    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void userLayoutToggleKeptAndEditReloads() throws Exception {
        Dialog settings = startAndOpenSettings();
        MainActivity main = app.main;
        ToggleButton toggle = settings.findViewById(R.id.cbx_user_layout);
        View edit = settings.findViewById(R.id.bt_config_user_layout);
        assertFalse(toggle.isChecked());
        assertFalse(edit.isEnabled());
        toggle.performClick();
        assertTrue(edit.isEnabled());
        assertTrue(NewsSite.userLayoutEnabledByUser);
        SharedPreferences layouts = main.getSharedPreferences("userlayout_def", Context.MODE_PRIVATE);
        assertTrue(layouts.getBoolean("user_layout_enabled", false));

        int before = app.server.requests().size();
        edit.performClick();
        app.work(3000);
        assertTrue(app.server.requests().subList(before, app.server.requests().size()).contains("GET /layout/tablet.xml 200"));

        // switched off: kept, and the dialog closes
        settings = openSettingsFromBottomBar();
        ((ToggleButton) settings.findViewById(R.id.cbx_user_layout)).performClick();
        assertFalse(settings.isShowing());
        assertFalse(layouts.getBoolean("user_layout_enabled", true));
    }

    /** A section name with an ampersand still gives the user's pages, named after it. */
    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void userLayoutSectionNameWithAmpersand() throws Exception {
        Dialog settings = startAndOpenSettings();
        settings.findViewById(R.id.cbx_user_layout).performClick();
        settings.findViewById(R.id.bt_config_user_layout).performClick();
        app.work(3000);
        NewsSite site = app.main.getDataSource().getSite();
        site.htUserSections.get("Lokales").name = "Lokales & Region";
        site.parseWithUserLayout(0);
        assertEquals("1 - Lokales & Region", site.layouts.get(0).pages.get(0).name);
    }

    /** The app started past its start screens, its settings opened from the bottom bar. */
    private Dialog startAndOpenSettings() throws Exception {
        app = MainScreen.start();
        app.passStartScreens();
        return openSettingsFromBottomBar();
    }

    /** Bottom bar: the settings item, or where it did not fit, "More" and then the item in its list. */
    private Dialog openSettingsFromBottomBar() {
        View item = app.barItem("settings");
        if (item.getVisibility() == View.VISIBLE) {
            item.performClick();
        } else {
            String label = ((TextView) item.findViewById(R.id.barItemLabel)).getText().toString();
            TextView more = MainScreen.withText(app.main.findViewById(R.id.bottom_panel), "More");
            ((View) more.getParent()).performClick();
            Dialog options = MainScreen.dialogWith(R.id.optionList);
            ((View) MainScreen.withText(options.findViewById(R.id.optionList), label).getParent()).performClick();
        }
        app.idle(100);
        return MainScreen.dialogWith(R.id.button_ok);
    }

    /** The options menu (menu key) lists the same items; choosing "Mehr" opens the dialog. */
    private Dialog openSettingsFromOptionsMenu() {
        RoboMenu menu = new RoboMenu(app.main);
        app.main.onCreateOptionsMenu(menu);
        app.main.onPrepareOptionsMenu(menu);
        MenuItem settings = null;
        for (int i = 0; i < menu.size(); i++) {
            if ("Mehr".contentEquals(menu.getItem(i).getTitle())) settings = menu.getItem(i);
        }
        app.main.onOptionsItemSelected(settings);
        app.idle(100);
        return MainScreen.dialogWith(R.id.button_ok);
    }

    /** A finger drags the slider to progress and lets go. */
    private static void slide(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        l.onProgressChanged(bar, progress, true);
        l.onStopTrackingTouch(bar);
    }

    /** Taps the feedback button; the mail the app hands to the chooser. */
    private Intent feedback(Dialog settings) {
        Intent chooser = app.startedByTap(MainScreen.withText(settings.findViewById(R.id.button_ok).getRootView(),
                app.main.getString(R.string.lbl_send_feedback)));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
