/*
 * Runs the main tabbed screen and the flows started from it. setupTabs builds the tabs from
 * resource flags, and onTabChanged either swaps a tab's fragment into R.id.realtabcontent or, for
 * the nano tab, launches ColorSelectActivity. A swatch update check runs through several steps:
 * checkForUpdates requests a list, updateCallback parses it into swatchUpdates, a ConfirmDialog
 * asks the user, onPositiveClick fetches each swatch, and the same callback installs each one and
 * records it in swatchInstalled. Camera and gallery results go through PreparePictureThread into
 * openColorDesignWithPhoto. Location and SellingPointLoader callbacks lead to openDirectories or
 * showCompanyError, and progressDialog2 serves as the one progress HUD shared by all of these
 * paths.
 */
package com.renrito.colorcatch.gui.main;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.HttpGetContentTask;
import com.renrito.colorcatch.datamodel.ApplicationState;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.datamodel.SwatchDao;
import com.renrito.colorcatch.gui.colors.ColorSelectActivity;
import com.renrito.colorcatch.gui.directories.DirectoriesActivity;
import com.renrito.colorcatch.gui.global.ColorcatchPassRequestActivity;
import com.renrito.colorcatch.gui.global.SelectCountryActivity;
import com.renrito.colordesign.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import rebus.permissionutils.PermissionEnum;

import unnamed.AboutFragment;
import unnamed.BaseFragment;
import unnamed.BitmapUtils;
import unnamed.ColorDesignFragment;
import unnamed.ColorMath;
import unnamed.ConfirmDialog;
import unnamed.Diagnostics;
import unnamed.DirectoriesFragment;
import unnamed.FileUtils;
import unnamed.HarmonyHelper;
import unnamed.InternetUtils;
import unnamed.MyColorsFragment;
import unnamed.NanoDevice;
import unnamed.NanoDeviceState;
import unnamed.PermissionChecker;
import unnamed.PermissionRequest;
import unnamed.PermissionResultListener;
import unnamed.ProductsFragment;
import unnamed.ProgressHud;
import unnamed.ProjectsFragment;
import unnamed.QueryBuilder;
import unnamed.SellingPointLoader;
import unnamed.StringUtils;
import unnamed.SwatchManager;
import unnamed.TutorialFragment;
import unnamed.UrlBuilder;

/**
 * Tab taps reach onTabChanged through the TabHost listener. ConfirmDialog buttons call
 * onPositiveClick or onNegativeClick with the step number that was given to
 * ConfirmDialog.newInstance. SellingPointLoader reports back through onProgress, onFinished and
 * onCsvReceived.
 */
@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class ColorcatchActivity extends BaseActivity implements
                                                       TabHost.OnTabChangeListener, ConfirmDialog.ConfirmDialogListener, SellingPointLoader.Callback
{

    private static final String TAG = "ColorcatchActivity";


    // Set in setupTabs and read afterwards for saving and restoring the current tag, for
    // onActivityResult routing and for icon tinting, so it is null before setupTabs runs.
    public TabHost tabHost;

    // Holds the last ConfirmDialog shown by updateCallback. onCreate checks getShowsDialog on it
    // before it starts a new update check.
    public DialogFragment dialogFragment;


    // These static accessors let PreparePictureThread and the anonymous updateCallback read and
    // write the activity's fields. Each setter returns the value it has just stored.
    public static boolean setCredentialsChecked(ColorcatchActivity colorcatchActivity, boolean credentialsChecked)
{
    colorcatchActivity.credentialsChecked = credentialsChecked;
    return credentialsChecked;
}

    public static boolean isCheckingUpdate(ColorcatchActivity colorcatchActivity)
{
    return colorcatchActivity.checkingUpdate;
}

    public static List setSwatchInstalled(ColorcatchActivity colorcatchActivity, List swatchInstalled)
{
    colorcatchActivity.swatchInstalled = swatchInstalled;
    return swatchInstalled;
}

    public static List setSwatchUpdates(ColorcatchActivity colorcatchActivity, List swatchUpdates)
{
    colorcatchActivity.swatchUpdates = swatchUpdates;
    return swatchUpdates;
}

    public static List getSwatchUpdates(ColorcatchActivity colorcatchActivity)
{
    return colorcatchActivity.swatchUpdates;
}

    public static List getSwatchInstalled(ColorcatchActivity colorcatchActivity)
{
    return colorcatchActivity.swatchInstalled;
}

    public static ProgressHud setProgressDialog2(ColorcatchActivity colorcatchActivity, ProgressHud progressHud)
{
    colorcatchActivity.progressDialog2 = progressHud;
    return progressHud;
}

    public static ProgressHud getProgressDialog(ColorcatchActivity colorcatchActivity)
{
    return colorcatchActivity.progressDialog2;
}

    // Becomes true when the pass-request screen returns with code 721. It becomes false when the
    // server rejects the credentials or reports an unknown error. Together with a non-empty serial
    // and pass, it hides the user_and_pass menu item.
    public boolean credentialsChecked;

    // Loads the picked or captured image off the UI thread and hands it to
    // openColorDesignWithPhoto. The request code chooses the source: 1338 reads imageUri and 1337
    // asks BitmapUtils for the camera image.
    public static class PreparePictureThread extends AsyncTask<Void, Void, Bitmap>
{
    /**
     * The activity is held weakly, so a pending task does not keep a destroyed activity alive.
     * Every callback first checks that the reference still resolves.
     */
    public WeakReference<ColorcatchActivity> activityRef;
    public int requestCode;
    public Uri imageUri;
    /**
     * Set only when loading from the Uri gives null while there is no connection. onPostExecute
     * then opens the network settings instead of the color design screen.
     */
    public boolean networkRetry;

    public PreparePictureThread(ColorcatchActivity activity, final int requestCode, final Uri data)
{
    this.requestCode = requestCode;
    this.imageUri = data;
    this.networkRetry = false;
    this.activityRef = new WeakReference<>(activity);
}

    @Override
    public Bitmap doInBackground(Void... params)
{
    Bitmap result = null;
    // If the activity has already been collected, the task returns null without loading anything.
    final ColorcatchActivity activity = activityRef.get();
    if (activity != null)
    {
        switch (this.requestCode)
        {
            // A null bitmap while connected leaves networkRetry false. onPostExecute then only
            // logs a warning for the null result.
            case 1338:
            result = BitmapUtils.loadFromUri(activity, imageUri);
            if (result == null)
            {
                if (!InternetUtils.isConnected())
                {
                    this.networkRetry = true;
                }
            }
            break;
            // imageUri is not used on this path. onActivityResult passes null for it with code
            // 1337.
            case 1337:
            result = BitmapUtils.getCameraImage(activity);
            break;
        }
    }
    // Any request code other than 1337 or 1338 gives a null result.
    return result;
}

    @Override
    public void onPreExecute()
{
    final ColorcatchActivity activity = activityRef.get();
    if (activity != null)
    {
        // The new HUD is stored in progressDialog2, replacing any HUD already there, so that
        // onPostExecute can dismiss it.
        ColorcatchActivity.setProgressDialog2(activity, ProgressHud.showDialog(activity, null, null, true, false, null));
    }
}

    @Override
    public void onPostExecute(Bitmap result)
{
    final ColorcatchActivity activity = activityRef.get();
    // Nothing is done when the activity is gone or the task was cancelled, and that includes
    // dismissing the HUD.
    if (activity != null && !this.isCancelled())
    {
        if (ColorcatchActivity.getProgressDialog(activity) != null)
        {
            ColorcatchActivity.getProgressDialog(activity).dismiss();
        }
        // networkRetry takes priority. Even if a bitmap came back, it is not shown when this flag
        // is set.
        if (this.networkRetry)
        {
            Diagnostics.log(Log.VERBOSE, TAG, "We check network connection");
            InternetUtils.openNetworkSettings(activity);
        }
        else
        {
            if (result != null)
            {
                Diagnostics.log(Log.VERBOSE, TAG, "Start viewWorkingPhoto with photo");
                activity.openColorDesignWithPhoto(result);
            }
            else
            {
                Diagnostics.log(Log.WARN, TAG, "Result is null");
            }
        }
    }
}
}

    // setupTabs must run before the saved tag is applied, because setCurrentTabByTag needs the
    // tabs to exist. setupTabs also registers the change listener, so restoring the tag goes
    // through onTabChanged.
    @Override
    public void onCreate(final Bundle savedInstanceState)
{
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);
    setupTabs(this, savedInstanceState);

    if (savedInstanceState != null)
    {
        //set the tab as per the saved state
        tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
    }
    // skipUpdate is reset for every new activity. A device-limit error sets it, and it then stops
    // the re-check that would otherwise follow a 721 result.
    skipUpdate = false;
    // The check runs only when a build allows web swatch updates or offers the user and pass menu.
    // A missing applicationState is handled like an empty serial and pass.
    if (getResources().getBoolean(R.bool.canUpdateSwatchFromWeb) || getResources().getBoolean(R.bool.hasUserAndPassMenu))
    {
        String sn = null;
        String pass = null;
        final ApplicationState applicationState = ColorcatchApplication.getInstance().applicationState;
        if (applicationState != null)
        {
            sn = applicationState.getColorcatchSN();
            pass = applicationState.getColorcatchPass();
        }
        // An empty serial or pass skips the check, so a first launch without credentials sends no
        // request.
        if (InternetUtils.isConnected() && sn != null && !"".equals(sn) && pass != null && !"".equals(pass))
        {
            //We check if we have another dialogFragment
            if (dialogFragment == null || !dialogFragment.getShowsDialog())
            {
                checkForUpdates();
            }

        }
    }
}

    @Override
    public void onDestroy()
{
    super.onDestroy();
}

    // Back is consumed by the about tab's WebView first: it goes back in its history, then tries
    // handleBack, and only then falls to the default handling.
    @Override
    public void onBackPressed()
{
    // The tab is looked up by fragment tag, which is the tab tag set in onTabChanged. The fragment
    // is detached rather than removed when it is not shown, so it can still be found while
    // isVisible is false.
    Fragment fragment = getFragmentManager().findFragmentByTag("about_tab");
    if (fragment != null && fragment.isVisible())
    {
        if (fragment instanceof AboutFragment)
        {
            AboutFragment aboutFragment = (AboutFragment) fragment;
            WebView webView = aboutFragment.webView;
            if (webView != null)
            {
                if (webView.canGoBack())
                {
                    aboutFragment.webView.goBack();
                }
                else if (aboutFragment.webView.canHandleBack())
                {
                    aboutFragment.webView.handleBack();
                }
                else
                {
                    super.onBackPressed();
                }
            }
            else
            {
                super.onBackPressed();
            }
        }
    }
    else
    {
        // On any other visible tab, back finishes the activity directly instead of using the
        // default back handling. A visible about-tab fragment that is not an AboutFragment falls
        // through both branches and back does nothing.
        finish();
    }
}

    @Override
    public void onConfigurationChanged(Configuration configuration)
{
    super.onConfigurationChanged(configuration);
}


    // Cancels only the pending update-list request stored in contentTask. The per-swatch downloads
    // started in onPositiveClick are not kept in a field, so they keep running.
    @Override
    public void onPause()
{
    super.onPause();

    if (contentTask != null)
    {
        contentTask.cancel(true);
        // Clearing the reference ensures that a later pause does not cancel a task that has
        // already finished.
        contentTask = null;
    }
}

    @Override
    public void onResume()
{
    super.onResume();
}

    // main_menu and user_and_pass_menu are mutually exclusive, with main_menu chosen first. The
    // debug menu is added on top of either one. Returning true shows the menu even when nothing
    // was inflated.
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
{
    MenuInflater inflater = getMenuInflater();

    if (getResources().getBoolean(R.bool.launch_select_country_on_start))
    {
        inflater.inflate(R.menu.main_menu, menu);
    }
    else if (getResources().getBoolean(R.bool.hasUserAndPassMenu))
    {
        inflater.inflate(R.menu.user_and_pass_menu, menu);
    }
    if (getResources().getBoolean(R.bool.dbg_show_dbg_menu))
    {
        inflater.inflate(R.menu.dbg_menu, menu);
    }

    return true;
}

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu)
{
    // An empty menu skips all the visibility updates but still goes to the superclass.
    if (menu != null && menu.hasVisibleItems())
    {
        MenuItem mi;
        mi = menu.findItem(R.id.user_and_pass);
        if (mi != null)
        {
            ApplicationState applicationState = ColorcatchApplication.getInstance().applicationState;
            String sn = applicationState.getColorcatchSN();
            String pass = applicationState.getColorcatchPass();
            // The credentials item is hidden only when credentials were checked in this activity
            // and both values are non-empty. A check that failed makes it visible again.
            if (credentialsChecked && StringUtils.isNotEmpty(sn, pass))
            {
                mi.setVisible(false);
            }
            else
            {
                mi.setVisible(true);
            }
        }

        // cancel_inapps is always hidden, whatever the state.
        ColorMath.setMenuItemVisible(menu, R.id.cancel_inapps, false);

        // delete_nano_values appears only while a device controller exists and has a status object
        // to clear.
        final NanoDevice usbDevice = ColorcatchApplication.getInstance().usbController;
        if (usbDevice != null && usbDevice.status != null)
        {
            ColorMath.setMenuItemVisible(menu, R.id.delete_nano_values, true);
        }
        else
        {
            ColorMath.setMenuItemVisible(menu, R.id.delete_nano_values, false);
        }
    }

    return super.onPrepareOptionsMenu(menu);
}

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
{
    Intent i;
    switch (item.getItemId())
    {
        case R.id.country_select:
        // The country picker is told to start the main activity again, and this one finishes, so
        // the screen is rebuilt with the new choice.
        i = new Intent(this, SelectCountryActivity.class);
        i.putExtra("launch_main_activity", true);
        startActivity(i);
        this.finish();
        return true;
        case R.id.export_db:
        FileUtils.exportDatabase();
        return true;
        case R.id.save_photos:
        // Each photo with a non-empty URL has its main, mask and thumbnail PNG files deleted. The
        // database rows themselves are kept.
        for (Photo photo : ColorcatchApplication.getInstance().daoSession.getPhotoDao().loadAll())
        {
            final String url = photo.getImageURL();
            if (StringUtils.isNotEmpty(url))
            {
                FileUtils.deleteFile(url + ".png");
                FileUtils.deleteFile(url + "_mask.png");
                FileUtils.deleteFile(url + "_thumb.png");
            }
        }
        return true;
        case R.id.user_and_pass:
        // viewType 3 opens the pass request screen. Its result comes back as 721, which marks the
        // credentials as checked and may start an update check.
        i = new Intent(this, ColorcatchPassRequestActivity.class);
        i.putExtra("viewType", 3);
        startActivityForResult(i, 721);
        return true;
        case R.id.delete_nano_values:
        final NanoDevice usbDevice = ColorcatchApplication.getInstance().usbController;
        if (usbDevice != null)
        {
            final NanoDeviceState status = usbDevice.status;
            if (status != null)
            {
                // Clears the values held in the device status. The controller itself stays in
                // place.
                status.clear();
            }
        }
        return true;
    }
    return super.onOptionsItemSelected(item);
}

    @Override
    public void onSaveInstanceState(Bundle outState)
{
    // The current tag is saved here so that onCreate can select the same tab after the activity is
    // recreated.
    outState.putString("tab", tabHost.getCurrentTabTag());
    super.onSaveInstanceState(outState);
}

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
{
    // Codes 1732 and 1844 go straight to the superclass. They skip the paused reset and all
    // handling below.
    if (requestCode == 1732 || requestCode == 1844)
    {
        super.onActivityResult(requestCode, resultCode, data);
        return;
    }

    // The application-wide paused flag is cleared for every other result code, including cancelled
    // ones.
    ColorcatchApplication.getInstance().paused = false;
    Uri selectedImage = null;

    Diagnostics.log(Log.VERBOSE, TAG, "onActivity result : " + requestCode + " - resultCode = " + resultCode);

    switch (requestCode)
    {
        // With a gallery result the picked Uri is kept, and control then falls into the camera
        // case. For example, code 1338 with RESULT_OK starts PreparePictureThread(1338, uri),
        // while code 1337 starts it with a null Uri.
        case 1338:
        if (resultCode == RESULT_OK)
        {
            selectedImage = data.getData();
        }
        //falls through: the picture is prepared as for the camera
        case 1337:
        if (resultCode == RESULT_OK)
        {
            Diagnostics.log(Log.VERBOSE, TAG, "Image received -  Current tab tag is " + tabHost.getCurrentTabTag());
            new PreparePictureThread(this, requestCode, selectedImage).execute();
        }
        break;
        case 721:
        // The credentials are marked as checked whatever result code the pass screen returned.
        credentialsChecked = true;
        final ApplicationState applicationState = ColorcatchApplication.getInstance().applicationState;
        final String sn = applicationState.getColorcatchSN();
        final String pass = applicationState.getColorcatchPass();
        // The update check after entering credentials runs only if no device-limit error happened
        // earlier in this activity, the device is online, and both values are non-empty.
        if (!skipUpdate && InternetUtils.isConnected() && StringUtils.isNotEmpty(sn) && StringUtils.isNotEmpty(pass))
        {
            checkForUpdates();
        }
        break;
        case 6355:
        // The products fragment rebuilds its views only when it is the tab being shown. Otherwise
        // the result is ignored.
        if ("products_tab".equals(tabHost.getCurrentTabTag()))
        {
            ((BaseFragment) getFragmentManager().findFragmentByTag("products_tab")).setupViews();
        }
        break;
        case 380:
        // Code 380 comes back from ColorSelectActivity, whether it was started by the nano tab or
        // by openColorDesignWithPhoto, and it always lands on the my colors tab.
        tabHost.setCurrentTabByTag("my_colors_tab");
        break;
    }
}

    // Reads the view's tag as two integers separated by a dash. For example, the tag "2-1" calls
    // startLocationRequest(2, 1). A tag with fewer than two parts, or with non-numeric parts,
    // throws.
    @SuppressWarnings("unused")
    public void onViewClick(final View view)
{
    String tag = view.getTag().toString();
    Diagnostics.log(Log.VERBOSE, TAG, "Obtained tag is " + tag);
    String[] ids = tag.split("-");
    for (String id : ids)
    {
        Diagnostics.log(Log.VERBOSE, TAG, "splitted string = *" + id + "*");
    }
    startLocationRequest(Integer.parseInt(ids[0]), Integer.parseInt(ids[1]));

}

    // Starts the first step of the update flow: it requests the swatch list, and the reply reaches
    // updateCallback.onResult.
    public void checkForUpdates()
{
    // Temporary swatches are removed before the list is compared, so they are not counted against
    // the server's list.
    SwatchManager.removeTemporarySwatches();
    final String validatorID = StringUtils.getDeviceSerial(this);
    // Without a device serial no request is sent, and the whole update flow stops here silently.
    if (validatorID != null && !validatorID.equals(""))
    {
        String url = UrlBuilder.buildUpdateCheckUrl(this, validatorID);
        // Setting this to false sends the next onResult through the list-parsing branch and not
        // the per-swatch install branch.
        checkingUpdate = false;
        Diagnostics.logIf(false, Log.VERBOSE, TAG, "Check update - request :\n " + url);
        // The task is stored so that onPause can cancel it.
        contentTask = new HttpGetContentTask(this, updateCallback);
        contentTask.execute(url);
    }
}

    // Picks the branch in updateCallback. It is false while the list is requested and true once
    // onPositiveClick starts the per-swatch downloads.
    public boolean checkingUpdate;
    // Holds the server ids that need work. A "U" suffix means the data must be updated, an "L"
    // suffix means the logo must be updated, and a bare id means install, or a status change for a
    // status-3 swatch.
    public List<String> swatchUpdates;
    // Collects one server id for each processed per-swatch reply. Once its size equals that of
    // swatchUpdates, the summary dialog is shown.
    public List<String> swatchInstalled;
    public ProgressHud progressDialog2;
    // Set after a device-limit error. It blocks the update check that would otherwise follow a 721
    // result.
    public boolean skipUpdate;
    public HttpGetContentTask contentTask;

    // One listener handles both the list reply and every per-swatch reply. checkingUpdate decides
    // how a result string is read.
    public HttpGetContentTask.ResultListener updateCallback = new HttpGetContentTask.ResultListener()
    {

        @Override
        public void onProgress(int progress)
        {

        }

        @Override
        public void onResult(String result)
        {
            // An error reply is matched by looking for "01", then "02", then "03" anywhere in the
            // text, so the first code found in that order wins. Replies starting with "Error:00"
            // are not treated as errors and continue to the parsing below.
            if (result.startsWith("Error:") && !result.startsWith("Error:00"))
            {
                Diagnostics.log(Log.ERROR, TAG, "Error checking for updates :\n" + result);
                if (result.contains("01")) //credentials rejected: ask again for the pass
                {
                    ColorcatchActivity.setCredentialsChecked(ColorcatchActivity.this, false);
                    // The stored pass is cleared and saved before the pass screen is shown again
                    // with viewType 2. Its 721 result then retries the check.
                    ColorcatchApplication.getInstance().applicationState.setColorcatchPass("");
                    ColorcatchApplication.getInstance().applicationState.update();
                    Intent i = new Intent(ColorcatchActivity.this, ColorcatchPassRequestActivity.class);
                    i.putExtra("viewType", 2);
                    startActivityForResult(i, 721);
                }
                else if (result.contains("02")) //device limit exceeded
                {
                    // Step 2 brings the user back to onPositiveClick, which only dismisses the
                    // HUD. skipUpdate stops further checks in this activity.
                    dialogFragment = ConfirmDialog.newInstance(ColorcatchActivity.this,
                                                               ColorcatchActivity.this.getString(R.string.app_name),
                                                               ColorcatchActivity.this.getString(R.string.colorcatch_device_limit_exceed),
                                                               R.drawable.ic_action_warning,
                                                               2, false);
                    dialogFragment.show(ColorcatchActivity.this.getFragmentManager(), "colorcatchAlertDialog");
                    skipUpdate = true;
                }
                else if (result.contains("03")) //missing param: clear serial and pass
                {
                    Diagnostics.logIf(false, Log.ERROR, TAG, "A param is missing or there is no value set" + result);
                    //We also delete SN
                    ColorcatchApplication.getInstance().applicationState.setColorcatchSN("");
                    // Both the serial and the pass are cleared here. Step 3 then dismisses the HUD
                    // and opens the pass request screen with viewType 3.
                    ColorcatchApplication.getInstance().applicationState.setColorcatchPass("");
                    ColorcatchApplication.getInstance().applicationState.update();
                    //We notice user
                    dialogFragment = ConfirmDialog.newInstance(ColorcatchActivity.this,
                                                               ColorcatchActivity.this.getString(R.string.app_name),
                                                               ColorcatchActivity.this.getString(R.string.colorcatch_manager_serial_failed_user_advise),
                                                               R.drawable.ic_action_warning,
                                                               3, false);
                    dialogFragment.show(ColorcatchActivity.this.getFragmentManager(), "colorcatchAlertDialog");
                }
                else
                {
                    Diagnostics.logIf(false, Log.ERROR, TAG, "Unknown error\n" + result);
                    // An unknown error also clears credentialsChecked, so the user_and_pass menu
                    // item appears again.
                    ColorcatchActivity.setCredentialsChecked(ColorcatchActivity.this, false);
                    dialogFragment = ConfirmDialog.newInstance(ColorcatchActivity.this,
                                                               ColorcatchActivity.this.getString(R.string.app_name),
                                                               ColorcatchActivity.this.getString(R.string.colorcatch_swatch_update_error_unknown),
                                                               R.drawable.ic_action_warning,
                                                               2, false);
                    dialogFragment.show(ColorcatchActivity.this.getFragmentManager(), "colorcatchAlertDialog");
                }
                return;
            }
            boolean up;
            // While checkingUpdate is false, the result is the comma-separated swatch list. Each
            // entry has the form id>dataDate>logoDate.
            if (!ColorcatchActivity.isCheckingUpdate(ColorcatchActivity.this))
            {  //Here we get the updates list

                Diagnostics.log(Log.VERBOSE, TAG, "Succesfully request for swatchs list :\n" + result);
                String[] tmpList = result.split(",");
                // The two lists are created on first use and cleared on later checks. They are
                // always reset together, so their sizes can be compared when installs finish.
                if (ColorcatchActivity.getSwatchUpdates(ColorcatchActivity.this) == null)
                {
                    ColorcatchActivity.setSwatchUpdates(ColorcatchActivity.this, new ArrayList<String>());
                    ColorcatchActivity.setSwatchInstalled(ColorcatchActivity.this, new ArrayList<String>());
                }
                else
                {
                    ColorcatchActivity.getSwatchUpdates(ColorcatchActivity.this).clear();
                    ColorcatchActivity.getSwatchInstalled(ColorcatchActivity.this).clear();
                }

                int tmpSwatchId;
                for (String swatch : tmpList)
                {
                    tmpSwatchId = -1;
                    // Empty entries, such as the one after a trailing comma, are skipped.
                    if (!"".equals(swatch))
                    {
                        String[] components = swatch.split(">");
                        try
                        {
                            // A non-numeric or missing id leaves -1, and the entry is ignored.
                            tmpSwatchId = Integer.valueOf(components[0]);
                        }
                        catch (Exception e)
                        {
                            Diagnostics.log(Log.VERBOSE, TAG, "Error when trying to get the swatchID \n" + e);
                        }

                        if (tmpSwatchId != -1)
                        {
                            QueryBuilder<Swatch> qb = ColorcatchApplication.getInstance().daoSession.getSwatchDao().queryBuilder();
                            Diagnostics.log(Log.VERBOSE, TAG, "Loading swatch with server id : " + tmpSwatchId);
                            // Looks up the local swatch with this server id. unique gives null
                            // when none exists, and that case is treated as an install.
                            qb.where(SwatchDao.Properties.SwatchServerID.eq(tmpSwatchId));
                            Swatch swatchToCheck = (Swatch) qb.unique();
                            String curSwatchId = String.valueOf(tmpSwatchId);
                            if (swatchToCheck != null)
                            {
                                Diagnostics.log(Log.VERBOSE, TAG, "Comparing date " + StringUtils.formatDate(swatchToCheck.getDate().getTime()) + " to " + components[1]);
                                up = false;
                                // A negative difference means the local date is older than the
                                // server date. For example, an entry "12>d1>d2" where d1 and d2
                                // are both newer than the local date becomes "12UL". If only d1 is
                                // newer, it becomes "12U".
                                if (swatchToCheck.getDate().getTime() - StringUtils.parseDate(components[1]).getTime() < 0) //If date of local swatch is before the remote it has to be updated
                                {
                                    Diagnostics.log(Log.VERBOSE, TAG, "Swatch " + swatchToCheck.getName() + " needs update!");
                                    curSwatchId += "U";
                                    up = true;
                                }
                                if (swatchToCheck.getDate().getTime() - StringUtils.parseDate(components[2]).getTime() < 0)
                                {
                                    Diagnostics.log(Log.VERBOSE, TAG, "Logo of swatch " + swatchToCheck.getName() + " needs update!");
                                    curSwatchId += "L";
                                    up = true;
                                }
                                // A swatch counts as up to date only when neither suffix was added
                                // and its status is not 3. A status-3 swatch with current dates is
                                // still queued under its bare id.
                                if (!up && swatchToCheck.getStatus().intValue() != 3)
                                {
                                    Diagnostics.log(Log.VERBOSE, TAG, "Swatch " + swatchToCheck.getName() + " is up to date!");
                                }
                                else
                                {
                                    ColorcatchActivity.getSwatchUpdates(ColorcatchActivity.this).add(curSwatchId);
                                }
                            }
                            else
                            {
                                Diagnostics.log(Log.VERBOSE, TAG, "Swatch with id " + tmpSwatchId + " does not exist in db");
                                // A swatch the device does not have is queued under its bare id,
                                // which the install branch later handles as a new install.
                                ColorcatchActivity.getSwatchUpdates(ColorcatchActivity.this).add(curSwatchId);
                            }
                        }
                    }
                }
                // Swatches are reloaded even when nothing is queued, so the application's list
                // matches the database after temporary swatches were removed.
                ColorcatchApplication.getInstance().loadSwatches();

                // The confirm dialog uses step 0. A positive answer then starts one download for
                // each queued id in onPositiveClick.
                if (ColorcatchActivity.getSwatchUpdates(ColorcatchActivity.this) != null && !ColorcatchActivity.getSwatchUpdates(ColorcatchActivity.this).isEmpty())
                {
                    dialogFragment = ConfirmDialog.newInstance(ColorcatchActivity.this, null,
                                                               ColorcatchActivity.this.getString(R.string.colorcatch_manager_swatchs_update_request),
                                                               -1,
                                                               0, true);
                    dialogFragment.show(ColorcatchActivity.this.getFragmentManager(), "colorcatchAlertDialog");
                }
            }
            else
            { //We do Work for one swatch
                int swatchId;
                // A per-swatch reply is split on any line ending. Its first line must carry a path
                // whose file name is the server id.
                String[] lines = result.split("\r\n|\r|\n");
                // Takes the text between the last '/' and the last '.'. For example, "path/42.ext"
                // gives "42". The first line must contain a '.' after any '/', or the substring
                // call throws.
                String serverSwatchId = lines[0].substring(lines[0].lastIndexOf('/') + 1, lines[0].lastIndexOf('.'));
                Diagnostics.log(Log.VERBOSE, TAG, "We install or update swatch with serverID :\n" + serverSwatchId);
                Diagnostics.log(Log.VERBOSE, TAG, "The SwatchId to threat is :" + serverSwatchId);
                // Queued ids are compared after removing every U and L. For example, "42UL" and
                // "42" both match the reply for 42.
                for (String id : (List<String>) ColorcatchActivity.getSwatchUpdates(ColorcatchActivity.this))
                {
                    if (id.replace ("U", "").replace ("L", "").equals(serverSwatchId))
                    {
                        swatchId = Integer.parseInt(serverSwatchId);
                        Swatch swatch = Swatch.findByServerId(swatchId);
                        // An id with a U or L suffix is updated, with its flags taken from the
                        // suffixes. For example, "42L" updates only the logo (up false, logo
                        // true).
                        if (id.endsWith("U") || id.endsWith("L"))
                        {
                            Diagnostics.log(Log.VERBOSE, TAG, "We update swatch with id : " + swatchId);
                            up = id.contains("U");
                            boolean logo = id.contains("L");
                            SwatchManager.updateSwatchDataFull(result, swatchId, null, up, logo);
                        }
                        else
                        {
                            // An existing status-3 swatch is moved to status 6 without reading the
                            // reply. Any other bare id installs the reply data with status 1.
                            if (swatch != null && swatch.getStatus().intValue() == 3)
                            {
                                swatch.setStatus(6);
                                swatch.update();
                            }
                            else
                            {
                                Diagnostics.log(Log.VERBOSE, TAG, "We install swatch with id : " + swatchId);
                                SwatchManager.installSwatchData(result, swatchId, 1, null);
                            }
                        }
                        // The id is recorded for each queued entry that matched. Completion is
                        // therefore counted per reply, whatever order the replies arrive in.
                        ColorcatchActivity.getSwatchInstalled(ColorcatchActivity.this).add(serverSwatchId);
                    }
                }
                // The summary appears once the last reply has been processed. Until then, each
                // reply only adds to swatchInstalled.
                if (ColorcatchActivity.getSwatchInstalled(ColorcatchActivity.this).size() == ColorcatchActivity.getSwatchUpdates(ColorcatchActivity.this).size())
                {
                    Swatch tmpSwatch;
                    String msg = ColorcatchActivity.this.getString(R.string.colorcatch_swatch_update_succefull);
                    StringBuilder sb = new StringBuilder(msg);
                    for (String str : (List<String>) ColorcatchActivity.getSwatchInstalled(ColorcatchActivity.this))
                    {
                        // Names are listed from the database after installing. An id that still
                        // has no local swatch is left out of the message.
                        tmpSwatch = Swatch.findByServerId(Integer.parseInt(str));
                        if (tmpSwatch != null)
                        {
                            sb.append(tmpSwatch.getName())
                              .append("\n");
                        }
                    }
                    ColorcatchApplication.getInstance().loadSwatches();
                    // Dismisses the HUD opened in onPositiveClick step 0.
                    if (ColorcatchActivity.getProgressDialog(ColorcatchActivity.this) != null)
                    {
                        ColorcatchActivity.getProgressDialog(ColorcatchActivity.this).dismiss();
                    }
                    // Step 1 only dismisses the HUD when it is confirmed.
                    dialogFragment = ConfirmDialog.newInstance(ColorcatchActivity.this, null, sb.toString(),
                                                               -1,
                                                               1, true);
                    dialogFragment.show(ColorcatchActivity.this.getFragmentManager(), "colorcatchAlertDialog");
                }
            }
        }
    };

    @Override
    public void onNegativeClick(final int searchStep)
    {

    }

    // Receives the step number given to ConfirmDialog.newInstance by updateCallback, and runs the
    // action that belongs to that dialog.
    @Override
    public void onPositiveClick(final int searchStep)
    {
        Intent intent;
        switch (searchStep)
        {
            case 0:
            // Switches updateCallback to per-swatch mode before any download starts, so no reply
            // can be read as a list.
            checkingUpdate = true;
            final String validatorID = StringUtils.getDeviceSerial(this);
            // The HUD stays up until the summary dialog from updateCallback dismisses it.
            progressDialog2 = ProgressHud.showDialog(this, null, null, true, false, null);
            String url;
            // Sends one request per queued id, with its suffixes, which are passed to
            // buildSwatchUrl. These tasks are not stored, so onPause does not cancel them.
            for (String id : swatchUpdates)
            {
                if (StringUtils.isNotEmpty(validatorID))
                {
                    url = UrlBuilder.buildSwatchUrl(this, id, validatorID);
                    new HttpGetContentTask(this, updateCallback).execute(url);
                }
                else
                {
                    // Without a device serial, the loop stops at the first id and nothing is sent.
                    break;
                }
            }
            break;

            case 1:
            case 2:
            if (progressDialog2 != null)
            {
                progressDialog2.dismiss();
            }
            break;

            // Step 3 follows the missing-parameter error, after the serial and pass were cleared.
            // The user is asked again, and the 721 result restarts the check.
            case 3:
            if (progressDialog2 != null)
            {
                progressDialog2.dismiss();
            }
            intent = new Intent(this, ColorcatchPassRequestActivity.class);
            intent.putExtra("viewType", 3);
            startActivityForResult(intent, 721);
            break;
        }


    }

    // A result of -1 replaces the current HUD with one titled for retail stores. Any other value
    // only closes the HUD and logs the code.
    @Override
    public void onProgress(final int result)
    {
        if (progressDialog2 != null)
        {
            progressDialog2.dismiss();
        }
        if (result == -1)
        {
            progressDialog2 = ProgressHud.showDialog(this, getString(R.string.directories_retail_stores),
                                                     getString(R.string.global_in_progress), true, false, null);
        }
        else
        {
            Diagnostics.log(Log.WARN, TAG, "onSearchForCompaniesHttpReturn()  - Error occured on http request " + result);
        }
    }

    // Locations are handled only while the directories tab is current. Otherwise the callback is
    // dropped and the superclass is not told.
    @Override
    public void onLocationReceived(final Location location)
    {
        if (currentTab != null && TabInfo.getFragment(currentTab) instanceof DirectoriesFragment)
        {
            super.onLocationReceived(location);
            if (location != null)
            {
                Diagnostics.log(Log.VERBOSE, TAG, "the user location is : " + location.toString());
                if (progressDialog2 != null)
                {
                    progressDialog2.dismiss();
                }
                // If showing the HUD throws, for example when called off the UI thread, it is
                // retried through runOnUiThread.
                try
                {
                    progressDialog2 = ProgressHud.showDialog(this, null, getString(R.string.directories_searching), true, false, null);
                }
                catch (Exception e)
                {
                    runOnUiThread(() -> progressDialog2 = ProgressHud.showDialog(this, null,
                                                                                getString(R.string.directories_searching),
                                                                                true, false, null));
                }
                // The loader gets this activity as both its context and its callback. Its outcome
                // comes back through onProgress, onFinished and onCsvReceived.
                new SellingPointLoader(this, this);
            }
            else
            {
                if (progressDialog2 != null)
                {
                    progressDialog2.dismiss();
                }
                // No location: the location manager's timer reports null on its own thread, so the
                // message is shown through runOnUiThread.
                runOnUiThread(() -> showMessageDialog(getString(R.string.global_unable_to_find_location)));
            }
        }
    }

    // The HUD is closed first in every case. Success opens the directories, and failure shows one
    // error chosen by the cause and by locationTimeout.
    @Override
    public void onFinished(boolean success, final boolean locationUnavailable)
    {
        if (progressDialog2 != null)
        {
            progressDialog2.dismiss();
        }
        if (success)
        {
            openDirectories();
        }
        else
        {
            if (locationUnavailable)
            {
                // Location failure takes priority over the company type when choosing the message.
                showCompanyError(getString(R.string.global_unable_to_find_location));
            }
            else
            {
                // locationTimeout is read as the company type here, as it is in openDirectories.
                // Values 1 to 4 pick a message for that type, and any other value gets the default
                // message.
                if (locationTimeout == 1)
                {
                    showCompanyError(getString(R.string.directories_unable_to_search_for_paint_retail_stores));
                }

                else if (locationTimeout == 2)
                {
                    showCompanyError(getString(R.string.directories_unable_to_search_for_painting_companies));
                }
                else if (locationTimeout == 3)
                {
                    showCompanyError(getString(R.string.directories_unable_to_search_for_architects));
                }
                else if (locationTimeout == 4)
                {
                    showCompanyError(getString(R.string.directories_unable_to_search_for_distributors));
                }
                else
                {
                    showCompanyError(getString(R.string.directories_unable_to_search_for_companies_default));
                }

            }
        }
    }

    // Shows the message in a light dialog theme, applied through ContextThemeWrapper, under the
    // directories title. The OK button only closes the dialog.
    public final void showCompanyError(final String errorString)
    {
        Diagnostics.log(Log.ERROR, TAG, "Unable to get companies:" + errorString);
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_Dialog))
                .setTitle(this.getString(R.string.main_directories))
                .setMessage(errorString)
                .setPositiveButton(android.R.string.ok,
                                   new DialogInterface.OnClickListener()
                                   {

                                       public void onClick(DialogInterface dialog, int which)
                                       {
                                       }
                                   })
                .show();

    }

    // Reached from onFinished only after the loader reports success.
    public final void openDirectories()
    {
        Diagnostics.log(Log.VERBOSE, TAG, "company type = " + locationTimeout);
        Diagnostics.log(Log.VERBOSE, TAG, "map view type = " + locationAccuracy);

        Intent intent;
        final ColorcatchApplication application = ColorcatchApplication.getInstance();
        // Type 4 is tested against sellingPointsA, the same list as type 2. When the list for
        // the type is non-empty, or the type is not 1 to 4, DirectoriesActivity opens with
        // locationTimeout as companyType and locationAccuracy as viewType.
        if (locationTimeout == 1 && application.sellingPointsB.isEmpty())
        {
            showCompanyError(this.getString(R.string.directories_no_retail_store_found));
        }
        else if (locationTimeout == 2 && application.sellingPointsA.isEmpty())
        {
            showCompanyError(this.getString(R.string.directories_no_painting_companies_found));
        }
        else if (locationTimeout == 3 && application.sellingPointsC.isEmpty())
        {
            showCompanyError(this.getString(R.string.directories_no_architects_found));
        }
        else if (locationTimeout == 4 && application.sellingPointsA.isEmpty())
        {
            showCompanyError(this.getString(R.string.directories_no_distributors_found));
        }
        else
        {
            intent = new Intent(ColorcatchApplication.getAppContext(), DirectoriesActivity.class);
            Bundle extras = new Bundle();
            extras.putInt("companyType", locationTimeout);
            extras.putInt("viewType", locationAccuracy);
            intent.putExtras(extras);
            startActivity(intent);
        }
    }

    // The color_design_type flag chooses between opening a fixed web page in a browser and
    // offering a chooser for an email. The email is addressed to R.string.info_email and has an
    // empty subject and body.
    public void contactUs(View view)
{
    Intent i;
    if (this.getResources().getBoolean(R.bool.color_design_type))
    {
        final String url = "http://www.brand-site.example/tools/app.inc.php?redirect=amb";
        i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        Diagnostics.log(Log.VERBOSE, TAG, "We try to launch web activity with url : " + url);
        startActivity(i);
    }
    else
    {
        i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("plain/text");
        i.putExtra(android.content.Intent.EXTRA_EMAIL,
                   new String[] {this.getString(R.string.info_email)});
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        i.putExtra(android.content.Intent.EXTRA_TEXT, "");

        // The chooser lets the user pick an app that handles ACTION_SEND. The title passed to it
        // is empty.
        startActivity(Intent.createChooser(i, ""));
    }
}

    // Holds the per-tab data used by onTabChanged: the tag, the fragment class to create, the
    // arguments bundle, and the fragment once it exists.
    public static class TabInfo
{
    /**
     * Starts as whatever fragment the FragmentManager already holds under the tag, which addTab
     * looks up. If that is null, onTabChanged creates the fragment on first selection.
     */
    public Fragment fragment;
    public String tag;
    public Class<?> fragmentClass;
    /**
     * Holds the savedInstanceState given to setupTabs, and may be null. Fragment.instantiate uses
     * it as the fragment's arguments.
     */
    public Bundle arguments;

    public TabInfo(final String tag, final Class<?> fragmentClass, final Bundle arguments)
    {
        this.tag = tag;
        this.fragmentClass = fragmentClass;
        this.arguments = arguments;
    }

    public static Fragment getFragment(TabInfo tabInfo)
    {
        return tabInfo.fragment;
    }

    public static String getTag(TabInfo tabInfo)
    {
        return tabInfo.tag;
    }

    public static Class getFragmentClass(TabInfo tabInfo)
    {
        return tabInfo.fragmentClass;
    }

    public static Bundle getArguments(TabInfo tabInfo)
    {
        return tabInfo.arguments;
    }

    public static Fragment setFragment(TabInfo tabInfo, Fragment fragment)
    {
        tabInfo.fragment = fragment;
        return fragment;
    }

}

    // Maps each tab tag to its TabInfo. onTabChanged finds tabs here, and setupTabs checks it for
    // nano_tab.
    public HashMap<String, TabInfo> tabs = new HashMap<>();
    // Null until the first onTabChanged. It is updated only when a fragment tab is shown, never
    // for the nano tab, which starts an activity instead.
    public TabInfo currentTab = null;

    // Gives TabHost a zero-size empty view for every tab. The visible content is the fragment
    // placed in R.id.realtabcontent by onTabChanged.
    public static class BlankTabContentFactory implements TabHost.TabContentFactory
{
    public final Context context;

    public BlankTabContentFactory(Context context)
    {
        this.context = context;
    }

    @Override
    public View createTabContent(String s)
    {
        View view = new View(context);
        view.setMinimumWidth(0);
        view.setMinimumHeight(0);
        return view;
    }
}

    // Tabs are added in a fixed order. tabNumber follows each tab's index in the tab widget, so
    // the right child gets the background color. The first tab is then chosen by calling
    // onTabChanged directly.
    @SuppressWarnings("ConstantConditions")
    public final void setupTabs(ColorcatchActivity ctx, Bundle savedInstanceState)
    {
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();

        //Now we add default tabs when creating the activity
        int tabNumber = 0;

        // The products tab is added only when the package name contains the tested text, and it
        // then comes first.
        if (getPackageName().contains("com.renrito.dold"))
        {

            TabInfo tabInfo;
            TabHost.TabSpec tabSpec;
            final String productTabName = "products_tab";
            tabSpec = tabHost.newTabSpec(productTabName).setIndicator(getString(R.string.main_product), ColorMath.getDrawable(R.drawable.ic_tab_products));
            tabInfo = new TabInfo(productTabName, ProductsFragment.class, savedInstanceState);
            addTab(ctx, tabHost, tabSpec, tabInfo);
            tabs.put(TabInfo.getTag(tabInfo), tabInfo);
            // Tab widget children are indexed in the order tabs were added. tabNumber must be
            // increased after each addTab, or the background color goes to the wrong child.
            tabHost.getTabWidget().getChildAt(tabNumber).setBackgroundResource(R.color.tabhost_background);
            tabNumber++;
        }

        // The projects tab is possible only when harmonies exist and the build is not a color
        // design type. Otherwise the color design tab is added.
        if (getResources().getStringArray(R.array.harmonies_array).length != 0 && !getResources().getBoolean(R.bool.color_design_type))
        {
            if (getResources().getBoolean(R.bool.show_projects_tab))
            {
                TabHost.TabSpec tabSpec;
                TabInfo tabInfo;
                final String projectsTabName = "projects_tab";
                tabSpec = tabHost.newTabSpec(projectsTabName).setIndicator(getString(R.string.main_projects), ColorMath.getDrawable(R.drawable.ic_tab_projects));
                tabInfo = new TabInfo(projectsTabName, ProjectsFragment.class, savedInstanceState);
                addTab(ctx, tabHost, tabSpec, tabInfo);
                tabs.put(TabInfo.getTag(tabInfo), tabInfo);
                tabHost.getTabWidget().getChildAt(tabNumber).setBackgroundResource(R.color.tabhost_background);
                tabNumber++;
            }
        }
        else
        {
            TabInfo tabInfo;
            TabHost.TabSpec tabSpec;
            final String colorDesignTabName = "color_design_tab";
            tabSpec = tabHost.newTabSpec(colorDesignTabName).setIndicator(getString(R.string.colordesign_color_design), ColorMath.getDrawable(R.drawable.ic_tab_color_design));
            tabInfo = new TabInfo(colorDesignTabName, ColorDesignFragment.class, savedInstanceState);
            addTab(ctx, tabHost, tabSpec, tabInfo);
            tabs.put(TabInfo.getTag(tabInfo), tabInfo);
            tabHost.getTabWidget().getChildAt(tabNumber).setBackgroundResource(R.color.tabhost_background);
            tabNumber++;

            if (getResources().getStringArray(R.array.harmonies_array).length == 0)
            {

                // With no harmonies, the application is flagged as color-design-only, and that
                // flag makes color_design_tab the initial tab below.
                ColorcatchApplication.getInstance().colorDesignOnly = true;

            }
        }
        {
            TabInfo tabInfo;
            TabHost.TabSpec tabSpec;
            final String myColorsTabName = "my_colors_tab";
            tabSpec = tabHost.newTabSpec(myColorsTabName).setIndicator(getString(R.string.main_my_colors), ColorMath.getDrawable(R.drawable.ic_tab_my_colors));
            tabInfo = new TabInfo(myColorsTabName, MyColorsFragment.class, savedInstanceState);
            addTab(ctx, tabHost, tabSpec, tabInfo);
            tabs.put(TabInfo.getTag(tabInfo), tabInfo);
            tabHost.getTabWidget().getChildAt(tabNumber).setBackgroundResource(R.color.tabhost_background);
        }
        // The my colors tab is always added, so the increment stays outside the block.
        tabNumber++;
        if (getResources().getBoolean(R.bool.has_nano) && getResources().getBoolean(R.bool.show_nano_tab))
        {
            TabInfo tabInfo;
            TabHost.TabSpec tabSpec;
            final String nanoTabName = "nano_tab";
            tabSpec = tabHost.newTabSpec(nanoTabName).setIndicator(getString(R.string.main_nano), ColorMath.getDrawable(R.drawable.ic_tab_nano));
            // The nano tab is registered with ColorSelectActivity as its class. onTabChanged
            // recognizes that class and starts the activity rather than creating a fragment.
            tabInfo = new TabInfo(nanoTabName, ColorSelectActivity.class, savedInstanceState);
            addTab(ctx, tabHost, tabSpec, tabInfo);
            tabs.put(TabInfo.getTag(tabInfo), tabInfo);
            tabHost.getTabWidget().getChildAt(tabNumber).setBackgroundResource(R.color.tabhost_background);
            tabNumber++;
        }

        if (getResources()
                .getBoolean(R.bool.show_directories))
        {
            TabInfo tabInfo;
            TabHost.TabSpec tabSpec;
            final String directoriesTabName = "directories_tab";
            tabSpec = tabHost.newTabSpec(directoriesTabName)
                             .setIndicator(getString(R.string.main_directories),
                                           ColorMath.getDrawable(R.drawable.ic_tab_directories));
            tabInfo = new TabInfo(directoriesTabName, DirectoriesFragment.class, savedInstanceState);
            addTab(ctx, tabHost, tabSpec, tabInfo);
            tabs.put(TabInfo.getTag(tabInfo), tabInfo);
            tabHost.getTabWidget()
                   .getChildAt(tabNumber)
                   .setBackgroundResource(R.color.tabhost_background);
            tabNumber++;
        }

        if (this.getResources().getBoolean(R.bool.show_about))
        {
            TabInfo tabInfo;
            TabHost.TabSpec tabSpec;
            final String aboutTabName = "about_tab";
            tabSpec = tabHost.newTabSpec(aboutTabName).setIndicator(getString(R.string.main_about), ColorMath.getDrawable(R.drawable.ic_tab_about));
            tabInfo = new TabInfo(aboutTabName, AboutFragment.class, savedInstanceState);
            addTab(ctx, tabHost, tabSpec, tabInfo);
            tabs.put(TabInfo.getTag(tabInfo), tabInfo);
            tabHost.getTabWidget().getChildAt(tabNumber).setBackgroundResource(R.color.tabhost_background);
            tabNumber++;
        }
        if (getResources().getBoolean(R.bool.show_tuto_video))
        {
            TabInfo tabInfo;
            TabHost.TabSpec tabSpec;
            final String tutoTabName = "tuto_tab";
            tabSpec = tabHost.newTabSpec(tutoTabName).setIndicator(getString(R.string.main_tutorial), ColorMath.getDrawable(R.drawable.ic_tab_tutorial));
            tabInfo = new TabInfo(tutoTabName, TutorialFragment.class, savedInstanceState);
            addTab(ctx, tabHost, tabSpec, tabInfo);
            tabs.put(TabInfo.getTag(tabInfo), tabInfo);
            tabHost.getTabWidget().getChildAt(tabNumber).setBackgroundResource(R.color.tabhost_background);
        }
        // The initial tab is picked in this order: color design, products, projects, then my
        // colors. For example, with no projects tab and nano_tab present, my colors is shown first
        // and then the nano activity is launched. The 380 result from that activity returns to my
        // colors.
        if (ColorcatchApplication.getInstance().colorDesignOnly || this.getResources().getBoolean(R.bool.color_design_type))
        {

            onTabChanged("color_design_tab");

        }
        else if (getPackageName().contains("com.renrito.dold"))
        {
            onTabChanged("products_tab");
        }
        else if (getResources().getBoolean(R.bool.show_projects_tab))
        {
            onTabChanged("projects_tab");
        }
        else
        {
            onTabChanged("my_colors_tab");
            if (tabs.containsKey("nano_tab"))
            {
                onTabChanged("nano_tab");
            }
        }

        // The listener is registered last, so the initial onTabChanged calls above are direct
        // calls and not triggered by TabHost.
        tabHost.setOnTabChangedListener(this);
    }

    public final void addTab(ColorcatchActivity activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo)
    {
        // Every tab gets its own blank factory, because the real content is handled through
        // fragment transactions.
        tabSpec.setContent(new BlankTabContentFactory(activity));
        String tag = tabSpec.getTag();

        // Check to see if we already have a fragment for this tab, probably
        // from a previously saved state.  If so, deactivate it, because our
        // initial state is that a tab isn't shown.
        TabInfo.setFragment(tabInfo, activity.getFragmentManager().findFragmentByTag(tag));
        if (TabInfo.getFragment(tabInfo) != null && !TabInfo.getFragment(tabInfo).isDetached())
        {
            FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
            ft.detach(TabInfo.getFragment(tabInfo));
            ft.commit();
            // Running the detach right away means the restored fragment is detached before any
            // later transaction tries to attach it.
            activity.getFragmentManager().executePendingTransactions();
        }

        tabHost.addTab(tabSpec);
    }

    // Detaches the current fragment and either attaches the new tab's existing fragment or creates
    // and adds it under the tab tag, then recolors the tab icons. The nano tab instead sets up a
    // fresh one-color sample and starts ColorSelectActivity.
    @Override
    public void onTabChanged(String tag)
    {
        // A tag missing from tabs gives null here, and reading its fragment class then throws.
        TabInfo newTab = this.tabs.get(tag);
        // Choosing the tab that is already current does nothing.
        if (currentTab != newTab)
        {
            if (TabInfo.getFragmentClass(newTab) == ColorSelectActivity.class)
            {
                final ColorSample sample = new ColorSample();
                sample.setCreationDate(new Date());
                sample.setSampleType(0);
                sample.setName("-");
                sample.setColorCount(0);
                sample.setHarmony(HarmonyHelper.getCustomOneColorName());
                // Resets the selected swatch to the default, with a new unnamed sample and a
                // swatch count of 1, before the color picker opens. openColorDesignWithPhoto
                // prepares the same state.
                ColorcatchApplication.getInstance().selectedSwatch = ColorcatchApplication.getInstance().defaultSwatch;
                ColorcatchApplication.getInstance().currentSample = sample;
                ColorcatchApplication.getInstance().lastSwatchCount = 1;
                Intent i = new Intent(this, ColorSelectActivity.class);
                i.putExtra("colorViewType", 2);
                // currentTab is not changed on this path, so the fragment that was showing stays
                // attached. The 380 result then switches to my colors.
                startActivityForResult(i, 380);
            }
            else
            {
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // The old fragment is detached, not removed, so returning to that tab reattaches
                // the same instance with its state.
                if (currentTab != null && TabInfo.getFragment(currentTab) != null)
                {
                    ft.detach(TabInfo.getFragment(currentTab));
                }
                if (TabInfo.getFragment(newTab) == null)
                {
                    // The fragment is created from the class name with the stored arguments and
                    // added under the tab tag. That is why onBackPressed and onActivityResult can
                    // find it by tag.
                    TabInfo.setFragment(newTab, Fragment.instantiate(getApplicationContext(),
                                                                     TabInfo.getFragmentClass(newTab).getName(),
                                                                     TabInfo.getArguments(newTab)));
                    ft.add(R.id.realtabcontent, TabInfo.getFragment(newTab), TabInfo.getTag(newTab));
                }
                else
                {
                    ft.attach(TabInfo.getFragment(newTab));
                }

                currentTab = newTab;

                // Every tab's title and icon are colored by comparing its index with
                // tabHost.getCurrentTab(). When onTabChanged is called directly from setupTabs,
                // that index has not yet been moved to the new tab.
                if (getResources().getBoolean(R.bool.tint_tab_icon))
                {
                    for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++)
                    {
                        TextView tv = (TextView) tabHost.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title);
                        ImageView iv = (ImageView) tabHost.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.icon);
                        if (tabHost.getCurrentTab() == i)
                        {
                            tv.setTextColor(ColorMath.getColor(R.color.tabhost_fg_color_selected));
                            iv.setColorFilter(ColorMath.getColor(R.color.tabhost_fg_color_selected));
                        }
                        else
                        {
                            tv.setTextColor(ColorMath.getColor(R.color.tabhost_fg_color_unselected));
                            iv.setColorFilter(ColorMath.getColor(R.color.tabhost_fg_color_unselected));
                        }
                    }
                }
                // Committing after the state has been saved throws IllegalStateException. It is
                // printed and ignored, so the tab switch is lost while currentTab already points
                // at the new tab.
                try
                {
                    ft.commit();
                    fm.executePendingTransactions();
                }
                catch (IllegalStateException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    //We displayed the Color Design tool with the photo coming from gallery and camera
    public void openColorDesignWithPhoto(Bitmap result)
    {
        // The bitmap is placed in the application-wide currentBitmap for ColorSelectActivity to
        // read. The sample setup matches the nano path, except that no color count is set.
        final ColorcatchApplication application = ColorcatchApplication.getInstance();
        application.currentBitmap = result;
        final ColorSample sample = new ColorSample();
        sample.setCreationDate(new Date());
        sample.setSampleType(0);
        sample.setName("-");
        sample.setHarmony(HarmonyHelper.getCustomOneColorName());
        application.selectedSwatch = application.defaultSwatch;
        application.currentSample = sample;
        application.lastSwatchCount = 1;
        Intent intent = new Intent(ColorcatchApplication.getAppContext(), ColorSelectActivity.class);
        // The isColorDesign flag and colorViewType 5 distinguish this launch from the nano tab's
        // colorViewType 2. Both launches return through request code 380.
        intent.putExtra("isColorDesign", true);
        intent.putExtra("colorViewType", 5);
        startActivityForResult(intent, 380);
    }

    // Writes the CSV text from the directories loader only after write permission is granted. The
    // request is asynchronous, and the listener decides what happens.
    @Override
    public void onCsvReceived(String csvString) {
        PermissionRequest permissionRequest = PermissionRequest.create();
        // Ask for write access to external storage
        permissionRequest.addPermission(PermissionEnum.WRITE_EXTERNAL_STORAGE);
        // Set callback when user make an action
        permissionRequest.setListener(
                new PermissionResultListener() {
                    @Override public void onPermissionResult(ArrayList<PermissionEnum> grantedPermissions,
                            ArrayList<PermissionEnum> deniedPermissions, ArrayList<PermissionEnum> blockedPermissions,
                            ArrayList<PermissionEnum> goToSettingPermissions) {
                        //Permission granted
                        if (grantedPermissions.contains(PermissionEnum.WRITE_EXTERNAL_STORAGE))
                        {
                            // The file always has this fixed name in the export directory, so each
                            // export overwrites the previous one.
                            final String directoriesFilename = "DirectoriesContent.csv";
                            FileUtils.writeCsv(csvString, new File(FileUtils.getExportDirectory(), directoriesFilename));
                        }

                        //If the permission is blocked, open the app settings
                        if (blockedPermissions.contains(PermissionEnum.WRITE_EXTERNAL_STORAGE)) {
                            // When the permission is blocked, nothing is written and the app
                            // settings page is opened so the user can grant it by hand.
                            PermissionChecker.openAppSettings(ColorcatchActivity.this, getPackageName());
                        }
                    }
                }
        );
        //Start check
        permissionRequest.request(ColorcatchActivity.this);

    }
}
