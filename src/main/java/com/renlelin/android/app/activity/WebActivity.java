/*
 * Opens the "url" extra in a WebView, titled by the "title" extra or by 文章 when that is missing or
 * empty. The title bar's back area closes the screen.
 */
package com.renlelin.android.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.renlelin.android.app.R;

/**
 * 文章页面：extra "url" 在 WebView 中打开，extra "title"（可选）作标题
 */
public class WebActivity extends BaseActivity {

	@ViewInject(R.id.web_view)
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		ViewUtils.inject(this);

		String title = getIntent().getStringExtra("title");
		initMiddleTitle(TextUtils.isEmpty(title) ? "文章" : title);

		// With a WebViewClient set, links the page follows load inside this WebView instead of
		// being handed to another app.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	@OnClick({ R.id.left_title_layout })
	public void onClick(View v) {
		if (v.getId() == R.id.left_title_layout) {
			finish();
		}
		super.onClick(v);
	}
}
