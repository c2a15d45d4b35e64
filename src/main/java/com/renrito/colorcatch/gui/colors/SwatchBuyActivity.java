/*
 * Shows the app's selected swatch for sale, with its logo, name, pages and stored price, and runs
 * its purchase. A buy click either hands the swatch code to PurchasingService when packageType is
 * 2, or goes through startPurchaseFlow, which sets up a BillingHelper and launches a purchase with
 * request code 8500 whose result returns through onActivityResult. The purchasing flag blocks a
 * second launch until that result arrives, and onStop disposes the helper. Each exit sets a result
 * code, and most add a close extra (plus outTouch for an outside tap) so the caller can tell how
 * the screen ended.
 */
package com.renrito.colorcatch.gui.colors;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.device.iap.PurchasingService;
import com.renrito.colorcatch.BaseAppInstaller;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colordesign.R;

import java.io.IOException;
import java.io.InputStream;

import unnamed.BillingHelper;
import unnamed.Diagnostics;
import unnamed.StringUtils;
import unnamed.PageListAdapter;
import unnamed.InternetUtils;

public class SwatchBuyActivity extends BaseActivity
{

    /**
     * canceled is only read in the purchase callback: when true, a failed purchase shows no error
     * dialog.
     */
    public boolean canceled = false;
    public BillingHelper billingHelper;
    /**
     * Set by buySwatchOnClick and cleared only in the 8500 branch of onActivityResult.
     */
    public boolean purchasing;
    public boolean debugMode;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A resource flag switches the verbose purchase logging on or off; the same flag sets the
        // billing helper's debug logging.
        debugMode = getResources().getBoolean(R.bool.dbg_inapp);

        Diagnostics.logIf(debugMode, Log.VERBOSE, "SwatchBuy", "We start the SwatchBuyActivity");
        setContentView(R.layout.swatch_buy);
        purchasing = false;

        ColorcatchApplication ca = ColorcatchApplication.getInstance();
        SharedPreferences prefs = null;

        ImageView swatchLogoView = (ImageView) this.findViewById(R.id.imageViewSwatchDescription);
        TextView swatchNameView = (TextView) this.findViewById(R.id.textViewSwatchName);
        RecyclerView swatchPagesView = (RecyclerView) this.findViewById(R.id.recyclerViewSwatchPages);
        Button buyButton = (Button) this.findViewById(R.id.buySwatchButton);
        if (ca.currentSample != null)
        {
            //Set swatch logo
            try
            {
                Diagnostics.logIf(debugMode, Log.VERBOSE, "SwatchBuy", "Working Swatch is : " + ca.selectedSwatch.getName());
                // The logo is an asset under swatchs/ named by the swatch designer. If it is
                // missing, only a warning is logged and the image stays empty.
                InputStream logoStream = getAssets().open("swatchs/" + ca.selectedSwatch.getDesigner());
                Bitmap decoded = BitmapFactory.decodeStream(logoStream);
                swatchLogoView.setImageBitmap(decoded);
            } catch (IOException e)
            {
                Diagnostics.log(Log.WARN, "SwatchBuy", "Unable to set swatch logo", e);
            }

            //Set swatch name
            swatchNameView.setText(ca.selectedSwatch.getName());

            //Set swatch pages list
            swatchPagesView.setLayoutManager(new LinearLayoutManager(this));
            RecyclerView.Adapter pagesList = new PageListAdapter(ca.selectedSwatch.getPages(), null);
            swatchPagesView.setAdapter(pagesList);

            // Prices are read from a private preferences file named after the package, under the
            // swatch code plus "_price"; when none is stored the button text stays as is,
            // otherwise " : " and the price are appended to it.
            prefs = ca.getSharedPreferences(getPackageName() + "_prefs", MODE_PRIVATE);
            if (prefs != null)
            {
                String price = prefs.getString(ca.selectedSwatch.getCode() + "_price", "");
                if (StringUtils.isNotEmpty(price))
                    buyButton.append(" : " + price);
            }
        }

        LinearLayout mainLayout = (LinearLayout) this.findViewById(R.id.mainLayout);
        if(mainLayout != null)
        {
            // A tap on the outer layout closes the screen as a cancel, with outTouch true and
            // close false.
            mainLayout.setOnClickListener(view -> {
                Diagnostics.logIf(debugMode, Log.VERBOSE, "SwatchBuy", "Back has been pressed");
                Intent intent = new Intent();
                intent.putExtra("outTouch", true);
                intent.putExtra("close", false);
                setResult(RESULT_CANCELED, intent);
                finish();
            });
        }
    }

    @Override
    public void onBackPressed()
    {
        Diagnostics.logIf(debugMode, Log.VERBOSE, "SwatchBuy", "Back has been pressed");
        final Intent result = new Intent();
        // close false tells the caller the user backed out, while onStop reports close true.
        result.putExtra("close", false);
        setResult(RESULT_CANCELED, result);
        super.onBackPressed();
    }

    public void onConfigChanged(boolean awake)
    {
        // Finishes with RESULT_OK when awake is true and RESULT_CANCELED otherwise.
        if (awake)
            setResult(RESULT_OK);
        else
            setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onActionCancelled()
    {
        super.onActionCancelled();
    }

    @SuppressLint("NewApi")
    @Override
    public void onStop()
    {
        // The billing helper is released only when the shop swatch list resource has entries;
        // nulling it keeps a later stop from disposing it twice.
        if (getResources().getStringArray(R.array.shop_swatch_list).length > 0)
        {
            if (null != billingHelper)
            {
                Diagnostics.logIf(debugMode, Log.VERBOSE, "SwatchBuy", "we are freeing buy helper");
                billingHelper.dispose();
                billingHelper = null;
            }
        }
		// Finishes with close true on every stop except a tablet going through a configuration
		// change: a rotating phone still closes, a rotating tablet keeps the screen.
		if (!getResources().getBoolean(R.bool.is_tablet) || !isChangingConfigurations())
        {
            Diagnostics.logIf(debugMode, Log.VERBOSE, "SwatchBuy", "We pass through the onStop method, activity is no more on foreground");
            final Intent result = new Intent();
            result.putExtra("close", true);
            setResult(RESULT_CANCELED, result);
            finish();
        }
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	Diagnostics.logIf(debugMode, Log.VERBOSE, "SwatchBuy", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // The app-wide paused flag is cleared for any returning activity before the request code
        // is examined.
        ColorcatchApplication.getInstance().paused = false;
        switch (requestCode)
        {
            case 6355:
                // A successful return from network settings stops here; any other result falls
                // through into the 8500 handling below.
                if (resultCode == RESULT_OK)
                {
                    Diagnostics.logIf(debugMode, Log.VERBOSE, "SwatchBuy", "onActivityResult return from activating network settings with success.");
                    break;
                }
            case 8500:
                // Clearing purchasing lets the buy button start again; a non-OK result ends here
                // with nothing else done.
                purchasing = false;
                if (resultCode == RESULT_OK)
                {
                    // The billing helper decides whether the returned data belongs to its purchase
                    // flow; if so the screen finishes with RESULT_OK, otherwise the base activity
                    // gets the result.
                    if (billingHelper.handleActivityResult(requestCode, resultCode, data))
                    {
                        Diagnostics.logIf(debugMode, Log.VERBOSE, "SwatchBuy", "onActivityResult handled by IABUtil.");
                        setResult(RESULT_OK);
                        finish();
                    }
                    else
                    {
                        Diagnostics.logIf(debugMode, Log.ERROR, "SwatchBuy", "not handle from a flow purchase");
                        Diagnostics.logIf(debugMode, Log.ERROR, "SwatchBuy", "action received = " + data.getAction());
                        Diagnostics.logIf(debugMode, Log.ERROR, "SwatchBuy", "data received = " + data.getData());
                        super.onActivityResult(requestCode, resultCode, data);
                    }
                }
        }
    }

    public final void startPurchaseFlow()
    {
        try
        {
            // The public key comes from the installer and is decoded before the helper is built; a
            // missing key raises MissingAppKeyException, caught below.
            String pb64 = ColorcatchApplication.getInstance().appInstaller.getPublicKey(getResources());
            billingHelper = new BillingHelper(StringUtils.decode(pb64));
            billingHelper.enableDebugLogging(debugMode, "SwatchBuyIapDbg");
            // Setup runs asynchronously and the purchase starts only from its success callback; a
            // failed setup drops the helper, leaving onStop nothing to dispose.
            billingHelper.startSetup(iabResult -> {
                if (iabResult.isSuccess())
                {
                    ColorcatchApplication ca = ColorcatchApplication.getInstance();
                    // Request code 8500 routes the purchase result to the 8500 branch of
                    // onActivityResult.
                    billingHelper.launchPurchaseFlow(this, ca.selectedSwatch.getCode(), 8500,
                            (result, purchase) -> {
                                Diagnostics.logIf(debugMode, Log.VERBOSE, "SwatchBuy", "onIabPurchaseFinished");
                                if (result.isFailure())
                                {
                                    Diagnostics.logIf(debugMode, Log.VERBOSE, "SwatchBuy", "result is failure with " +
                                            "message :\n " + result.getMessage() + "\n and response int is : " + result.getResponse());
                                    if (!canceled)
                                    {
                                        Diagnostics.logIf(debugMode, Log.VERBOSE, "SwatchBuy", "Not canceled");
                                        showMessageDialog(getResources().getString(R.string.swatch_buy_purchase_error) + result);
                                    }
                                    // A failure sets RESULT_CANCELED but does not finish, so the
                                    // screen stays open.
                                    setResult(RESULT_CANCELED);
                                } else
                                {
                                    // Only a purchase whose SKU matches the selected swatch's
                                    // in-app id marks the swatch bought (status 1). Any success finishes with
                                    // RESULT_OK.
                                    if (purchase.getSku().equals(ca.selectedSwatch.getCode()))
                                    {
                                        Diagnostics.logIf(debugMode, Log.VERBOSE, "SwatchBuy", "Purchase is " + ca.selectedSwatch.getCode());
                                        ca.selectedSwatch.setStatus(1);
                                        ca.selectedSwatch.update();
                                    }
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                } else
                {
                    billingHelper = null;
                }
            });
        } catch (BaseAppInstaller.MissingAppKeyException e1)
        {
            // Without an app key no purchase flow is started
        }
    }

    public void buySwatchOnClick(View view)
    {
        // Repeat taps are ignored while a purchase is under way.
        if (!purchasing)
        {
            purchasing = true;

            final ColorcatchApplication ca = ColorcatchApplication.getInstance();
            Diagnostics.logIf(debugMode, Log.VERBOSE, "SwatchBuy", "We start Shop Activity with datas : \n- selectedSwatch = "
                    + ca.selectedSwatch.getName() + "--- with swatchInappID = " + ca.selectedSwatch.getCode());
    
            // With no connection nothing is launched and purchasing stays set.
            if (InternetUtils.isConnected())
            {
                Diagnostics.logIf(debugMode, Log.VERBOSE, "SwatchBuy", "Network connection found, launch intent ");
    
                // packageType 2 sends the swatch code to PurchasingService; any other value uses
                // the billing helper flow.
                if (ca.packageType == 2)
                    PurchasingService.purchase(ca.selectedSwatch.getCode());
                else
                    startPurchaseFlow();
            }
        }
    }
}
