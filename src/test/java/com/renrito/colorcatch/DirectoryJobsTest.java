/*
 * Robolectric tests that drive the dealer directory through the directories tab's type buttons,
 * the location endings, the list and map screen and a company's screen. Each test starts after
 * Host.start, opens a screen through Callers or builds one from a captured intent with start, and
 * runs posted main-thread work with ShadowLooper.idleMainLooper after clicks. Results are read
 * back from shadows: the next started intent, the last permission request, the latest alert dialog
 * and the latest toast, plus the application's selling point lists that the search fills.
 */
package com.renrito.colorcatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PointF;
import android.location.LocationManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.renrito.colorcatch.gui.directories.CompaniesListView;
import com.renrito.colorcatch.gui.directories.CompanyActivity;
import com.renrito.colorcatch.gui.directories.DirectoriesActivity;
import com.renrito.colorcatch.gui.directories.SellingPoint;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;
import com.renrito.colordesign.R;

import host.Callers;
import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import unnamed.UserLocationManager;
import unnamed.ot;

/**
 * The dealer directory: a type button of the directories tab finds the location, asks the
 * directory server (its stand-in) and opens the list and map screen; a company's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectoryJobsTest {

    /**
     * Runs before each test method, ahead of any Callers or Robolectric call in it.
     */
    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /** The main screen on its directories tab, the location permission not asked yet. */
    private ColorcatchActivity directoriesTab() throws Exception {
        ColorcatchActivity main = (ColorcatchActivity) Callers.open(ColorcatchActivity.class.getName());
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("directories_tab");
        // Runs what switching tabs posted to the main thread, so the tab's views are in place
        // before callers look up its type buttons by tag.
        ShadowLooper.idleMainLooper();
        return main;
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // Fails at once when the captured intent targets another screen; setup() then takes the
        // activity through create, start and resume.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private String latestMessage() {
        // Gives the last dialog shown, so an earlier one stays latest until another appears;
        // callers therefore compare its text rather than only checking for null.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : Shadows.shadowOf(dialog).getMessage().toString();
    }

    /** Job 1: a type button, near Paris, opens the directories screen on the painting companies. */
    @Test
    public void typeButtonFindsLocationAsksServerAndOpensDirectories() throws Exception {
        // Tag 2-2 with coordinates in Paris; searchDirectory returns the intent the search
        // started, or null when it ends with a message, as the Lisbon case shows.
        Intent intent = Callers.searchDirectory(directoriesTab(), "2-2", 48.8566, 2.3522);
        assertEquals(DirectoriesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("companyType", 0));
        assertEquals(2, intent.getIntExtra("viewType", 0));
        // The search leaves its results in the application's sellingPointsA, whose first entry is
        // checked by display name.
        SellingPoint nearest = ColorcatchApplication.getInstance().sellingPointsA.get(0);
        assertEquals("Atelier Martin Peinture", nearest.getDisplayName());
        // on the list tab, a painter without a company name is listed under the person's name
        DirectoriesActivity directories = start(DirectoriesActivity.class, intent);
        // segment0 is the list tab; in the map test the same click makes listView visible.
        directories.findViewById(R.id.segment0).performClick();
        ListView list = directories.findViewById(R.id.listViewCompanies);
        // Builds row 1 straight from the adapter with no view to reuse, so the row is inflated and
        // bound without laying out the list.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Durand", ((TextView) row.findViewById(R.id.text1TextView)).getText().toString());
        // the same list set to the architects shows their rows
        ((CompaniesListView) list).setCompanyType(3);
        // A count equal to sellingPointsC's size shows that company type 3 makes the list read
        // that application list.
        assertEquals(ColorcatchApplication.getInstance().sellingPointsC.size(), list.getCount());
    }

    /** Job 1's endings: permission refused for good, no location provider, no dealer of the type near. */
    @Test
    public void locationRequestEndsAsTheCodeSays() throws Exception {
        ColorcatchActivity main = directoriesTab();
        // Tag 1-2 is a type button; with the permission not yet granted, the click leads to a
        // permission request.
        main.getWindow().getDecorView().findViewWithTag("1-2").performClick();
        ShadowLooper.idleMainLooper();
        // the user refuses, and asks not to be asked again
        int code = Shadows.shadowOf(main).getLastRequestedPermission().requestCode;
        // Drains any activity started so far, so the settings intent checked later is the next one
        // in the queue.
        Shadows.shadowOf(main).getNextStartedActivity();
        main.onRequestPermissionsResult(code, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{-1});
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.permissions_location_permission_message), latestMessage());

        // With the permission granted and both GPS and network off, the next click has no way to
        // get a location and opens the location settings instead.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Shadows.shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        main.getWindow().getDecorView().findViewWithTag("1-2").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Shadows.shadowOf(main).getNextStartedActivity().getAction());

        // Lisbon: a retail store but no architect within the server's radius
        assertNull(Callers.searchDirectory(main, "3-2", 38.7223, -9.1393));
        assertEquals(main.getString(R.string.directories_no_architects_found), latestMessage());
    }

    /** No fix: the location manager's timer gives up on its own thread (30 s), with no last known location. */
    @Test
    public void noFixEndsWithUnableToFindLocation() throws Exception {
        ColorcatchActivity main = directoriesTab();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Only the network provider is on and no location is ever set on the shadow, so no fix
        // arrives.
        Shadows.shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        main.getWindow().getDecorView().findViewWithTag("1-2").performClick();
        String unable = main.getString(R.string.global_unable_to_find_location);
        // Polls up to 400 times 100 ms, 40 s in all, past the 30 s timer; each round idles the
        // main looper so what the timer thread posts there runs, and the loop stops once the
        // dialog shows the text.
        for (int i = 0; i < 400 && !unable.equals(latestMessage()); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(unable, latestMessage());
    }

    /** Job 2: the map tabs with markers and info windows, and the list tab; each opens a company. */
    @Test
    public void directoriesListAndMapTabsOpenCompanies() throws Exception {
        DirectoriesActivity directories = (DirectoriesActivity) Callers.open(DirectoriesActivity.class.getName());
        assertEquals(1, directories.map.mapType);
        // the user's pin and one marker per store
        assertEquals(1 + 4, directories.map.markers.size());
        ot marker = directories.map.markers.get(2);
        // Converts the marker's position to screen pixels and taps 5 pixels above that point; the
        // checks that follow expect this to open that marker's info window.
        PointF at = directories.map.toScreen(marker.position);
        directories.map.onTap(at.x, at.y - 5);
        View window = directories.map.infoWindowView;
        assertEquals("Couleurs Bastille", ((TextView) window.findViewById(android.support.v4.R.id.title)).getText().toString());
        assertEquals("8 rue de la Roquette", ((TextView) window.findViewById(R.id.snippetLine1)).getText().toString());
        // Advances the main looper by 100 ms so work the info window posted with a delay runs
        // before its position is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Taps 1 pixel inside the window's top left corner, so the tap lands on the info window,
        // which starts the company screen.
        directories.map.onTap(window.getX() + 1, window.getY() + 1);
        Intent company = Shadows.shadowOf(directories).getNextStartedActivity();
        assertEquals("Couleurs Bastille", ((SellingPoint) company.getSerializableExtra("company")).getDisplayName());

        // segment2 gives map type 2 and segment3 gives 4, not 3; segment0 then shows the list.
        directories.findViewById(R.id.segment2).performClick();
        assertEquals(2, directories.map.mapType);
        directories.findViewById(R.id.segment3).performClick();
        assertEquals(4, directories.map.mapType);
        directories.findViewById(R.id.segment0).performClick();
        assertEquals(View.VISIBLE, directories.listView.getVisibility());
        // Clicking list position 3 starts the company screen with that row's store in the company
        // extra.
        Shadows.shadowOf((ListView) directories.findViewById(R.id.listViewCompanies)).performItemClick(3);
        company = Shadows.shadowOf(directories).getNextStartedActivity();
        assertEquals("Lyon Couleurs", ((SellingPoint) company.getSerializableExtra("company")).getDisplayName());
    }

    /** Job 3: the company's lines, each hidden when empty, and its dial, e-mail and web site intents. */
    @Test
    public void companyShowsItsLinesAndOpensIntents() throws Exception {
        CompanyActivity company = (CompanyActivity) Callers.open(CompanyActivity.class.getName());
        assertEquals("Peintures du Marais", ((TextView) company.findViewById(R.id.textViewCompanyName)).getText().toString());
        assertEquals(View.GONE, company.findViewById(R.id.textViewCompanyFullName).getVisibility());
        assertEquals(View.GONE, company.findViewById(R.id.companyMobileLineLayout).getVisibility());
        // The postal text joins street, postcode with city, and country with newlines.
        assertEquals("12 rue des Archives\n75004 Paris\nFrance",
                ((TextView) company.findViewById(R.id.textViewCompanyPostal)).getText().toString());

        company.findViewById(R.id.textViewCompanyPhone).performClick();
        Intent next = Shadows.shadowOf(company).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, next.getAction());
        // ACTION_DIAL only fills the dialer with the number, so no call permission is needed.
        assertEquals("tel:+33 1 00 00 01 01", next.getData().toString());
        company.findViewById(R.id.textViewCompanyEmail).performClick();
        // The e-mail click starts a chooser; the SEND intent sits inside it under EXTRA_INTENT.
        next = Shadows.shadowOf(company).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, next.getAction());
        assertEquals("contact@peintures-marais.example", next.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        company.findViewById(R.id.textViewCompanyWebSite).performClick();
        next = Shadows.shadowOf(company).getNextStartedActivity();
        assertEquals("https://www.peintures-marais.example", next.getData().toString());
    }

    /** Job 3: save to contacts adds the dealer once; the screen opened again finds it. */
    @Test
    public void saveToContactsAddsTheDealerOnce() throws Exception {
        // Both contacts permissions are granted before the screen opens, and the save button is
        // then expected visible.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
        CompanyActivity company = (CompanyActivity) Callers.open(CompanyActivity.class.getName());
        View save = company.findViewById(R.id.buttonSaveInContacts);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        assertEquals(company.getString(R.string.global_successfully_done), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, save.getVisibility());

        // Opens a fresh screen from the same intent; it finds the saved contact and keeps the
        // button hidden.
        company = start(CompanyActivity.class, company.getIntent());
        assertEquals(View.INVISIBLE, company.findViewById(R.id.buttonSaveInContacts).getVisibility());
        // Queries contacts by exact display name; a count of 1 shows the save added the dealer
        // once and not twice.
        Cursor contacts = company.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,
                ContactsContract.Contacts.DISPLAY_NAME + " = ?", new String[]{"Peintures du Marais"}, null);
        assertEquals(1, contacts.getCount());
        contacts.close();
    }
}
