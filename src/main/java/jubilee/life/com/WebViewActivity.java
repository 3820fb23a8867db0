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
        y().t(true);

        if (AppState.openDirectUrl) {
            titleText.setText(AppState.directTitle);

            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(AppState.directUrl);
        }else if (AppState.fromPageList) {
            titleText.setText(AppState.pageList.get(AppState.pageListIndex).name);

            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(ApiUrls.baseUrl + ApiUrls.pagePath + AppState.pageList.get(AppState.pageListIndex).id);
        }
        else if (AppState.fromSecondPageList) {
            titleText.setText(AppState.secondPageList.get(AppState.secondPageListIndex).name);

            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(ApiUrls.baseUrl + ApiUrls.pagePath + AppState.secondPageList.get(AppState.secondPageListIndex).id);
        }
        else if (AppState.fromThirdPageList) {
            titleText.setText(AppState.thirdPageList.get(AppState.thirdPageListIndex).name);

            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(ApiUrls.baseUrl + ApiUrls.pagePath + AppState.thirdPageList.get(AppState.thirdPageListIndex).id);
        }
        else {
            titleText.setText(AppState.linkList.get(AppState.linkListIndex).title);

            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(AppState.linkList.get(AppState.linkListIndex).url);
        }
    }

    WebView webView;
    Toolbar toolbar;
    TextView titleText;
    void bindViews() {
        webView = (WebView) findViewById(R.id.webView);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.title_text);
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
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
