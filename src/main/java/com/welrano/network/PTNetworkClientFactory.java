package com.welrano.network;

/**
 * Creates the client whose result code is the server's "ret".
 */
public class PTNetworkClientFactory {

	/**
	 * Each call returns a new client. PTRequest.connect() asks for one per send.
	 */
	public static PTNetworkClient newClient() {
		return new PTNetworkClientHttpClientImpl();
	}
}
