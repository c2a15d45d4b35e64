/*
 * Shows the about page in a web view that is built in code and placed in the layout's container.
 * AboutWebView tracks whether the about page itself is shown, so the activity can ask
 * canHandleBack and then call handleBack.
 */
package unnamed;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.renrito.colordesign.R;

/**
 * About tab: the about page (R.string.about_html) in a web view, and the contact button
 * (onClick contactUs, handled by the activity). Back goes through the web history, then back to
 * the about page.
 */
public class AboutFragment extends Fragment {
    public AboutWebView webView;

    /** A web view that knows its start page, so back can return to it. */
    public static class AboutWebView extends WebView {
        public boolean onStartPage;

        public AboutWebView(Context context) {
            super(context);
            setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Following any link leaves the about page. Returning false lets the web view
                    // load the link itself.
                    onStartPage = false;
                    return false;
                }
            });
        }

        public void showStartPage() {
            onStartPage = true;
            // The page is loaded from a string resource with no base URL, which is why the start
            // page can't be reached through the history.
            loadDataWithBaseURL(null, getContext().getString(R.string.about_html), "text/html", "UTF-8", null);
        }

        /** @return true when a page other than the about page is shown. */
        public boolean canHandleBack() {
            return !onStartPage;
        }

        public void handleBack() {
            // The history is cleared before reloading, so back returns straight to the about page
            // however many links were followed.
            clearHistory();
            showStartPage();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        webView = new AboutWebView(getActivity());
        ((FrameLayout) view.findViewById(R.id.about_web_container)).addView(webView);
        webView.showStartPage();
        return view;
    }
}
