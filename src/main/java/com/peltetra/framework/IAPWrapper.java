package com.peltetra.framework;

import android.content.Context;
import android.util.Log;

import com.peltetra.Util.SdkHttpListener;
import com.peltetra.Util.WrapperUtil;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Helpers of the payment plug-ins: the order request and payment check with the SDK server and the
 * results for the game.
 */
public class IAPWrapper {

	private static final String LOG_TAG = "IAPWrapper";

	/** Receives every payment plug-in result (0 success, 1 fail, 2 cancel, 3 no network, 4 bad params, 5/6 init). */
	public interface PayResultListener {
		void onPayResult(InterfaceIAP adapter, int code, String msg);
	}

	private static PayResultListener sListener;

	/** The game's listener for payment plug-in results. */
	public static void setPayResultListener(PayResultListener listener) {
		// Static: a later call replaces the listener. With null, results are only logged.
		sListener = listener;
	}

	/** Delivered on the main thread. */
	public static void onPayResult(final InterfaceIAP adapter, final int code, final String msg) {
		Log.d(LOG_TAG, "onPayResult(" + code + ", " + msg + ")");
		// sListener is read when the runnable runs, so a listener set in between receives the
		// result.
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (sListener != null) {
					sListener.onPayResult(adapter, code, msg);
				}
			}
		});
	}

	/** The order's fields as the SDK server names them; null values are sent as "". */
	public static Hashtable<String, String> formatPayRequestData(String money, String gameUserId, String gameServerId,
			String platformUserId, String productId, String productName, String coinNum, String productType,
			String productCount, String ext) {
		// Hashtable refuses null values, which is why UserWrapper.put turns null into "".
		Hashtable<String, String> data = new Hashtable<String, String>();
		UserWrapper.put(data, "money", money);
		UserWrapper.put(data, "game_user_id", gameUserId);
		UserWrapper.put(data, "game_server_id", gameServerId);
		// The platform user id goes out as "pid".
		UserWrapper.put(data, "pid", platformUserId);
		UserWrapper.put(data, "product_id", productId);
		UserWrapper.put(data, "product_name", productName);
		UserWrapper.put(data, "coin_num", coinNum);
		UserWrapper.put(data, "product_type", productType);
		UserWrapper.put(data, "product_count", productCount);
		UserWrapper.put(data, "ext", ext);
		return data;
	}

	public static void getPayOrderId(Context context, Hashtable<String, String> params, SdkHttpListener listener) {
		WrapperUtil.getPayOrderId(context, params, listener);
	}

	/** {"status":"ok","data":{"order_id"}}; null for any other answer. */
	public static GetOrderIdCallbackDataInfo handlerGetOrderIdDataFromServer(String json) {
		JSONObject data = UserWrapper.okData(json);
		// A missing or empty order_id counts as failure, the same as a refused answer.
		if (data == null || data.optString("order_id", "").length() == 0) {
			return null;
		}
		GetOrderIdCallbackDataInfo info = new GetOrderIdCallbackDataInfo();
		info.orderId = data.optString("order_id");
		return info;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void sendPaymentToServer(Context context, Hashtable params, boolean isRetry, SdkHttpListener listener) {
		WrapperUtil.sendPaymentToServer(context, params, isRetry, listener);
	}
}
