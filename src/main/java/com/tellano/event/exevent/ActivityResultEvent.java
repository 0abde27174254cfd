/*
 * Wraps the three onActivityResult arguments unchanged and in the same order, so handlers can pick
 * results by request code; data may be null, as Android allows.
 */
package com.tellano.event.exevent;

import android.content.Intent;

import com.tellano.event.Event;

/**
 * Carries the game Activity's onActivityResult to handlers (third-platform sign-in SDKs).
 */
public class ActivityResultEvent implements Event {

	private int requestCode;

	private int resultCode;

	private Intent data;

	public ActivityResultEvent(int requestCode, int resultCode, Intent data) {
		this.requestCode = requestCode;
		this.resultCode = resultCode;
		this.data = data;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public int getResultCode() {
		return resultCode;
	}

	public Intent getData() {
		return data;
	}
}
