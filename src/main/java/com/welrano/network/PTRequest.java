/*
 * Builds a request through chained setters and carries the interrupted flag that clients read
 * before delivering a result.
 */
package com.welrano.network;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request: address, method ("POST" unless set), parameters and the response callback. connect()
 * sends it through the default client.
 */
public class PTRequest {

	/**
	 * LinkedHashMap keeps parameters in insertion order, which is also their encoding order;
	 * adding a key again keeps its first position but takes the last value.
	 */
	protected Map<String, String> paramMap = new LinkedHashMap<String, String>();

	private String requestAddress;
	private String requestMethod = "POST";
	private PTResponse response;
	/**
	 * volatile so that an interrupt() from another thread is seen by the thread running the
	 * request.
	 */
	private volatile boolean interrupted = false;

	public PTRequest addParam(String key, String value) {
		paramMap.put(key, value);
		return this;
	}

	public PTRequest setRequestAddress(String requestAddress) {
		this.requestAddress = requestAddress;
		return this;
	}

	public String getRequestAddress() {
		return requestAddress;
	}

	public PTRequest setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
		return this;
	}

	public String getRequestMethod() {
		return requestMethod;
	}

	public Map<String, String> getParamMap() {
		return paramMap;
	}

	public PTRequest setResponse(PTResponse response) {
		this.response = response;
		return this;
	}

	public PTResponse getResponse() {
		return response;
	}

	protected void onConnectStart() {
	}

	protected void onConnectStop() {
	}

	public void connect() {
		// Makes a new client for each call; the interrupted flag is never cleared, so once it is
		// set, later sends deliver no callback through the URLConnection client.
		PTNetworkClientFactory.newClient().connect(this);
	}

	public void interrupt() {
		interrupted = true;
	}

	public boolean isInterrupted() {
		return interrupted;
	}
}
