package com.peltetra.framework;

import standin.PlatformServer;

/** Starts the stand-in server on the configs' ports, waiting while another run still holds them. */
public final class TestServer {

	public static PlatformServer start() throws InterruptedException {
		long end = System.currentTimeMillis() + 120000;
		while (true) {
			try {
				return PlatformServer.start(18443, 18080, "standin-private-key", "standin-app-key");
			} catch (IllegalStateException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
	}
}
