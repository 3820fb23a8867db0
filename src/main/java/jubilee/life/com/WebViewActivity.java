/*
 * Shows a web page whose title and source come from shared AppState set by the screen that opened
 * it. onCreate binds the views first and then calls loadContent, which needs those fields.
 * loadContent checks the origin flags in a fixed order (notification, insurance, favourite,
 * entertainment), and the first true flag wins.
 */
package jubilee.life.com;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import jubilee.life.com.api.ApiUrls;
import jubilee.life.com.common.AppState;

public class WebViewActivity extends AppCompatActivity {

    void loadContent() {
        toolbar.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Notification entries carry a full URL; insurance, favourite and entertainment items are
        // loaded by id under baseUrl plus pagePath, and each position must be a valid index into
        // its list or get throws.
        if (AppState.openedFromNotification) {
            titleText.setText(AppState.selectedTitle);

            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(AppState.selectedUrl);
        }else if (AppState.openedFromInsurance) {
            titleText.setText(AppState.insuranceNews.get(AppState.insurancePosition).title);

            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(ApiUrls.baseUrl + ApiUrls.pagePath + AppState.insuranceNews.get(AppState.insurancePosition).id);
        }
        else if (AppState.openWebFromFavourite) {
            titleText.setText(AppState.favoriteList.get(AppState.favouritePosition).title);

            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(ApiUrls.baseUrl + ApiUrls.pagePath + AppState.favoriteList.get(AppState.favouritePosition).id);
        }
        else if (AppState.openWebFromEntertainment) {
            titleText.setText(AppState.entertainmentNews.get(AppState.entertainmentPosition).title);

            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(ApiUrls.baseUrl + ApiUrls.pagePath + AppState.entertainmentNews.get(AppState.entertainmentPosition).id);
        }
        else {
            // With no flag set, the current entertainment item is used and its own url field is
            // loaded directly.
            titleText.setText(AppState.entertainmentNews.get(AppState.entertainmentPosition).title);

            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(AppState.entertainmentNews.get(AppState.entertainmentPosition).url);
        }
        // Clears the first three flags so the next opening does not reuse an old source;
        // openWebFromEntertainment is not cleared here and keeps its value.
        AppState.openedFromNotification = AppState.openedFromInsurance = AppState.openWebFromFavourite = false;
    }

    WebView webView;
    Toolbar toolbar;
    TextView titleText;
    /**
     * Must run before loadContent, which reads these fields.
     */
    void bindViews() {
        webView = findViewById(R.id.webView);

        toolbar = findViewById(R.id.toolbar);
        titleText = findViewById(R.id.title_text);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pop_enter,R.anim.pop_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        bindViews();
        loadContent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow reuses onBackPressed so it also plays the pop animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
