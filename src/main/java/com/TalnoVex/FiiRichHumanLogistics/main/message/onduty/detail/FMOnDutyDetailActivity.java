package com.TalnoVex.FiiRichHumanLogistics.main.message.onduty.detail;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;

import java.util.ArrayList;

/**
 * Web detail page. Every caller passes "urlInfo" as [title, url]: the title goes into the toolbar
 * and the page at the url is shown in the WebView.
 */
public class FMOnDutyDetailActivity extends MainApplication {

    private static final String TAG = "[FMP]" + FMOnDutyDetailActivity.class.getSimpleName();

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_message_onduty_detail);

        ArrayList<String> urlInfo = getIntent().getStringArrayListExtra("urlInfo");

        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        TextView activityTitle = findViewById(R.id.activity_title);
        if (actionBar != null) {
            activityTitle.setText(urlInfo.get(0));
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mWebView = findViewById(R.id.onduty_detail_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Links and redirects stay inside this page instead of opening a browser.
        mWebView.setWebViewClient(new WebViewClient());
        Log.d(TAG, "加载url " + urlInfo.get(1));
        mWebView.loadUrl(urlInfo.get(1));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
