/*
 * Handles the install-referrer broadcast. It URL-decodes the referrer extra and tries to report it
 * as an install_referrer action through the statistic manager. If that report throws, it saves the
 * referrer to private shared preferences under REFERRER_KEY. It then passes the same intent to a
 * ReferrerReceiver class loaded by name, when that class can be found. A broadcast with any other
 * action is only logged.
 */
package com.cyroza.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.welrano.utils.PTDebug;
import com.cyroza.engine.controller.PTController;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class CyroZaReferrerReceiver extends BroadcastReceiver {

    public static final String REFERRER_KEY = "Referrer";
    
    /**
     * Name of the preferences file that holds a referrer whose report failed.
     */
    public static final String SP_KEY = "CyroZaReferrer";

    public static final int REFERRER_SP_MODE = Context.MODE_PRIVATE;

    @Override
    public void onReceive(Context context, Intent intent) {
        PTDebug.log_operation("CyroZaReferrerReceiver", "Receive Intent : " + intent.getAction());
        if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
            // 獲取referrer
            String referrer = intent.getStringExtra("referrer");
            if (referrer != null) {
                try {
                    referrer = URLDecoder.decode(referrer);
                } catch (IllegalArgumentException e) {
                    PTDebug.log_warning(e); // a broken escape: the referrer goes on as it came
                }
            }
            if (context.getApplicationContext() != null) {
                // The application context is used for the preferences and the forwarded call when
                // one is available.
                context = context.getApplicationContext();
            }
            if (referrer == null || referrer.length() == 0) {
                PTDebug.log_operation("CyroZaReferrerReceiver", "Have No Referrer.");
            } else {
            	PTDebug.log_operation("CyroZaReferrerReceiver", "Referrer:" + referrer);
            }
            try {
                // 第一步，試着發送
            	Map<String, String> map = new HashMap<String, String>();
            	// A missing referrer is still sent, as a null value in the map.
            	map.put("referrer", referrer);
                PTController.getInstance().getStatisticManager().sendActionInfo("install_referrer",map,false);
            } catch (Exception e) {
                // 出現異常 保存到本地。
                PTDebug.log_warning("CyroZaReferrerReceiver", "Send Referrer throw Exceptions.Try save it.");
                PTDebug.log_warning(e);
                SharedPreferences sp = context.getSharedPreferences(SP_KEY, REFERRER_SP_MODE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(REFERRER_KEY, referrer);
                // commit writes synchronously, so the referrer is stored before onReceive returns.
                editor.commit();
            }
            // 調用adjust的referrer。
            try {
                // The class is looked up by name, so a missing class only produces a warning. The
                // broadcast itself is not affected.
                Class<?> clz = Class.forName("com.adjust.sdk.ReferrerReceiver");
                Object referrerReceiver = clz.newInstance();
                Method onReceive = clz.getDeclaredMethod("onReceive", Context.class, Intent.class);
                onReceive.invoke(referrerReceiver, context, intent);
            } catch (Exception e) {
                PTDebug.log_warning("Error when calling adjust's ReferrerReceiver");
                PTDebug.log_warning(e);
            }
        }
    }
}
