/*
 * Sends a PTRequest with Apache HttpClient and reports a PTResponse.PTResult to the request's
 * listener. The code and data come from the server's JSON reply rather than being fixed on
 * success. The constructor, callable only from this package or subclasses of the base, builds one
 * pooled, thread-safe client shared by all calls. _connect checks connectivity, builds the request
 * with createHttpRequest, executes it and maps transport failures to local codes. A POST to the
 * pingback-open or order-update paths that times out, is interrupted or hits an I/O error is
 * re-sent as a GET.
 */
package com.welrano.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welrano.WelraNoPlatform;
import com.welrano.utils.PTDebug;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class PTNetworkClientHttpClientImpl extends PTNetworkClient
{	
    private static final String TAG = "NetworkClientHttpClientImpl" ;
    private HttpClient httpClient;
    private ClientConnectionManager connectManager;
    
	protected PTNetworkClientHttpClientImpl()
	{
	    //Http Connect Setting
		HttpParams httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, HTTP.DEFAULT_CONTENT_CHARSET);
		HttpProtocolParams.setUseExpectContinue(httpParams, false);//don't support 100 continue.
		// Both timeouts are 10000 ms; the base class's watchdog fires one second after that.
		httpParams.setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, REQUEST_TIMEDOUT);
		httpParams.setParameter(HttpConnectionParams.SO_TIMEOUT, REQUEST_TIMEDOUT);
		
    	SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        // This one pooled client serves every async connect thread concurrently.
        connectManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        httpClient = new DefaultHttpClient(connectManager, httpParams);
	}
	
	private HttpUriRequest createHttpRequest(PTRequest applicationRequest) throws Exception
	{
		HttpUriRequest httpRequest = null;
		// POST sends a UTF-8 form body, and GET builds a url-encoded query. Anything else throws,
		// which reaches the generic catch in _connect as code 5.
		if (applicationRequest.getRequestMethod() == "POST")
		{
			httpRequest = new HttpPost(applicationRequest.getRequestAddress());
			//param
			List<NameValuePair> params = new ArrayList<NameValuePair>();
	        for (Map.Entry<String, String> entry : applicationRequest.getParamMap().entrySet()) 
	        {
	            params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
	        }
	        ((HttpPost)httpRequest).setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		}
		else if (applicationRequest.getRequestMethod() == "GET")
		{
			StringBuilder sb = new StringBuilder();
			sb.append(applicationRequest.getRequestAddress());
			sb.append("?");
			for (Map.Entry<String, String>  entry : applicationRequest.getParamMap().entrySet())
			{
				sb.append(entry.getKey());
				sb.append("=");
				sb.append(URLEncoder.encode(entry.getValue(),"UTF-8"));
				sb.append("&");
			}
			// Removes the trailing "&", or the bare "?" when the param map is empty. For example,
			// "a" with k="v w" becomes "a?k=v+w&" and then "a?k=v+w".
			sb.deleteCharAt(sb.length()-1);
			httpRequest = new HttpGet(sb.toString());
		}
		else
		{
			throw new RuntimeException("Unknow Http Request Method : " + applicationRequest.getRequestMethod());
		}
		return httpRequest;
	}
	
	private boolean needRetryByGet(PTRequest applicationRequest)
	{
		
		String requestAddress = applicationRequest.getRequestAddress();
		return ((applicationRequest.getRequestMethod() == "POST") 
				&& (requestAddress.contains("api/pingback/open") 
						|| requestAddress.contains("api/pay/update_order")));
	}
	
	@Override
	protected void _connect(PTRequest request)
	{
		PTDebug.log_networkData("NetworkClientHttpClientimpl", "NetworkClientHttpClientimpl   _connect");
		PTResponse.PTResult result = null; // one per request, as several may run at once
		if (isNetworkAvailable())
		{
			PTDebug.log_networkData(TAG, "---------------Send Http Request---------------");
			PTDebug.log_networkData(TAG, "RequestURL : " + request.getRequestAddress());
			try
			{
				HttpUriRequest httpRequest = createHttpRequest(request);
				// When interrupted before sending, the method returns with no listener call.
				if (request.isInterrupted()) return;
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (request.isInterrupted()) {
					// the body is read to its end, which gives the pooled connection back
					if (httpResponse != null && httpResponse.getEntity() != null) httpResponse.getEntity().consumeContent();
					return;
				}
				int statusCode;
				if (httpResponse != null)
				{
					statusCode = httpResponse.getStatusLine().getStatusCode();
					if (statusCode == HttpStatus.SC_OK)
					{
					    int ret;
					    JSONObject data;
					    try
					    {
						    String contentText = EntityUtils.toString(httpResponse.getEntity());
						    PTDebug.log_networkData(TAG,contentText);
						    JSONObject jsonObject = new JSONObject(contentText);
						    // getInt throws JSONException when "ret" is missing or not numeric,
						    // which gives code 6. optJSONObject returns null when "data" is absent
						    // or not an object. For example, the body {"ret":3} yields PTResult(3,
						    // null).
						    ret = jsonObject.getInt("ret");
						    data = jsonObject.optJSONObject("data");
					    }
					    catch (JSONException e)
					    {
					    	ret = 6;
					    	data = null;
					    }
					    result = new PTResponse.PTResult(ret, data);
					}
					else 
					{
						PTDebug.log_warning(TAG, "Server return error code : " + statusCode);
						// The error body is drained so its pooled connection is released before
						// code 4.
						if (httpResponse.getEntity() != null) httpResponse.getEntity().consumeContent();
						result = new PTResponse.PTResult(4, null);
					}
				}
				else
				{
					result = new PTResponse.PTResult(5,null);
				}
			}
			catch(ConnectTimeoutException connectTimeoutException)
			{
			    // This catch precedes the InterruptedIOException and IOException catches because
			    // ConnectTimeoutException subclasses both. Otherwise they would catch it first.
			    PTDebug.log_warning(TAG, "---------------Request Timed Out---------------");
			    if (needRetryByGet(request))
			    {
			    	PTDebug.log_warning(TAG, "Retry by GET");
			    	// The recursive GET attempt delivers its own result. Returning here keeps the
			    	// listener from being called twice.
			    	request.setRequestMethod("GET");
			    	_connect(request);
			    	return;
			    }
			    else
			    {
			    	result = new PTResponse.PTResult(2, null);
			    }
			}
			catch (InterruptedIOException interruptedIOException)
			{
			    // Socket read timeouts are InterruptedIOExceptions and come here too, giving code
			    // 2.
			    PTDebug.log_warning(TAG, "---------------Request Interrupted---------------");
			    if (needRetryByGet(request))
			    {
			    	PTDebug.log_warning(TAG, "Retry by GET");
			    	request.setRequestMethod("GET");
			    	_connect(request);
			    	return;
			    }
			    else
			    {
			    	result = new PTResponse.PTResult(2, null);
			    }
		    }
			catch(ClientProtocolException clientProtocolException)
			{
			    PTDebug.log_warning(TAG, "---------------Request Failed---------------\r\n http execute throws ClientProtocolException");
			    PTDebug.log_warning(clientProtocolException);
			    // Caught ahead of IOException, its superclass. Protocol errors get code 5 with no
			    // retry.
			    result = new PTResponse.PTResult(5, null);
		    }
			catch(IOException ioException)
			{
			    PTDebug.log_warning(TAG, "---------------Request Failed---------------\r\n http execute throws IOException");
			    PTDebug.log_warning(ioException);
			    
			    if (needRetryByGet(request))
			    {
			    	PTDebug.log_warning(TAG, "Retry by GET");
			    	request.setRequestMethod("GET");
			    	_connect(request);
			    	return;
			    }
			    else
			    {
			    	result = new PTResponse.PTResult(5,null);
			    }

		    }
			catch(Exception e)
			{
			    PTDebug.log_warning(TAG, "---------------Request Failed---------------\r\n http execute throws Unknown Exception");
			    PTDebug.log_warning(e);
				result = new PTResponse.PTResult(5,null);
			}
		}
		else
		{
			result = new PTResponse.PTResult(1,null);
		}
		// result is non-null on every path that gets here. It goes to the listener only if one is
		// set and the request was not interrupted.
		if (request.getResponse() != null && !(request.isInterrupted()))
		{
			request.getResponse().onResponse(result);
		}
	}

	@Override
	public boolean isNetworkAvailable() {
		boolean isNetworkAvailable = false;
		// Relies on the WelraNoPlatform singleton already holding a Context.
		ConnectivityManager cm = (ConnectivityManager) WelraNoPlatform.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);  
        if (cm != null) 
        {  
            NetworkInfo info = cm.getActiveNetworkInfo();  
            if (info != null && info.isAvailable()) 
            {  
                isNetworkAvailable = true ;
            }  
        }  
		return isNetworkAvailable;	
	}

	/**
	 * Left empty; the base class calls both hooks around each _connect.
	 */
	@Override
	protected void onConnectStart(PTRequest request) 
	{
	}

	@Override
	protected void onConnectStop(PTRequest request) 
	{
	}

}
