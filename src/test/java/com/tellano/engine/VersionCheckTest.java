package com.tellano.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.ralvoto.fljh.ExampleActivity;
import com.tellano.PlatformTestBase;
import com.tellano.service.DownloadService;
import com.tellano.service.SevengaService;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest extends PlatformTestBase {

	private AlertDialog awaitDialog(ExampleActivity activity) throws Exception {
		waitFor("version dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertNull(activity.initCode);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void newVersionOffersUpdateAndDownloadsIt() throws Exception {
		// Reports version 2, named 1.1, to the check, which the example app treats as newer.
		server.setCurrentVersion(2, "1.1");
		ExampleActivity activity = startExample();
		AlertDialog dialog = awaitDialog(activity);
		assertEquals("检查到新版本,现在进行更新吗?", shadowOf(dialog).getMessage().toString());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Clicking update starts two services in order; getNextStartedService pops the queue, so
		// SevengaService is checked first and DownloadService's intent is the one kept.
		assertEquals(SevengaService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		Intent intent = shadowOf(activity).getNextStartedService();
		assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/download/app.apk", intent.getStringExtra("download_url"));
		assertTrue(activity.isFinishing());

		DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
		final File apk = new File(Environment.getExternalStorageDirectory(), "Download/app.apk");
		final long size = Long.parseLong(intent.getStringExtra("size"));
		// The download counts as done when the file's length equals the size extra carried by the
		// intent and the service has started an activity.
		waitFor("download", () -> apk.length() == size && shadowOf(service).getNextStartedActivity() != null);
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(777));
	}

	@Test
	public void aDownloadCutShortIsNotInstalled() throws Exception {
		// A one-connection local server on a free port, so the test controls exactly what the
		// download receives.
		final ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			try (Socket client = socket.accept()) {
				client.getInputStream().read(new byte[4096]);
				// A chunked body that announces one chunk of size a (hex for 10), sends ten bytes
				// and never sends the terminating zero chunk.
				client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\na\r\n0123456789\r\n".getBytes("UTF-8"));
			} catch (IOException e) {
			}
		}).start(); // the connection drops after the first ten bytes
		Intent intent = new Intent().putExtra("download_url", "http://127.0.0.1:" + socket.getLocalPort() + "/cut.apk");
		DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
		waitFor("the download to end", () -> shadowOf(service).isStoppedBySelf());
		assertNull(shadowOf(service).getNextStartedActivity());
		socket.close();
	}

	@Test
	public void failedCheckShowsTheFailureDialog() throws Exception {
		// A server that does not share the app key cannot open the request and answers -10.
		server.stop();
		// Cleared so that the base @After does not stop this already stopped server again if the
		// restart fails.
		server = null;
		startStandin("another-app-key");
		ExampleActivity activity = startExample();
		AlertDialog dialog = awaitDialog(activity);
		assertEquals("检查更新失败.", shadowOf(dialog).getMessage().toString());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
