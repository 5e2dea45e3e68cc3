/*
 * Shows the page whose address comes in the "url" extra in a WebView, with an optional "headtitle"
 * as its header. JavaScript is on and caching is off, so every load goes to the network. A
 * progress bar follows each load. When a load fails, a bundled 404 page is shown together with a
 * retry button that loads the failed address again. The return button finishes the screen, and
 * onDestroy tears the WebView down.
 */
package com.example.SailingEducation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

public class Web extends Activity {
	private WebView webview;
	private ProgressBar progressBar1;
	/**
	 * Set first from the extras, then replaced by the failed URL, so the retry button reloads the
	 * page that failed.
	 */
	private String htmlurl=null;
	private Button noworknettext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web);
		ImageButton btn = this.findViewById(R.id.returnbtn);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		noworknettext = this.findViewById(R.id.noworknettext);
		noworknettext.setVisibility(android.view.View.GONE);
		noworknettext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noworknettext.setVisibility(android.view.View.GONE);
				webview.loadUrl(htmlurl);
			}
		});
		progressBar1 = (ProgressBar) this.findViewById(R.id.progressBar1);
		progressBar1.setMax(100);
		progressBar1.setProgress(0);
		progressBar1.setVisibility(View.VISIBLE);
		webview = (WebView) this.findViewById(R.id.webView1);
		WebSettings webSettings = webview.getSettings(); 
        webSettings.setJavaScriptEnabled(true); //允许使用js
		        // 缓存模式如下：  
        //LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据  
        //LOAD_DEFAULT: （默认）根据cache-control决定是否从网络上取数据。 
        //LOAD_NO_CACHE: 不使用缓存，只从网络获取数据.  
        //LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
        webSettings.setAppCacheEnabled(false);//不使用缓存机制
        // With no cache, an offline load always ends in onReceivedError.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存，只从网络获取数据.              
		webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar1.setProgress(newProgress);
			}
		});
		webview.setWebViewClient(new WebViewClient(){

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				progressBar1.setVisibility(View.GONE);
				webview.loadUrl("file:///android_asset/404.html");
				noworknettext.setVisibility(android.view.View.VISIBLE);
				htmlurl = failingUrl;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar1.setVisibility(View.GONE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				progressBar1.setProgress(0);
				progressBar1.setVisibility(View.VISIBLE);
				return false;
			}
		});
		
		TextView headtitle = (TextView) this.findViewById(R.id.navigationTitle);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null)
		{
			htmlurl = bundle.getString("url");
			if (bundle.getString("headtitle") != null)
				headtitle.setText(bundle.getString("headtitle"));
		}
		webview.loadUrl(htmlurl);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

    /**
     * Clears the WebView's cache, history and form data before destroying it. killProcess then
     * ends the whole app process, which also ends any other activity running in it.
     */
    @Override
	protected void onDestroy() {
		super.onDestroy();
		webview.clearCache(true);
		webview.removeAllViews();
		webview.clearHistory();
		webview.clearAnimation();
		webview.clearDisappearingChildren();
		webview.clearFormData();
		webview.clearMatches();
		webview.destroy();
		webview = null;
		System.gc();
        android.os.Process.killProcess(android.os.Process.myPid());
	}

}
