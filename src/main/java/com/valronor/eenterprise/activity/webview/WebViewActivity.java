/*
 * Shows a web page in a WebView under a title bar: the title and URL come from the intent extras,
 * and tapping the back area finishes the activity.
 */
package com.valronor.eenterprise.activity.webview;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.base.BaseActivity;

/**
 * 网页显示：标题取自extra "title"，网址取自extra "webURL"
 */
public class WebViewActivity extends BaseActivity {

    private TextView tv_title;
    private LinearLayoutCompat linear_back;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        tv_title = findViewById(R.id.tv_title);
        linear_back = findViewById(R.id.linear_back);
        webView = findViewById(R.id.webView);

        // A missing "title" extra gives null, which leaves the title blank.
        tv_title.setText(getIntent().getStringExtra("title"));
        linear_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // 页面内的链接仍在本页面打开
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Loaded only after the settings and client are in place, so the first page already runs
        // with JavaScript and stays in this view.
        webView.loadUrl(getIntent().getStringExtra("webURL"));
    }
}
