/*
 * Shows one policy page in a WebView under a title bar. initData needs initView to have bound both
 * views first, because it writes to each of them. It then picks the title and URL. A data URI path
 * of "private" selects the bundled privacy page, any other path the terms page, and with no path
 * the title and url extras are used unchanged. The close button finishes the activity, and
 * onDestroy tears the WebView down.
 */
package com.zaldelia.ixtafen.funrescue.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import androidx.appcompat.widget.AppCompatTextView;

import com.brain.cat.R;
import com.zaldelia.ixtafen.funrescue.config.AppConfig;
import com.zaldelia.ixtafen.funrescue.util.WindowUiHelper;
import com.zaldelia.lib.ad.control.AdDebugButton;
import com.zaldelia.lib.ad.ui.EWDefaultActivity;

/**
 * 展示隐私政策与服务条款页，可由深链路径或 Intent 参数（title、url）打开。
 */
public class PolicyActivity extends EWDefaultActivity {
    private WebView webView;
    private AppCompatTextView titleView;

    @Override
    public int getLayoutId() {
        WindowUiHelper.INSTANCE.setWindowStyle(getWindow(), 0, true);
        return R.layout.activity_web_view;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.web_title);
        webView = findViewById(R.id.cwb);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        String title;
        String url;
        if (getIntent().getData() != null && getIntent().getData().getPath() != null) {
            // Only the leading slash is stripped, so "/private" becomes "private"; "/terms", an
            // empty path or anything else falls through to the terms page.
            String path = getIntent().getData().getPath().replaceFirst("/", "");
            title = getString("private".equals(path) ? R.string.cc_privacy : R.string.cc_terms);
            url = "private".equals(path) ? "file:///android_asset/policy_html/privacypolicy.html" : "file:///android_asset/policy_html/termsofservice.html";
        } else {
            title = getIntent().getStringExtra("title");
            url = getIntent().getStringExtra("url");
        }
        titleView.setText(title);
        webView.loadUrl(url);

        // The debug button is attached to the decor view only when the app config reports a debug
        // build.
        if (AppConfig.INSTANCE.isDebug()) {
            AdDebugButton.INSTANCE.addDebugButton((ViewGroup) getWindow().getDecorView());
        }
    }

    @Override
    protected void onViewClick(View v) {
        if (v.getId() == R.id.aiv_web_close) {
            finish();
        }
    }

    @Override
    protected void initListener() {
        setOnClickIds(R.id.aiv_web_close);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is detached from its parent before destroy is called, since a WebView must be
        // out of the view hierarchy by then.
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();

            webView.destroy();
        }
    }
}
