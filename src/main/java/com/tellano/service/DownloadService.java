/*
 * Android service that downloads one file from the "download_url" extra into the external Download
 * folder while showing progress in a foreground notification. onStartCommand sets up the
 * notification and starts a worker thread that runs startDownload; the shared running flag keeps a
 * second start from launching another download. startDownload streams the file, pushing progress
 * through updateProgress at most once a second, then either opens the package installer at once or
 * posts a tap-to-install notification, depending on AUTO_INSTALL. Any exception on the worker
 * thread clears running and stops the service.
 */
package com.tellano.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.welrano.utils.PTDebug;
import com.tellano.utils.ResourcesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadService extends Service {
	protected static final int NOTIFICATION_ID = 777;
	/**
	 * Shared by every instance; when true the installer opens directly after the download instead
	 * of through a notification.
	 */
	protected static boolean AUTO_INSTALL = true;
	/**
	 * Set while a download is active; cleared on failure, on onDestroy, and after the
	 * notification-based finish.
	 */
	protected boolean running;
	/**
	 * Time of the last progress notification; starting at 0 lets the first updateProgress call
	 * always display.
	 */
	protected long lastUpdateTime;
	protected NotificationManager notificationManager;
	protected Notification notification;
	protected RemoteViews view;

	/**
	 * Scales to megabytes and truncates to two decimals: 1,572,864 bytes gives 1.5 times 100 =
	 * 150, cast to 150, divided back to "1.5"; 1,048,575 bytes gives 99.99 truncated to 99, so
	 * "0.99".
	 */
	protected String byte2mb(int bytes) {
		return "" + (int) ((bytes / 1024f / 1024f) * 100) / 100f;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		running = false;
		stopForeground(true);
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// A start request while a download runs only logs and returns, so one download runs at a
		// time.
		if (running) {
			PTDebug.log_operation("DownloadService is Running.");
			return super.onStartCommand(intent, flags, startId);
		}

		running = true;
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		String downloadUrl = intent.getStringExtra("download_url");

		notification = new Notification(ResourcesUtil.getDrawableId(this, "sevenga_icon_download"), "下载中...", System.currentTimeMillis());
		view = new RemoteViews(getPackageName(), ResourcesUtil.getLayoutId(this, "sevenga_download_statusbar"));
		// The notification title is the URL's last path segment, the same name later used for the
		// saved file.
		view.setTextViewText(ResourcesUtil.getId(this, "sevenga_download_text"), downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1));
		notification.contentView = view;

		startForeground(NOTIFICATION_ID, notification);

		// Network and file work run on a separate thread so onStartCommand can return at once.
		new Thread() {
			@Override
			public void run() {
				try {
					startDownload(intent.getStringExtra("download_url"));
				} catch (Exception e) {
					PTDebug.log_warning("Download throws Exception : ");
					PTDebug.log_warning(e);
					running = false;
					stopSelf();
				}
			}
		}.start();

		return super.onStartCommand(intent, flags, startId);
	}

	protected void startDownload(String downloadUrl) throws Exception {
		PTDebug.log_operation("DownloadService", "Download URL : " + downloadUrl);

		String downloadDir = Environment.getExternalStorageDirectory() + "/Download/";
		File dirFile = new File(downloadDir);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}

		// The target is Download/ plus the URL's last path segment; an existing file of that name
		// is deleted first.
		String downloadPath = downloadDir + downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
		File downloadFile = new File(downloadPath);
		if (downloadFile.exists()) downloadFile.delete();


		URL url = new URL(downloadUrl);
		URLConnection conn = url.openConnection();

		// URLConnection reports -1 here when the server gives no length, and that value is then
		// shown and used as the progress bar maximum.
		final int totalSize = conn.getContentLength();
		InputStream is = conn.getInputStream();
		OutputStream os;
		// If the output file cannot be opened, the already open input stream is closed before the
		// exception propagates.
		try { os = new FileOutputStream(downloadFile); } catch (Exception e) { is.close(); throw e; }
		byte [] buf = new byte[256 * 1024];

		int bytesRead, current = 0;
		try {
			while ((bytesRead = is.read(buf)) != -1) {
				os.write(buf, 0, bytesRead);
				current += bytesRead;
				updateProgress(current, totalSize);
			}
			// Meant to show 100%, but updateProgress still applies its one-second throttle, so
			// this call is dropped when the last update was under a second ago.
			updateProgress(totalSize, totalSize); // For 100% show.
		} catch (Exception e) {
			PTDebug.log_warning(e);
			throw e;
		} finally {
			try { os.close(); } catch (Exception ex) {}
			try { is.close(); } catch (Exception ex) {}
		}

		if (AUTO_INSTALL) {
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setDataAndType(Uri.fromFile(downloadFile), "application/vnd.android.package-archive");
			installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(installIntent);
			// stopSelf leads to onDestroy, which clears running and removes the foreground
			// notification.
			stopSelf();
		} else {
			PTDebug.log_operation("Download Success.");
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setDataAndType(Uri.fromFile(downloadFile), "application/vnd.android.package-archive");
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, installIntent, 0);
			notification = new Notification(ResourcesUtil.getDrawableId(this, "sevenga_icon_download"), "下载完成", System.currentTimeMillis());
			notification.contentView = view;
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.contentIntent = contentIntent;
			view.setTextViewText(ResourcesUtil.getId(this, "sevenga_download_progress_text"), "下载完成,请点击安装.");
			view.setProgressBar(ResourcesUtil.getId(this, "sevenga_download_progress"), 1, 1, false);
			// The foreground notification is removed first, then the completion notification is
			// posted under the same id as an ordinary one that cancels itself when tapped.
			stopForeground(true);
			notificationManager.notify(NOTIFICATION_ID, notification);
			running = false;
		}
	}

	/**
	 * Throttles notification updates to one per second; calls inside that window change nothing,
	 * including lastUpdateTime.
	 */
	protected void updateProgress(int current, int total) {
		long t = System.currentTimeMillis();
		if (t - lastUpdateTime >= 1000) {
			view.setTextViewText(ResourcesUtil.getId(this, "sevenga_download_progress_text"), byte2mb(current) + "MB / " + byte2mb(total) + "MB");
			view.setProgressBar(ResourcesUtil.getId(this, "sevenga_download_progress"), total, current, false);
			notificationManager.notify(NOTIFICATION_ID, notification);
			lastUpdateTime = t;
		}
	}
}
