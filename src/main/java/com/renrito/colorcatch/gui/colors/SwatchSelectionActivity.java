/*
 * Lets the user pick a swatch from a wheel, either one swatch to hand back to the caller or, in
 * multi-select mode, a set of synced swatches, and ties each swatch's shop status to in-app
 * billing. onCreate picks the layout from the IS_CLOSEST_COLOR_VIEW_TYPE extra, starts the Amazon
 * purchasing listener or BillingHelper setup when the shop SKU list is non-empty, fills the wheel
 * and moves it to the swatch whose id came in the "swatchId" extra. BillingHelper setup runs
 * SetupListener, which queries inventory into InventoryListener; that listener rewrites swatch
 * prices and statuses and redraws through refreshView. updateSwatchView is the shared redraw path
 * after scrolling, purchases and selection changes, and needs swatchBounds to exist before its
 * first call. Results go back through setResult on the launching intent, with NEW_SWATCH_ID
 * carrying the chosen swatch id.
 */
package com.renrito.colorcatch.gui.colors;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.amazon.device.iap.PurchasingService;
import com.renrito.colorcatch.BaseAppInstaller;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colordesign.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import kankan.wheel.widget.WheelView;

import unnamed.BillingHelper;
import unnamed.ColorMath;
import unnamed.Diagnostics;
import unnamed.IabResult;
import unnamed.Inventory;
import unnamed.InternetUtils;
import unnamed.AmazonPurchasingListener;
import unnamed.AmazonPurchasingObserver;
import unnamed.Purchase;
import unnamed.StringUtils;
import unnamed.WheelScrollListener;
import unnamed.WheelTextAdapter;

/**
 * Sets up both single- and multi-select swatch selection.
 */
public class SwatchSelectionActivity extends BaseActivity {

    /**
     * Tag passed to every Diagnostics.log call in this activity.
     */
    private static final String LOG_TAG_SWATCH_SELECTION = "SwatchSelection";
    /**
     * Intent extra key: true at launch opens the multi-select layout; the activity writes false
     * back into its intent before returning RESULT_OK.
     */
    public static final String IS_CLOSEST_COLOR_VIEW_TYPE = "is_closest_color_view_type";
    /**
     * Passed to startActivityForResult when SwatchBuyActivity is opened, and matched again in
     * onActivityResult.
     */
    protected static final int SWATCH_BUY_REQUEST_CODE = 0x285; // 645
    /**
     * Extra key under which selectSwatch2 stores the chosen swatch's id in the result intent.
     */
    public static final String NEW_SWATCH_ID = "newSwatchId";

    /**
     * Set true in onCreate and when the buy screen returns; cleared just before the buy screen
     * starts, so onStop neither disposes billing nor finishes this activity while the buy screen
     * is in front.
     */
    public boolean active;
    /**
     * Set only by registerPurchasingListener; when true, onStart and onResume call
     * PurchasingService, and onStop and the debug menu skip BillingHelper.
     */
    public boolean amazonStoreEnabled;
    public boolean isMultiSelect;
    /**
     * True once an inventory query has been issued; set back to false when setup fails, or when a
     * query fails while the device is online.
     */
    public boolean inventoryQueried;

    /**
     * Null when no app key exists, when setup failed, and after dispose in onStop or
     * selectSwatch2; InventoryListener drops its result while this is null.
     */
    public BillingHelper iapHelper;
    /**
     * SKUs read from R.array.shop_swatch_list; an empty list skips all billing setup and cleanup.
     */
    public List<String> shopSwatchSkus;
    /**
     * Swatch under the wheel at the last select, toggle or buy action; onActivityResult reads its
     * status after the buy screen.
     */
    public Swatch selectedSwatch;
    /**
     * Created in onCreate right before the first updateSwatchView call, which uses it on every
     * redraw.
     */
    public Rect swatchBounds; // get initialized once for performance in updateSwatchView()

    /**
     * Name of the app-wide selected swatch when this screen opened; cancel, back and outside taps
     * restore the selection by this name.
     */
    public String originalSwatchKey;
    /**
     * Starts as the "swatchId" extra used to place the wheel; selectSwatch2 replaces it with the
     * server id of the previous selection so a cancelled purchase can restore it through
     * findByServerId.
     */
    public long selectedSwatchId;

    /**
     * Static class holding the activity explicitly, so the same listener object can be passed to
     * BillingHelper and read the activity's SKUs and helper when the query ends.
     */
    public static class InventoryListener implements BillingHelper.QueryInventoryFinishedListener {
        public SwatchSelectionActivity activity;

        public InventoryListener(SwatchSelectionActivity activity) {
            this.activity = activity;
        }


        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // The helper was disposed in onStop or selectSwatch2 before this callback arrived, so
            // the result is ignored.
            if (activity.iapHelper == null) return;
            if (result.isFailure()) {
                // A failure while offline leaves inventoryQueried true; only an online failure
                // resets it.
                if (InternetUtils.isConnected()) {
                    activity.inventoryQueried = false;
                }
                String message = "Error message is : " + result.getMessage();
                return;
            }

            for (String mySwatchId : activity.shopSwatchSkus) {
                if (inventory.hasDetails(mySwatchId)) {
                    // Prices go into the private preferences file "<package>_prefs" under the key
                    // "<sku>_price".
                    SharedPreferences pref = activity.getSharedPreferences(activity.getPackageName() + "_prefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putString(mySwatchId + "_price", inventory.getSkuDetails(mySwatchId).getPrice());
                    edit.apply();
                }

                Purchase purchase = inventory.getPurchase(mySwatchId);
                if (purchase != null) {
                    int purchStatus = purchase.getPurchaseState();

                    String message = "Purchase state for sku " + mySwatchId + " is " + purchStatus;

                    if (purchStatus == 1 || purchStatus == 2) {
                        Swatch swatch = Swatch.findByInappId(mySwatchId);
                        if (swatch != null) {
                            swatch.setStatus(3);
                        }
                    }
                } else {
                    // No purchase record for this SKU: status 3 is applied unless the swatch
                    // already has status 6.
                    Swatch swatch = Swatch.findByInappId(mySwatchId);
                    if (swatch != null && swatch.getStatus() != 6) {
                        swatch.setStatus(3);
                    }
                }
            }

            // Matches owned SKUs against swatch codes over the whole app swatch list, not only
            // swatches listed in shopSwatchSkus.
            for (String skuItem : inventory.getAllOwnedSkus()) {
                String message = "Sku item = " + skuItem + " with infos = " + inventory.getSkuDetails(skuItem) + " --- Status = " + inventory.getPurchase(skuItem).getPurchaseState();
                for (Swatch swatch : ColorcatchApplication.getInstance().swatches) {
                    if ((swatch.getCode() != null) && (swatch.getCode().equals(skuItem))) {
                        if (inventory.getPurchase(skuItem).getPurchaseState() == 0) {
                            swatch.setStatus(1);
                            swatch.update();
                        } else if (swatch.getStatus() != 6) {
                            swatch.setStatus(3);
                            swatch.update();
                        }
                    }
                }
            }

            // Redraw so the buttons reflect the statuses changed above.
            refreshView(activity);
        }
    }

    /**
     * Queries inventory, with SKU details, only when setup succeeded and the SKU list is
     * non-empty; otherwise drops the helper so later code treats billing as off.
     */
    public static class SetupListener implements BillingHelper.SetupFinishedListener {

        public List<String> skus;
        public SwatchSelectionActivity activity;

        public SetupListener(SwatchSelectionActivity activity, List<String> skus) {
            this.skus = skus;
            this.activity = activity;
        }

        @Override
        public void onSetupFinished(IabResult result) {
            if ((skus.size() > 0) && result.isSuccess()) {
                Diagnostics.log(Log.DEBUG, LOG_TAG_SWATCH_SELECTION, "We query inventory - myAvailableItems is not empty");
                activity.iapHelper.queryInventoryAsync(true, skus, activity.inventoryListener);
                activity.inventoryQueried = true;
            } else {
                // With the helper null, InventoryListener, onStop and selectSwatch2 all skip
                // billing work.
                activity.iapHelper = null;
                activity.inventoryQueried = false;
            }
        }
    }

    /**
     * Built during field initialisation so its activity reference is this instance; SetupListener
     * hands this one object to every inventory query.
     */
    public InventoryListener inventoryListener = new InventoryListener(this);

    /**
     * Builds BillingHelper from the installer's app key run through StringUtils.translate, then
     * starts asynchronous setup; SetupListener continues from there.
     */
    public final void initIap() {
        try {
            String key = StringUtils.translate(ColorcatchApplication.getInstance().appInstaller.getAppKey(getResources()));
            String message = "Translated key = " + key;

            iapHelper = new BillingHelper(key);
            // Helper debug logging follows the R.bool.dbg_inapp resource under its own log tag.
            iapHelper.enableDebugLogging(getResources().getBoolean(R.bool.dbg_inapp), "SwatchSelectionIapDbg");
            SetupListener setupListener = new SetupListener(this, shopSwatchSkus);
            iapHelper.startSetup(setupListener);
        } catch (BaseAppInstaller.MissingAppKeyException e) {
            // without an app key in-app billing stays disabled
        }
    }

    /**
     * Static entry point so the static listeners and the scroll listener can redraw the activity
     * they hold.
     */
    public static void refreshView(SwatchSelectionActivity activity) {
        activity.updateSwatchView();
    }

    /**
     * Reads the swatch under the wheel, loads its designer image from the assets folder
     * "swatchs/", falling back to a private app file of the same trimmed name, then sets button
     * states for the current mode and status.
     */
    public final void updateSwatchView() {
        WheelView wheelView = (WheelView) findViewById(R.id.swatchWheelView);
        Swatch selectedSwatch = ColorcatchApplication.getInstance().swatches.get(wheelView.getCurrentItem());

        ImageView swatchDescriptionImageView = (ImageView) findViewById(R.id.imageViewSwatchDescription);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The image is decoded as medium density (160 dpi) and scaled to the screen, so on a 320
        // dpi screen a 100 px wide file becomes 200 px wide.
        options.inDensity = DisplayMetrics.DENSITY_MEDIUM;
        options.inTargetDensity = getResources().getDisplayMetrics().densityDpi;
        options.inScaled = true;

        swatchBounds.set(0, 0, swatchDescriptionImageView.getWidth(), swatchDescriptionImageView.getHeight());

        // Tints for the select or shop button, enabled and disabled.
        int disabledColor = ColorMath.getColor(R.color.toolbar_disable_fg);
        int enabledColor = ColorMath.getColor(R.color.toolbar_button_fg);

        try {
            AssetManager assetManager = getAssets();
            String swatchFile = "swatchs/" + selectedSwatch.getDesigner().trim();
            InputStream ims = assetManager.open(swatchFile);

            // Creating drawable from stream
            Bitmap bitmap = BitmapFactory.decodeStream(ims, swatchBounds, options);
            swatchDescriptionImageView.setImageBitmap(bitmap);
            ims.close();

        } catch (IOException ex) {
            // Second source: the app's private file storage; if this also fails the error is only
            // logged and the image view keeps its previous bitmap.
            try {
                Diagnostics.log(Log.WARN, LOG_TAG_SWATCH_SELECTION, String.format("Unable to load SwatchLogo %s from assets", selectedSwatch.getDesigner()), ex);
                InputStream ims = openFileInput(selectedSwatch.getDesigner().trim());

                // Creating drawable from stream
                Bitmap bitmap = BitmapFactory.decodeStream(ims, swatchBounds, options);
                swatchDescriptionImageView.setImageBitmap(bitmap);
                ims.close();
            } catch (Exception e) {
                Diagnostics.log(Log.WARN, LOG_TAG_SWATCH_SELECTION, String.format("Unable to load SwatchLogo %s from sandbox", selectedSwatch.getDesigner()), e);
            }
        }

        // In multi-select mode status-3 swatches cannot be toggled, so the plus button is hidden
        // for them.
        if (isMultiSelect) {
            ImageButton plusButton = (ImageButton) findViewById(R.id.multiSelectSwatch);

            if (selectedSwatch.getStatus() == 3) {
                plusButton.setVisibility(View.INVISIBLE);
            } else {
                plusButton.setVisibility(View.VISIBLE);
            }
        } else {
            ImageButton favButton = (ImageButton) findViewById(R.id.setAsFavoriteButton);
            ImageButton selectOrShopButton = (ImageButton) findViewById(R.id.selectOrShopButton);

            // Reset to enabled on every redraw, because an earlier swatch may have left the button
            // disabled and gray.
            selectOrShopButton.setEnabled(true);
            selectOrShopButton.setColorFilter(enabledColor);


            // Status 3 turns the button into a shop button and disables favourites; with an Amazon
            // listener present but no user id yet, shopping is disabled as well.
            if (selectedSwatch.getStatus() == 3) {
                selectOrShopButton.setImageResource(R.drawable.ic_shop);
                favButton.setEnabled(false);
                if (ColorcatchApplication.getInstance().sampleHelper != null) {
                    if (ColorcatchApplication.getInstance().sampleHelper.getUserId() == null) {
                        selectOrShopButton.setEnabled(false);
                        selectOrShopButton.setColorFilter(disabledColor);
                    }
                }
            } else {
                selectOrShopButton.setImageResource(R.drawable.ic_check_black_48dp);
                favButton.setEnabled(true);
            }
        }

        wheelView.a(true);
        // Repaint the wheel so its items pick up the changes made above.
        wheelView.invalidate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ColorcatchApplication.getInstance().paused = false;
        String message = "onActivityResult(" + requestCode + "," + resultCode + "," + data;

        if ((data != null) && (data.getBooleanExtra("close", false))) {
            setResult(Activity.RESULT_CANCELED, data);
            finish();
        }

        switch (requestCode) {
            case SWATCH_BUY_REQUEST_CODE: {
                // Back from the buy screen, so onStop cleanup and finishing apply again.
                active = true;
                String myMessage;
                if (resultCode == RESULT_OK) {
                    myMessage = "SwatchBuy return : result_ok - Selected Swatch Status = " + selectedSwatch.getStatus();
                    updateSwatchView();
                } else {
                    // purchase cancelled: restore the previously selected swatch
                    ColorcatchApplication.getInstance().selectedSwatch = Swatch.findByServerId((int) selectedSwatchId);
                    selectedSwatch = ColorcatchApplication.getInstance().selectedSwatch;
                    // "outTouch" true on a cancelled purchase closes this screen instead of
                    // redrawing it.
                    if ((data != null) && (data.getBooleanExtra("outTouch", false))) {
                        finish();
                    } else {
                        updateSwatchView();
                    }
                }
                break;
            }
            case 6355: {
                finish();
                break;
            }
        }
    }


    @Override
    public void onBackPressed() {
        ColorcatchApplication.getInstance().selectedSwatch = Swatch.findByName(originalSwatchKey);
        updateSwatchView();
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        isMultiSelect = intent.getBooleanExtra(SwatchSelectionActivity.IS_CLOSEST_COLOR_VIEW_TYPE, false);

        if (isMultiSelect) {
            setContentView(R.layout.swatch_selection_multi);
        } else {
            setContentView(R.layout.swatch_selection);
        }
        final ColorcatchApplication application = ColorcatchApplication.getInstance();

        // Tapping the outer layout acts as cancel; the listener reads originalSwatchKey at tap
        // time, after it has been set below.
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        if (null != mainLayout) {
            mainLayout.setOnClickListener(view -> {
                application.selectedSwatch = Swatch.findByName(originalSwatchKey);
                setResult(Activity.RESULT_CANCELED);
                finish();
            });
        }

        //Stock old swatch selected on cancel
        originalSwatchKey = application.selectedSwatch.getName();

        active = true;
        // Billing starts only when the SKU list has at least one entry, taking the Amazon path or
        // the BillingHelper path.
        shopSwatchSkus = Arrays.asList(getResources().getStringArray(R.array.shop_swatch_list));

        if (shopSwatchSkus.size() > 0) {
            if (application.packageType == 2) { // Amazon store build
                registerPurchasingListener();
            } else {
                initIap();
            }
        }

        // Without a swatch list there is nothing to show, so the screen closes at once.
        if (application.swatches != null) {
            WheelView wheelView = (WheelView) findViewById(R.id.swatchWheelView);
            wheelView.setVisibleItems(application.swatches.size());
            wheelView.setViewAdapter(new SwatchWheelAdapter(this, application.swatches));
            // Redraws when a scroll ends, so the buttons match the newly centred swatch.
            wheelView.a(new WheelScrollListener() {
                @Override
                public void onScrollingFinished(WheelView wheel) {
                    refreshView(SwatchSelectionActivity.this);
                }

                @Override
                public void onScrollingStarted(WheelView wheel) {
                }
            });

            // Defaults to 0 when the extra is absent; if no swatch id matches, the wheel stays at
            // its initial item.
            selectedSwatchId = getIntent().getLongExtra("swatchId", 0);
            String message = "Old Selected swatch ID:" + selectedSwatchId;
            for (int i = 0; i < application.swatches.size(); ++i) {
                if (application.swatches.get(i).getId() == selectedSwatchId) {
                    wheelView.setCurrentItem(i);
                    break;
                }
            }

            if (isMultiSelect) {
                ImageButton plusButton = (ImageButton) findViewById(R.id.multiSelectSwatch);
                ImageButton selectAllButton = (ImageButton) findViewById(R.id.setSelectAllSwatchs);
                Button doneButton = (Button) findViewById(R.id.doneButton);

                plusButton.setOnClickListener(view -> {
                    toggleMultiSelect();
                });

                // Toggles between all and one: if any active swatch is not yet synced, every
                // active swatch becomes synced; otherwise only the current one stays synced.
                // Example: three active, two synced gives three synced; three synced gives one.
                selectAllButton.setOnClickListener(view -> {
                    boolean shouldSetAllSelected = false;

                    for (Swatch swatch : ColorcatchApplication.getInstance().swatches) {
                        if (swatch.isActive() && !swatch.isSynced()) {
                            shouldSetAllSelected = true;
                            markAllSelected();
                            break;
                        }
                    }
                    if (!shouldSetAllSelected) {
                        selectOnlyCurrent();
                    }
                });

                doneButton.setOnClickListener(view -> {
                    // The flag is cleared in the intent returned to the caller.
                    getIntent().putExtra(SwatchSelectionActivity.IS_CLOSEST_COLOR_VIEW_TYPE, false);
                    setResult(Activity.RESULT_OK, getIntent());
                    finish();
                });
            } else {
                View cancelButton = findViewById(R.id.cancelButton);
                ImageButton setAsFavoriteButton = (ImageButton) findViewById(R.id.setAsFavoriteButton);
                ImageButton selectOrShopButton = (ImageButton) findViewById(R.id.selectOrShopButton);

                cancelButton.setOnClickListener(view -> {
                    application.selectedSwatch = Swatch.findByName(originalSwatchKey);
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                });

                setAsFavoriteButton.setOnClickListener(view -> {
                    setAsFavorite();
                });

                selectOrShopButton.setOnClickListener(view -> {
                    selectSwatch2();
                });
            }
            // Must come before updateSwatchView, which writes into this Rect.
            swatchBounds = new Rect();//create this object once for performance
            updateSwatchView();
        } else {
            finish();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if (getResources().getBoolean(R.bool.dbg_show_dbg_menu))
            inflater.inflate(R.menu.dbg_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Debug action on the BillingHelper path: fetches all purchases without details,
            // consumes them all, logs each result, then redraws.
            case R.id.cancel_inapps:
                if (!amazonStoreEnabled) {
                    iapHelper.queryInventoryAsync(false, shopSwatchSkus, (result, inventory) -> {
                        List<Purchase> purchaseInfos = inventory.getAllPurchases();
                        for (Purchase purch : purchaseInfos) {
                            Diagnostics.log(Log.VERBOSE, LOG_TAG_SWATCH_SELECTION, "Purchase = " + purch);
                        }
                        iapHelper.consumeAsync(purchaseInfos, (purchases, results) -> {
                            int n = purchases.size();
                            for (int i = 0; i < n; i++) {
                                Diagnostics.log(Log.INFO, LOG_TAG_SWATCH_SELECTION, "Purchase " + ((Purchase) purchases.get(i)).getSku() + " - Result = " + ((IabResult) results.get(i)).getMessage());
                            }

                            updateSwatchView();
                        });

                        Diagnostics.log(Log.DEBUG, LOG_TAG_SWATCH_SELECTION, "End of purchases deletion");
                    });
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            boolean showMenus = menu != null && menu.hasVisibleItems();

            if (showMenus) {
                ColorMath.setMenuItemVisible(menu, R.id.export_db, false);
                ColorMath.setMenuItemVisible(menu, R.id.save_photos, false);

                if (!getResources().getBoolean(R.bool.dbg_can_cancel_inapp)) {
                    ColorMath.setMenuItemVisible(menu, R.id.cancel_inapps, false);
                }

            }

        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onActionCancelled() {
        super.onActionCancelled();
        updateSwatchView();
    }

    /**
     * Inner, non-static class so getItem can read the activity's isMultiSelect flag.
     */
    public class SwatchWheelAdapter extends WheelTextAdapter {
        public List<Swatch> swatches;

        public SwatchWheelAdapter(Context context, List<Swatch> swatches) {
            super(context, R.layout.swatch_wheel_item, 0);
            this.swatches = swatches;

            setItemTextResource(R.id.swatchName);
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            View view = super.getItem(index, convertView, parent);

            Swatch swatch = swatches.get(index);
            if (swatch != null) {
                Swatch defaultSwatch = ColorcatchApplication.getInstance().defaultSwatch;
                Swatch selectedSwatch = ColorcatchApplication.getInstance().selectedSwatch;
                ImageView favImg = (ImageView) view.findViewById(R.id.favoriteImageView);

                String mySwatchName = swatch.getName();
                // The default swatch, compared by name, always shows the enabled favourite heart
                // with no tint.
                if (StringUtils.isNotEmpty(mySwatchName) && (defaultSwatch != null) && (mySwatchName.equals(defaultSwatch.getName()))) {
                    favImg.setImageResource(R.drawable.ic_favorite_enabled);
                    favImg.setColorFilter(null);
                    favImg.setVisibility(View.VISIBLE);
                } else {
                    // Active swatches hide the icon; inactive ones show a shop icon, grayed when
                    // an Amazon listener exists without a user id.
                    favImg.setVisibility(swatch.isActive() ? View.INVISIBLE : View.VISIBLE);
                    if (!swatch.isActive()) {
                        if (ColorcatchApplication.getInstance().sampleHelper != null && ColorcatchApplication.getInstance().sampleHelper.getUserId() == null) {
                            favImg.setImageResource(R.drawable.ic_shop_list_disabled_48dp);
                            favImg.setColorFilter(ColorMath.getColor(R.color.gray));
                        } else {
                            favImg.setImageResource(R.drawable.ic_shop_list_48dp);
                            favImg.setColorFilter(ColorMath.getColor(R.color.touch_text_color));
                        }
                    }
                }

                ImageView selectedImageView = (ImageView) view.findViewById(R.id.swatchSelectedImageView);

                // Multi-select marks every synced swatch; single-select marks only the swatch
                // whose name equals the app-wide selection.
                if (isMultiSelect) {
                    selectedImageView.setVisibility(swatch.isSynced() ? View.VISIBLE : View.INVISIBLE);
                } else {
                    selectedImageView.setVisibility((selectedSwatch != null) && (mySwatchName.equals(selectedSwatch.getName())) ? View.VISIBLE : View.INVISIBLE);
                }
            }

            return view;
        }

        @Override
        public int getItemsCount() {
            return swatches.size();
        }

        @Override
        public CharSequence getItemText(int index) {
            return swatches.get(index).getName();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (amazonStoreEnabled) {
            HashSet<String> productSkus = new HashSet<String>(shopSwatchSkus);
            try {
                PurchasingService.getProductData(productSkus);
            } catch (Exception e) {
                // product data request failures are ignored
            }

        }

    }

    @SuppressLint("NewApi")
    @Override
    public void onStop() {
        if (active) {
            if (shopSwatchSkus.size() > 0) {
                if (!amazonStoreEnabled) {
                    if (iapHelper != null) {
                        iapHelper.dispose();
                        iapHelper = null;
                    }
                }
            }

            if (!getResources().getBoolean(R.bool.is_tablet) || !isChangingConfigurations()) {
                Intent intent = new Intent();
                intent.putExtra("close", true);
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (amazonStoreEnabled) {
            PurchasingService.getUserData();
            PurchasingService.getPurchaseUpdates(false);
            onActionCancelled();
        }
    }

    /**
     * Acts on the swatch under the wheel: an active swatch is returned to the caller, a status-3
     * swatch opens the buy screen when online and does nothing offline, and any other swatch shows
     * a message dialog.
     */
    public final void selectSwatch2() {
        WheelView wheelView = (WheelView) findViewById(R.id.swatchWheelView);
        selectedSwatch = ColorcatchApplication.getInstance().swatches.get(wheelView.getCurrentItem());
        String message = "We are in the selectSwatch() method with selected swatch : " + selectedSwatch.getName();
        if (selectedSwatch.isActive()) {
            message = "We are in the selectSwatch() method with selected swatch : " + selectedSwatch.getName();

            getIntent().putExtra(NEW_SWATCH_ID, selectedSwatch.getId());
            getIntent().putExtra(IS_CLOSEST_COLOR_VIEW_TYPE, false);
            setResult(Activity.RESULT_OK, getIntent());
            finish();

        } else if (selectedSwatch.getStatus().equals(3)) {
            // the selected swatch needs to be bought
            if (InternetUtils.isConnected()) {
                // Saves the previous selection's server id before the app-wide selection moves to
                // the candidate; onActivityResult restores it if the purchase is cancelled.
                selectedSwatchId = ColorcatchApplication.getInstance().selectedSwatch.getServerId();
                ColorcatchApplication.getInstance().selectedSwatch = selectedSwatch;
                // Billing is released and active cleared before leaving, so this activity's onStop
                // does not finish it while the buy screen runs.
                if (iapHelper != null) {
                    iapHelper.dispose();
                    iapHelper = null;
                }
                active = false;
                startActivityForResult(new Intent(SwatchSelectionActivity.this, SwatchBuyActivity.class), SWATCH_BUY_REQUEST_CODE);
            }
        } else {
            // Reached for an inactive swatch whose status is not 3.
            String msg = "Playstore not available on device";
            Diagnostics.log(Log.DEBUG, LOG_TAG_SWATCH_SELECTION, msg, true);
            showMessageDialog(getString(R.string.swatch_buy_playstore_not_available));
        }
    }


    /**
     * Syncs every active swatch and saves each one; inactive swatches keep their synced flag.
     */
    public final void markAllSelected() {
        for (Swatch swatch : ColorcatchApplication.getInstance().swatches) {
            if (!swatch.isActive()) {
              continue; // only active swatches are selected
            }
            swatch.setSynced(true);
            swatch.update();
        }
        updateSwatchView();
    }

    /**
     * Among active swatches only the one under the wheel stays synced; each active swatch is
     * saved, inactive ones are untouched.
     */
    public final void selectOnlyCurrent() {
        WheelView wheelView = (WheelView) findViewById(R.id.swatchWheelView);
        selectedSwatch = ColorcatchApplication.getInstance().swatches.get(wheelView.getCurrentItem());

        for (Swatch swatch : ColorcatchApplication.getInstance().swatches) {
            if (swatch.isActive()) {
              if (swatch.equals(selectedSwatch)) {
                swatch.setSynced(true);
              } else {
                swatch.setSynced(false);
              }
              swatch.update();
            }
        }
        updateSwatchView();
    }

    /**
     * Makes the swatch under the wheel the default, stores it in the persisted application state,
     * then redraws so the heart moves.
     */
    public final void setAsFavorite() {
        ColorcatchApplication application = ColorcatchApplication.getInstance();

        WheelView wheelView = (WheelView) findViewById(R.id.swatchWheelView);
        application.defaultSwatch = application.swatches.get(wheelView.getCurrentItem());
        application.applicationState.setSwatch(application.defaultSwatch);
        application.applicationState.update();

        updateSwatchView();
    }

    /**
     * Flips the current swatch's synced flag, but never unsyncs the last synced swatch. Example:
     * with one swatch synced and it under the wheel, the count is 1 and nothing changes; an
     * unsynced swatch is always allowed to become synced.
     */
    public final void toggleMultiSelect() {
        WheelView wheelView = (WheelView) findViewById(R.id.swatchWheelView);
        selectedSwatch = ColorcatchApplication.getInstance().swatches.get(wheelView.getCurrentItem());

        int syncedCount = 0;
        for (Swatch swatch : ColorcatchApplication.getInstance().swatches) {
            if (swatch.isSynced()) {
                syncedCount++;
            }
        }

        if (!selectedSwatch.isSynced() || syncedCount > 1) { // must have at least one swatch selected
            selectedSwatch.setSynced(!selectedSwatch.isSynced());
            selectedSwatch.update();
        }

        updateSwatchView();
    }

    /**
     * Switches to the Amazon path: the listener becomes the app-wide sampleHelper, whose user id
     * the shop buttons check, and the observer wrapping it is registered with PurchasingService
     * using the application context.
     */
    public final void registerPurchasingListener() {
        amazonStoreEnabled = true;
        ColorcatchApplication.getInstance().sampleHelper = new AmazonPurchasingListener(this, shopSwatchSkus);
        ColorcatchApplication.getInstance().swatchHelper = new AmazonPurchasingObserver(ColorcatchApplication.getInstance().sampleHelper);
        String message = "onCreate: registering PurchasingListener - IS_SANDBOX_MODE = " + PurchasingService.IS_SANDBOX_MODE;
        PurchasingService.registerListener(ColorcatchApplication.getAppContext(), ColorcatchApplication.getInstance().swatchHelper);
    }
}
