/*
 * Shows a web page in a WebView with JavaScript on. The toolbar title and URL come from the
 * launching intent's extras, and the loading dialog stays up until the page finishes.
 */
package place.where.tesla.ui.entryscreen;

import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import place.where.tesla.R;
import place.where.tesla.base.BaseActivity;

public class TermConditionActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tnc);
        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Extras must be present; the drawer in MainActivity supplies both keys.
        boolean isPolicyLoad = getIntent().getExtras().getBoolean("isPolicyLoad");
        String url = null;
        // getString with a default needs API 12; below that, url stays null and no page loads.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            url = getIntent().getExtras().getString("url", "");
        }
        setupToolbar(isPolicyLoad?R.string.action_policy:R.string.action_term);
        // An empty or missing URL skips both the loading dialog and the load.
        if (url != null && !url.equals("")) {
            showLoadingDialog();
            webView.loadUrl(url);
        }
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoadingDialog();
            }

        });
    }

    /**
     * Left empty, so this screen registers no session-expiry listener.
     */
    @Override
    public void setAppSessionExpireListener() {

    }
}
