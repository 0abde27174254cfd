/*
 * Connects the framework's in-app payment interface to the platform payment SDK. The constructor
 * starts SDK initialisation on the main thread. payForProduct checks initialisation, network and
 * login. getPayOrderId then normalises price and count, asks the order server for an order id, and
 * hands the product to payInSDK, which opens the platform's payment screen. Order id and product
 * data pass between these steps through the shared mOrderId field and the caller's productInfo
 * table, which getPayOrderId rewrites in place. Every outcome, including init results, leaves
 * through payResult with a numeric code.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.peltetra.Util.SdkHttpListener;
import com.tellano.engine.TellanoPlatform;
import com.tellano.event.handler.PaymentHandler;
import com.tellano.manager.PaymentManager;

import java.text.DecimalFormat;
import java.util.Hashtable;

public class IAPOnlineTellano
  implements InterfaceIAP
{
  private static final String LOG_TAG = "IAPOnlineTellano";
  private Context mContext;
  private String mOrderId;
  private InterfaceIAP mAdapter;

  public IAPOnlineTellano(Context context)
  {
    this.mContext = context;
    // The instance passes itself as the adapter so that IAPWrapper.onPayResult can tell which
    // plugin a result belongs to.
    this.mAdapter = this;
    // Initialisation starts as soon as the object is built, so later calls to isInited depend on
    // it having finished.
    configDeveloperInfo(Wrapper.getDeveloperInfo());
  }

  public void setDebugMode(boolean debug)
  {
    LogD("setDebugMode(" + debug + ") invoked! it is not used.");
  }

  public String getSDKVersion()
  {
    LogD("getSDKVersion() invoked!");
    return TellanoWrapper.getInstance().getSDKVersion();
  }

  public String getPluginId()
  {
    LogD("getPluginId() invoked!");
    return TellanoWrapper.getInstance().getPluginId();
  }

  public String getPluginVersion()
  {
    LogD("getPluginVersion() invoked!");
    return TellanoWrapper.getInstance().getPluginVersion();
  }

  private void configDeveloperInfo(final Hashtable<String, String> developerInfo)
  {
    // the developer info holds keys, so its contents are not logged
    LogD("configDeveloperInfo() invoked!");
    PluginWrapper.runOnMainThread(new Runnable()
    {
      public void run()
      {
        // Init outcomes share the pay-result channel: code 5 on success, 6 on failure.
        ILoginCallback initCallback = new ILoginCallback()
        {
          public void onFailed(int code, String msg)
          {
            IAPOnlineTellano.this.payResult(6, msg);
          }

          public void onSuccessed(int code, String msg)
          {
            IAPOnlineTellano.this.payResult(5, msg);
          }
        };
        // A true return means the outcome will arrive through initCallback; only a false return is
        // reported here, directly as code 6.
        if (TellanoWrapper.getInstance().initSDK(IAPOnlineTellano.this.mContext, developerInfo, IAPOnlineTellano.this.mAdapter, initCallback))
        {
          return;
        }
        IAPOnlineTellano.this.payResult(6, "initSDK false");
      }
    });
  }

  public void payForProduct(final Hashtable<String, String> productInfo)
  {
    LogD("payForProduct(" + productInfo.toString() + ")invoked!");
    PluginWrapper.runOnMainThread(new Runnable()
    {
      public void run()
      {
        // The checks run in order: not initialised gives code 1, no network gives code 3, and a
        // missing login triggers a login before the order request.
        if (!TellanoWrapper.getInstance().isInited())
        {
          IAPOnlineTellano.this.payResult(1, "init fail");
          return;
        }
        if (!TellanoWrapper.getInstance().networkReachable(IAPOnlineTellano.this.mContext))
        {
          IAPOnlineTellano.this.payResult(3, "Network not available!");
          return;
        }
        if (TellanoWrapper.getInstance().isLogined())
        {
          IAPOnlineTellano.this.getPayOrderId(productInfo);
          return;
        }
        TellanoWrapper.getInstance().userLogin(new ILoginCallback()
        {
          public void onFailed(int code, String msg)
          {
            IAPOnlineTellano.this.payResult(1, "login fail,msg:" + msg);
          }

          public void onSuccessed(int code, String msg)
          {
            IAPOnlineTellano.this.getPayOrderId(productInfo);
          }
        });
      }
    });
  }

  public String getOrderId()
  {
    return this.mOrderId;
  }

  /**
   * Required fields are id, name, price, count, role id, role name and server id; type, coin count
   * and EXT are optional.
   */
  private void getPayOrderId(final Hashtable<String, String> productInfo)
  {
    String productID = productInfo.get("Product_Id");
    String productName = productInfo.get("Product_Name");
    String priceStr = productInfo.get("Product_Price");
    String countStr = productInfo.get("Product_Count");
    String roleId = productInfo.get("Role_Id");
    String roleName = productInfo.get("Role_Name");
    String serverID = productInfo.get("Server_Id");
    String productType = productInfo.get("Product_Type");
    String coinNum = productInfo.get("Coin_Num");
    String ext = productInfo.get("EXT");
    if ((productID == null) || (productName == null) || (priceStr == null) || (countStr == null) || (roleId == null) || (roleName == null) || (serverID == null))
    {
      LogD("something is null");
      payResult(4, "something is null");
      return;
    }
    if (ext == null)
      ext = "";
    // A non-numeric count or price throws NumberFormatException out of this method, because no
    // catch surrounds the parsing.
    int count = Integer.parseInt(countStr);
    if (count < 1)
      count = 1;
    float price = Float.parseFloat(priceStr);
    if (price < 0.01F)
      price = 0.01F;
    // Count is raised to at least 1 and unit price to at least 0.01 before multiplying. For
    // example, price "2.5" and count "0" give 2.5 × 1 = 2.5, formatted "2.50"; price "0" and count
    // "3" give 0.03.
    float total = price * count;
    String productPrice = new DecimalFormat("0.00").format(total);
    String productCount = String.valueOf(count);
    // Writing the total and the clamped count back into the caller's table is what payInSDK later
    // reads, so Product_Price holds the total from here on.
    productInfo.put("Product_Price", productPrice);
    productInfo.put("Product_Count", productCount);
    productInfo.put("EXT", ext);
    Hashtable<String, String> requestData = IAPWrapper.formatPayRequestData(productPrice, roleId, serverID, TellanoWrapper.getInstance().getUserID(), productID, productName, coinNum, productType, productCount, ext);
    // Adds the order endpoint, looked up by the SDK's server name, to the request.
    requestData.put("r_order_url", Wrapper.getSDKParm_r_order_url(TellanoWrapper.getInstance().getSDKServerName()));
    IAPWrapper.getPayOrderId(this.mContext, requestData, new SdkHttpListener()
    {
      public void onError()
      {
        IAPOnlineTellano.this.payResult(1, "getPayOrderId onError");
      }

      public void onResponse(String response)
      {
        IAPOnlineTellano.this.LogD("getPayOrderId onResponse:" + response);
        // A null parse result counts as a server-side rejection and is reported as code 1.
        GetOrderIdCallbackDataInfo callbackDataInfo = IAPWrapper.handlerGetOrderIdDataFromServer(response);
        if (null != callbackDataInfo)
        {
          // mOrderId must be set before payInSDK, because payInSDK puts it in the request and
          // reports it on success.
          IAPOnlineTellano.this.mOrderId = callbackDataInfo.orderId;
          IAPOnlineTellano.this.payInSDK(productInfo);
        }
        else
        {
          IAPOnlineTellano.this.payResult(1, "status error");
        }
      }
    });
  }

  private void payInSDK(Hashtable<String, String> productInfo)
  {
    // The catch covers only errors raised while the request is built and posted, such as a missing
    // or non-numeric field; failures inside the posted runnable are not caught here.
    try
    {
      Wrapper.getSDKParm_r_nofify_url(TellanoWrapper.getInstance().getSDKServerName());
      // the platform order carries the rsdk order id as its game extra; amount is the total, as "money" above
      final PaymentManager.PaymentRequest request = new PaymentManager.PaymentRequest()
        .setProductId(productInfo.get("Product_Id")).setProductName(productInfo.get("Product_Name"))
        .setAmount(Float.parseFloat(productInfo.get("Product_Price"))).setCount(Integer.parseInt(productInfo.get("Product_Count")))
        .setGameUserId(productInfo.get("Role_Id")).setGameUsername(productInfo.get("Role_Name"))
        .setServerId(productInfo.get("Server_Id")).setGameExtra(this.mOrderId);
      // Coin_Num is optional and is set on the request only when it is present.
      if (productInfo.get("Coin_Num") != null)
        request.setGameCoinAmount(Float.parseFloat(productInfo.get("Coin_Num")));
      LogD("pay params:" + productInfo);
      PluginWrapper.runOnMainThread(new Runnable()
      {
        public void run()
        {
          // The cast requires the constructor's Context to be an Activity.
          TellanoPlatform.getInstance().getPaymentManager().requestPay((Activity)IAPOnlineTellano.this.mContext, request, new PaymentHandler()
          {
            protected void onPaySuccess(String orderId, String productId)
            {
              // Success reports this plugin's server order id, not the platform's orderId
              // argument.
              IAPOnlineTellano.this.payResult(0, IAPOnlineTellano.this.mOrderId);
            }

            protected void onPayFailed()
            {
              IAPOnlineTellano.this.payResult(1, "pay fail");
            }

            protected void onUserCancel()
            {
              IAPOnlineTellano.this.payResult(2, "pay cancel");
            }
          });
        }
      });
    }
    catch (Exception e)
    {
      LogE("payInSDK error", e);
      payResult(1, "payInSDK error");
    }
  }

  public void payResult(int code, String msg)
  {
    LogD("payResult( " + code + ", " + msg + ") invoked!");
    // The listener's identity is mAdapter, which is always this instance.
    IAPWrapper.onPayResult(this.mAdapter, code, msg);
  }

  protected void LogD(String msg)
  {
    try
    {
      Log.d(LOG_TAG, msg);
    }
    catch (Exception e)
    {
      // A logging failure falls back to error logging.
      LogE("LogD error", e);
    }
  }

  protected void LogE(String msg, Exception e)
  {
    // A null exception uses the message-only overload.
    if (e == null)
    {
      Log.e(LOG_TAG, msg);
      return;
    }
    Log.e(LOG_TAG, msg, e);
  }
}
