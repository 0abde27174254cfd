package com.tellano.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welrano.utils.PTDebug;

/**
 * Runs beside the game in debug builds only (TellanoController starts it when Constants.DEBUG):
 * it logs that the SDK talks to the configured debug server and stays until the game stops it.
 */
public class SevengaService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only ever started, never bound; returning null refuses any bind.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PTDebug.log_warning("SevengaService", "Tellano SDK debug mode: requests go to the configured base_url_com.");
		// If the system kills the process, the service is not recreated until it is started again.
		return START_NOT_STICKY;
	}
}
