/*
 * Checks how GetAuthCodeRequest behaves when a host cannot be reached. With debug hosts, a failed
 * call is sent again to the backup host and fails only if that host is down too. With debug off,
 * the failure goes straight to the callback. Each test swaps static host settings and restores
 * them in finally, so later tests see the defaults.
 */
package com.tellano.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.tellano.PlatformTestBase;
import com.tellano.engine.controller.Constants;
import com.tellano.engine.controller.TellanoController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SevengaRequestTest extends PlatformTestBase {

	/**
	 * A success is recorded as 0 and a failure as its code, so one list shows both the order and
	 * the kind of each answer.
	 */
	private final List<Integer> codes = new CopyOnWriteArrayList<Integer>();

	private void requestCode(String mobile) {
		new GetAuthCodeRequest(mobile) {
			protected void onGetAuthCodeSuccess() {
				codes.add(0);
			}

			protected void onGetAuthCodeFailed(int code, String message) {
				codes.add(code);
			}
		}.connect();
	}

	@Test
	public void aFailedCallIsSentOnceMoreToTheBackupHostThenFails() throws Exception {
		startGame();
		String host = NetworkUtil.sDebug_host_address, backup = NetworkUtil.sDebug_host_address_backup;
		try {
			// nothing listens on port 1: the envelope goes once more, unchanged, to the backup host
			NetworkUtil.sDebug_host_address = "localhost:1/gamesdk-server";
			requestCode("13800000041");
			waitFor("answer", () -> !codes.isEmpty());
			assertEquals("[0]", codes.toString());
			// The server holding a code for this number shows that the resent call really reached
			// it.
			assertNotNull(server.lastCode("13800000041"));

			NetworkUtil.sDebug_host_address_backup = "localhost:1";
			requestCode("13800000042");
			waitFor("failure", () -> codes.size() == 2);
			// With both hosts unreachable, the failure callback gets code 5.
			assertEquals("[0, 5]", codes.toString());
		} finally {
			NetworkUtil.sDebug_host_address = host;
			NetworkUtil.sDebug_host_address_backup = backup;
		}
	}

	@Test
	public void withDebugOffAFailedCallReachesItsCallbackAsItIs() throws Exception {
		startGame();
		String domain = Constants.HOST_ADDRESS;
		try {
			Constants.DEBUG = TellanoController.GAME_DEBUG = false;
			// https://user<app id>.@127.0.0.1:1/api/...: the app id part is the URL's user info, the
			// host this machine, where nothing listens on port 1
			Constants.HOST_ADDRESS = "@127.0.0.1:1";
			requestCode("13800000043");
			waitFor("failure", () -> !codes.isEmpty());
			assertEquals("[5]", codes.toString());
		} finally {
			Constants.HOST_ADDRESS = domain;
			// Both flags are set back to true rather than to saved values, so this relies on the
			// suite running with debug on.
			Constants.DEBUG = TellanoController.GAME_DEBUG = true;
		}
	}
}
