/*
 * Reports a payment order's final status to the pay host's update_order endpoint without a
 * progress dialog. The constructor adds the order id, status, any caller extras, then user, app,
 * channel and device identifiers taken from the controller. The reply is reduced to success or
 * failure by its code alone; no response data is read.
 */
package com.tellano.network;

import com.welrano.network.PTResponse;
import com.tellano.engine.controller.TellanoController;
import com.tellano.entity.User;
import com.tellano.utils.SevengaString;

import java.util.Map;

public abstract class UpdateOrderRequest extends SevengaRequest {
	/**
	 * Status values sent as the "status" parameter, for example SUCCESS goes out as "3".
	 */
	public static final int FAILED = 1;
	public static final int CANCEL = 2;
	public static final int SUCCESS = 3;
	
	public UpdateOrderRequest(String sevengaOrderId, int status) {
		// Delegates with no extra parameters, so only the fixed fields are sent.
		this(sevengaOrderId, status, null);
	}

	public UpdateOrderRequest(String sevengaOrderId, int status, Map<String, String> extraParams) {
		setRequestAddress(NetworkUtil.getHostAddress("pay")
				+ "/api/pay/update_order");

		addParam("sevenga_order_id", sevengaOrderId);
		addParam("status", status + "");
		// Extras are added before the user and app fields, in the map's iteration order.
		if(extraParams != null) {
			for(Map.Entry<String, String> kv : extraParams.entrySet()) {
				addParam(kv.getKey(), kv.getValue());
			}
		}

		// 调用订单更新不需要显示Dialog
		showProgressDialog = false;

		User user = TellanoController.getInstance().getUserSession()
				.getActiveUser();
		// With no active user the request still goes out with user_id "-1".
		addParam("user_id", user == null ? "-1" : user.getUserId());
		addParam("app_id", TellanoController.getInstance().getAppId());
		addParam("channel_id", TellanoController.getInstance().getChannelId());
		addParam("udid", TellanoController.getInstance().getSystemInfo().udid);

		loadingString =  SevengaString.network_loading_pay;

		setResponse(createRealResponse());
	}

	private PTResponse createRealResponse() {
		return new PTResponse() {
			@Override
			public void onResponse(PTResult result) {
				int code = result.getCode();

				// Only the result code decides the callback; the response body is ignored.
				if (code == 0) {
					onUpdateOrderSuccess();
				} else {
					onUpdateOrderFailed(code,
							NetworkUtil.getCommonErrorMessage(code));
				}
			}
		};
	}

	protected abstract void onUpdateOrderSuccess();

	protected abstract void onUpdateOrderFailed(int code, String message);
}
