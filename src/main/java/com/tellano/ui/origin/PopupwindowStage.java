/*
 * Shows the user agreement page in a WebView and returns to the previous stage on close or back.
 * The page address is chosen from the app language reported by TellanoController. In debug builds
 * it is replaced by one built from NetworkUtil's "user" host, and links tapped in the page open in
 * the same WebView.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellano.engine.controller.Constants;
import com.tellano.engine.controller.TellanoController;
import com.tellano.network.NetworkUtil;
import com.tellano.utils.ResourcesUtil;

public class PopupwindowStage extends Stage {

    @Override
    protected void onBack() {
        ((OriginalLoginActivity) getActivity()).changeStage(getLastStage(), false);
    }

    private String localeLanguage;
    private String loadUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rulesView = View.inflate(getActivity(),
                ResourcesUtil.getLayoutId(getActivity(),
                        "sevenga_fragment_popupwindow"), null);
        WebView webView = (WebView) rulesView.findViewById(ResourcesUtil
                .getId(getActivity(), "popupwindow_webView"));
        // Returning true consumes every long press, so the WebView's default long-press handling
        // does not run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        rulesView.findViewById(ResourcesUtil.getId(getActivity(), "popwindow_close_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        localeLanguage =TellanoController.getInstance().getAppLanguage();
        if(localeLanguage == "ru"){
            loadUrl = "http://203.0.113.10/gamesdk-server/user/policy?lang=cn";
        }else if(localeLanguage == "de"){
            loadUrl = "http://203.0.113.10/gamesdk-server/user/policy?lang=cn";
        }else if(localeLanguage == "cn"){
            loadUrl = "http://203.0.113.10/gamesdk-server/user/policy?lang=cn";
        }else{
            loadUrl = "http://203.0.113.10/gamesdk-server/user/policy?lang=cn";
        }
        // In debug builds the address comes from NetworkUtil's "user" host plus the policy path,
        // overriding the language choice above.
        if (Constants.DEBUG) {
            loadUrl = NetworkUtil.getHostAddress("user") + "/user/policy?lang=cn";
        }

        webView.loadUrl(loadUrl);
        webView.setWebViewClient(new InPageWebViewClient());

        return rulesView;
    }

    /**
     * Keeps navigation inside this WebView: each link URL is loaded into the same view, and
     * returning true tells the WebView the load is already handled.
     */
    private class InPageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }


}
