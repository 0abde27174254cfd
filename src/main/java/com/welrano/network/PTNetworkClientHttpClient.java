/*
 * Sends a PTRequest with Apache HttpClient and hands the outcome, as a PTResponse.PTResult with an
 * integer code and optional JSON data, to the request's response listener. The constructor builds
 * one pooled client that every call shares. _connect checks connectivity, builds a form POST or a
 * query GET with createHttpRequest, executes it and maps each outcome to a code. A POST to either
 * of two server paths that fails by timeout, interruption or I/O error is sent again as a GET. Any
 * 200 reply whose body parses as a JSON object yields code 0, with the whole object as data.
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

public class PTNetworkClientHttpClient extends PTNetworkClient
{	
    private static final String TAG = "NetworkClientHttpClient" ;
    private HttpClient httpClient;
    private ClientConnectionManager connectManager;
    
	
	public PTNetworkClientHttpClient()
	{
	    //Http Connect Setting
		HttpParams httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, HTTP.DEFAULT_CONTENT_CHARSET);
		HttpProtocolParams.setUseExpectContinue(httpParams, false);//don't support 100 continue.
		// Both limits are 10000 ms: one for opening the connection, one for each wait on socket
		// data.
		httpParams.setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, REQUEST_TIMEDOUT);
		httpParams.setParameter(HttpConnectionParams.SO_TIMEOUT, REQUEST_TIMEDOUT);
		
    	SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        // A thread-safe manager lets concurrent async connect threads share this single client.
        connectManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        httpClient = new DefaultHttpClient(connectManager, httpParams);
	}
	
	private HttpUriRequest createHttpRequest(PTRequest applicationRequest) throws Exception
	{
		HttpUriRequest httpRequest = null;
		// POST sends the params as a UTF-8 url-encoded form body, and GET appends them to the
		// address as a query. Any other method throws; _connect catches that and reports code 5.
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
			// Drops the last character: the trailing "&" after the last pair, or the lone "?" when
			// there are no params. For example, address "a" with x="1 2" builds "a?x=1+2&" and
			// ends as "a?x=1+2".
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
				// An interruption noticed before sending returns with no response delivered at
				// all.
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
						    // In this client, code 0 means only that the body parsed as a JSON
						    // object. A body that does not parse gives code 6.
						    ret = 0;
						    data = jsonObject;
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
						// The error body is read to its end so the connection goes back to the
						// pool before code 4 is reported.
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
			    // ConnectTimeoutException is an InterruptedIOException, which is an IOException,
			    // so this catch must come before those two or they would take it. A connect
			    // timeout gives code 2 unless it is retried.
			    PTDebug.log_warning(TAG, "---------------Request Timed Out---------------");
			    if (needRetryByGet(request))
			    {
			    	PTDebug.log_warning(TAG, "Retry by GET");
			    	// The retry rebuilds the request as a GET from the same address and params and
			    	// delivers its own result. So this call returns before the delivery step at
			    	// the end.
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
			    // Read timeouts, which are SocketTimeoutExceptions, also land here and give code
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
			    // ClientProtocolException is an IOException, so it has to be caught before the
			    // IOException branch. It gets code 5 and no GET retry.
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
		// Every path that reaches here has set result. Delivery is skipped when no listener is
		// attached or the request was interrupted during the exchange.
		if (request.getResponse() != null && !(request.isInterrupted()))
		{
			request.getResponse().onResponse(result);
		}
	}

	@Override
	public boolean isNetworkAvailable() {
		boolean isNetworkAvailable = false;
		// Needs the WelraNoPlatform singleton to already hold a Context. The result is true only
		// when an active network exists and reports itself available.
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
	 * No per-connect setup or teardown here; the base class still calls these around _connect.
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
