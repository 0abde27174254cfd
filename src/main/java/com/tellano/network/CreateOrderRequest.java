/*
 * Creates a server-side order before payment. The constructor copies every PaymentRequest field
 * into request parameters, adds the payment type plus the active user's id and login token, and
 * posts them to the pay service's create_order endpoint. On code 0 the reply yields the order id
 * and optional extra data for onCreateOrderSuccess, and any other code goes to
 * onCreateOrderFailed. Both constructor arguments stay in protected fields for subclasses.
 */
package com.tellano.network;

import com.welrano.network.PTResponse;
import com.welrano.utils.PTDebug;
import com.tellano.engine.controller.TellanoController;
import com.tellano.entity.User;
import com.tellano.manager.PaymentManager;
import com.tellano.manager.PaymentManager.PaymentRequest;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CreateOrderRequest extends SevengaRequest {
	protected String paymentType;
	protected PaymentManager.PaymentRequest paymentRequest;
	public CreateOrderRequest(String paymentType, PaymentManager.PaymentRequest paymentRequest) {
		this.paymentType = paymentType;
		this.paymentRequest = paymentRequest;
		setRequestAddress(NetworkUtil.getHostAddress("pay") + "/api/pay/create_order");
		addParam("product_id", paymentRequest.getProductId());
		addParam("product_name", paymentRequest.getProductName());
		addParam("product_description", paymentRequest.getProductDescription());
		addParam("currency", paymentRequest.getCurrency());
		// Amounts are sent as text with two decimals, e.g. 6.5f becomes "6.50".
		addParam("amount", formatFloat(paymentRequest.getAmount()));
		addParam("game_coin_amount", formatFloat(paymentRequest.getGameCoinAmount()));
		// count is concatenated into a string, e.g. 1 becomes "1".
		addParam("count", paymentRequest.getCount()+"");
		addParam("server_id", paymentRequest.getServerId());
        addParam("game_user_id", paymentRequest.getGameUserId());
        addParam("game_user_name", paymentRequest.getGameUsername());
        try {
            // getExtraMap() is protected, so the field is read via reflection
            Field field = PaymentRequest.class.getDeclaredField("extraMap");
            field.setAccessible(true);
            HashMap<String, String> extraMap = (HashMap<String, String>)field.get(paymentRequest);
            // The map is serialized as one JSON object string, e.g. {"k":"v"}. A null map adds
            // nothing, and any reflection failure is only logged, so the order still goes out
            // without extra_data.
            if(extraMap!=null){
                JSONObject extraObj = new JSONObject(extraMap);
                String extraMapStr = extraObj.toString();
                addParam("extra_data", extraMapStr);
            }
        } catch (Exception e) {
            PTDebug.log_warning("CreateOrderRequest","Cannot get extraMap field.");
            PTDebug.log_warning(e);
        }       
		
		// game_extra is skipped when null, whereas the fields above are passed to addParam
		// regardless.
		if(paymentRequest.getGameExtra()!=null){
		    addParam("game_extra", paymentRequest.getGameExtra());
		}
		addParam("payment_type", paymentType);
		
		//Add user_id and login token.
        User user = TellanoController.getInstance().getUserSession().getActiveUser();
        // With no active user the id is sent as "-1"; the login token is still read from the
        // session in either case.
        String userId = "-1";
        if(user!=null){
            userId = user.getUserId();
        }
        addParam("user_id", userId);
        addParam("login_token", TellanoController.getInstance().getUserSession().getLoginToken());
        setResponse(createRealResponse());
	}
	private PTResponse createRealResponse() {
		return new PTResponse() {
			
			@Override
			public void onResponse(PTResult result){
				int rescode = result.getCode();
				// On success the order id is read with getString, so it must be present, while
				// extra_data is read with optJSONObject and is null when the reply omits it.
				if(rescode == 0){
					JSONObject orderData = result.getData();
					try {
						String transactionId = orderData.getString("sevenga_order_id");
						JSONObject extraData = orderData.optJSONObject("extra_data");
						onCreateOrderSuccess(transactionId, extraData);
					} catch (JSONException e) {
						PTDebug.log_warning(e);
					}
					
				}
				else{
					onCreateOrderFailed(result.getCode(), NetworkUtil.getCommonErrorMessage(result.getCode()));
				}
			}
		};
	}
    protected abstract void onCreateOrderSuccess(String transactionId, JSONObject extraData);
    protected abstract void onCreateOrderFailed(int errorCode,String errorMessage);
    private String formatFloat(float number) {
		// Locale.US fixes '.' as the decimal point, so devices that use a comma separator still
		// send e.g. "9.99", not "9,99".
		String str = String.format(Locale.US, "%.2f", number);
		return str;
	}
    
   
}
