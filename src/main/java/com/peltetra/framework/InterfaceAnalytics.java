/*
 * Declares an analytics plug-in's session, error and event calls; event parameters go as string
 * pairs.
 */
package com.peltetra.framework;

import java.util.Hashtable;

/**
 * An analytics plug-in; the game reports its events through logEvent.
 */
public interface InterfaceAnalytics {

	void startSession();

	void stopSession();

	void setSessionContinueMillis(int millis);

	void setCaptureUncaughtException(boolean enabled);

	void logError(String errorId, String message);

	void logEvent(String eventId);

	void logEvent(String eventId, Hashtable<String, String> paramMap);

	/**
	 * A timed event is measured from this call to logTimedEventEnd with the same id.
	 */
	void logTimedEventBegin(String eventId);

	void logTimedEventEnd(String eventId);

	void setDebugMode(boolean debug);

	String getPluginId();

	String getPluginVersion();

	String getSDKVersion();
}
