/*
 * Hosts a payment page in a WebView and reports how it ends. onCreate builds the view from layout
 * resources found by name, loads the url extra and installs a client that watches each navigation.
 * Known payment URLs set mPayType and a transaction id taken from JSON embedded in the decoded
 * URL, while non-web schemes go to an external app. Whenever the activity resumes with both values
 * set, it sends them with server_url to IAPWrapper.sendPaymentToServer, whose answer may mark
 * success and close the page. onDestroy reports a cancel through IAPOnlineWxzfbmerge unless
 * isPaySuccess was set first.
 */
package com.peltetra.framework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.peltetra.Util.SdkHttpListener;

import java.net.URLDecoder;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled") 
public class WebViewActivity extends Activity{
	private String server_url="";
	private String mPayType = "";
	private String mTransid = "";
	private Intent mIntent;
	private WebView view;
	private Hashtable hashtable                    ;
	/**
	 * Set only by a successful server answer; onDestroy reads it to decide whether to report a
	 * cancel.
	 */
	private boolean isPaySuccess;
	private ImageView image;
	@SuppressWarnings("deprecation")
	private void getTransid(String urlStr,String key){
		 Log.d("WebViewActivity", "111+----"+urlStr);
		Log.d("WebViewActivity", key);
		// Parses only when the key occurs and the URL holds both braces; an empty key is contained
		// in every string, so for unrecognised hosts any braced URL is still parsed.
		if (!urlStr.contains(key) || !(urlStr.contains("{")&&urlStr.contains("}"))) {
			
		}else{
			try{
				// Takes the text from the first '{' to the first '}' inclusive, so only a flat
				// object parses; for example ...?d={"transid":"42"} yields {"transid":"42"}.
				String json = urlStr.substring(urlStr.indexOf("{"), urlStr.indexOf("}") + 1);										
				JSONObject object = new JSONObject(json);
				// With an empty key the id comes from out_trade_no when present; otherwise
				// getString(key) throws JSONException for a missing key, which is caught and
				// leaves mTransid unchanged.
				if(json.contains("out_trade_no")&&key.isEmpty()) {
					mTransid= object.getString("out_trade_no");
				}else {
					mTransid= object.getString(key);
					log("getTransid:"+mTransid);
				}
			}catch (JSONException e) {
				  Log.d("WebViewActivity", "catch"+e.getMessage());
				e.printStackTrace();
			}
		}
	}
	/*
	 * 初始化intent的参数
	 */
	private void initParam(){
		mIntent=this.getIntent();
		server_url=mIntent.getStringExtra("server_url");
		log("server_url==="+server_url);
		// Requires initView to have run, since view is assigned there.
		view.loadUrl(mIntent.getStringExtra("url"));
	}
   /*
    * WebView初始化
    */
	@SuppressWarnings("deprecation")
	private void initView(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Layout and ids are resolved by name at runtime from the host app's package; if one is
		// missing, the resulting exception is caught in onCreate, which finishes the activity.
		setContentView(getResources().getIdentifier("webviewactivity_xml", "layout", getPackageName()));
		view =(WebView) findViewById(getResources().getIdentifier("webView1", "id", getPackageName()));
		image =(ImageView) findViewById(getResources().getIdentifier("imageView1", "id", getPackageName()));
		image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish(); // onDestroy reports the cancel
			}
		});
		WebSettings ws = view.getSettings();
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		 view.getSettings().setJavaScriptEnabled(true);  
		  view.getSettings().setSupportZoom(false);  
		view.getSettings().setBuiltInZoomControls(false); 
		  view.getSettings().setUseWideViewPort(true);
		  view.getSettings().setLoadWithOverviewMode(true);

		  view.getSettings().setAppCacheEnabled(true);
		    view.getSettings().setDomStorageEnabled(true);
		    view.getSettings().setUserAgentString("User-Agent:Android");  
		       // This later call overrides the false set above, so built-in zoom controls end up
		       // enabled while setSupportZoom stays false.
		       view.getSettings().setBuiltInZoomControls(true);  
		        view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);  
		        view.getSettings().setLoadsImagesAutomatically(true);
		       view.setWebChromeClient(new WebChromeClient());  
		        // Cache, history and form data are cleared on every launch, which together with
		        // LOAD_NO_CACHE makes each payment page load fresh.
		        view.clearCache(true);
		        view.clearHistory();
		        view.clearFormData();
		  view.getSettings().setSupportZoom(false);  
		  view.getSettings().setJavaScriptEnabled(true);  
		  view.getSettings().setDomStorageEnabled(true);

		 
	}
	
	
	private void log(String content){
		Log.d("WebViewActivity", content);
	}
	private void sendPaymentToServer(Hashtable hashtable,final String paytype){
		IAPWrapper.sendPaymentToServer(this, hashtable, true, new SdkHttpListener(){
            @Override
			public void onError() {
            	log("pay\u2014\u2014\u2014\u2014\u2014\u2014onError");
				WebViewActivity.this.finish(); // onDestroy reports the cancel
			}
			@Override
			public void onResponse(String response) {
                 log("onResponse===="+response);
                 JSONObject answer = new JSONObject();
                 // A non-JSON response leaves answer empty, so every optString below returns an
                 // empty string and no success is recorded.
                 try { answer = new JSONObject(response); } catch (JSONException e) { log("not JSON: " + response); }
                 if ("guolianwx".equals(paytype)) {
					// For this pay type, success needs both status ok and pay_result 2; the page
					// closes whatever the answer is.
					if("ok".equals(answer.optString("status"))&&"2".equals(answer.optString("pay_result"))){
						 IAPOnlineWxzfbmerge.result(0, "PAYRESULT_SUCCESS");
						 isPaySuccess=true;
						 WebViewActivity.this.setResult(RESULT_OK);
					}
					WebViewActivity.this.finish();
				}else {
					 if("ok".equals(answer.optString("status"))){
						 IAPOnlineWxzfbmerge.result(0, "PAYRESULT_SUCCESS");
						 isPaySuccess=true;
						 WebViewActivity.this.setResult(RESULT_OK);
						 WebViewActivity.this.finish();
					} // else the page stays open; onDestroy reports the cancel if it closes unpaid
				}
               
			}});
	}
	/*
	 * 设置webView的监听
	 */
	private void setWebViewClient(){
		view.setWebViewClient(new WebViewClient(){  
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url)  
            {  
              log("url===="+url);
              boolean ret = false;
              String scheme = "";
            	scheme =url.substring(0, 5);
     		    if ( "http:".equals(scheme) || "https".equals(scheme)) {
     		    	ret = false;
     		    	String key="";
     		    	// Only these two hosts set a pay type and key; other web URLs still pass
     		    	// through getTransid with an empty key.
     		    	if(url.contains("https://mclient.alipay.com")){
     		    		mPayType = "zfb";
     		    		key= "out_trade_no";
     		    	}else if(url.contains("https://payh5.bbnpay.com/h5pay/singlepay_wx.php?")){
     		    		mPayType = "guolianwx";
     		    		key= "transid";
     		    	}
     		    	// Decoding first lets the braces and quotes of a percent-encoded JSON
     		    	// parameter be found.
     		    	url = URLDecoder.decode(url);
     		    	getTransid(url,key);
     		    }else{
     		    	ret = true;
     		    	// Any other scheme is handed to the system and the WebView does not load it.
     		    	openExternally(url);
     		    }
              return ret;             
            }       
          });  
	}

	/**
	 * 点击链接到手机上的浏览器或者支付宝，用来支付
	 */
	private void openExternally(String url){
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
		    startActivity(intent);
		} catch (Exception e) {
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			// Order matters: initParam loads the URL into the view that initView creates.
			try {
				initView();
				initParam();
				setWebViewClient();
			} catch (Exception e) {
				finish(); // onDestroy reports the cancel
			}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		log("mIsPaySuccess:=="+isPaySuccess);
		if(!isPaySuccess)
			IAPOnlineWxzfbmerge.result(2, "PAYRESULT_CANCEL");
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the page; returning false for every key leaves the event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		Log.d("WebViewActivity", "onKeyDown");
		return false;
	}
	@Override
	protected void onResume() {
		super.onResume();
		log("mPaytype====="+mPayType);
		log("transid===="+mTransid);
		// Runs on every resume, including a return from an external payment app, so the server
		// query repeats each time both values are known.
		if(!"".equals(mPayType)&&!"".equals(mTransid)){
			hashtable = new Hashtable();
			hashtable.put("server_url", server_url);
			hashtable.put("transid", mTransid);
			hashtable.put("pay_type", mPayType);
			sendPaymentToServer(hashtable,mPayType);
		}

	}
}
