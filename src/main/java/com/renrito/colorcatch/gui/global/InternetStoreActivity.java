/*
 * Shows the store page in a WebView. Back first walks the page history, and only once there is no
 * earlier page does it finish with RESULT_OK.
 */
package com.renrito.colorcatch.gui.global;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colordesign.R;

/**
 * The internet store in a web view, at the store address R.string.internet_store_url. Back
 * returns RESULT_OK.
 */
public class InternetStoreActivity extends BaseActivity {

    public WebView storeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storeView = new WebView(this);
        // A WebViewClient keeps links opening inside this view instead of passing them to a
        // browser app.
        storeView.setWebViewClient(new WebViewClient());
        setContentView(storeView);
        storeView.loadUrl(getString(R.string.internet_store_url));
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous store page while one exists; the activity itself is left only
        // from the first page.
        if (storeView != null && storeView.canGoBack()) {
            storeView.goBack();
            return;
        }
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
