/*
 * Reads assets/cyroza_config.xml with an XmlPullParser into one config object. Each element under
 * the root other than tracker, thirdplatform and param is read as text and handed to set, which
 * keeps known keys and drops the rest. A tracker or thirdplatform element opens a group whose
 * param children fill a map; the group's end tag turns it into one config entry. A sub_app_id
 * element writes the static SUBAPPID, so parsing also changes global state.
 */
package com.cyroza.engine;

import android.content.Context;
import android.util.Xml;

import com.cyroza.engine.thirdplatform.ThirdPlatformConfig;
import com.cyroza.engine.track.TrackerConfig;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Run config of the Cyroza engine, read from assets/cyroza_config.xml:
 * <pre>
 * &lt;cyroza&gt;
 *   &lt;debug&gt;true&lt;/debug&gt;
 *   &lt;app_key&gt;...&lt;/app_key&gt;  &lt;bi_secret&gt;...&lt;/bi_secret&gt;
 *   &lt;biagent&gt;host:port&lt;/biagent&gt;  &lt;biagent_backup&gt;host:port&lt;/biagent_backup&gt;
 *   &lt;tracker name="X"&gt;&lt;param name="k"&gt;v&lt;/param&gt;&lt;/tracker&gt;
 *   &lt;thirdplatform name="Y"/&gt;
 * &lt;/cyroza&gt;
 * </pre>
 * BI hosts are host[:port] without a scheme.
 */
public class PTRunConfig {

	public static final String CONFIG_FILE = "cyroza_config.xml";

	/** Sub-app (channel) id sent with every BI event; the game's login event may replace it. */
	public static String SUBAPPID = "";

	private boolean debug;
	private String appKey;
	private String biSecret;
	private String biagent;
	private String biagent_backup;
	/**
	 * Both lists start empty, so a config without tracker or thirdplatform elements yields empty
	 * lists, not null.
	 */
	private List<TrackerConfig> trackerList = new ArrayList<TrackerConfig>();
	private List<ThirdPlatformConfig> thirdPlatformList = new ArrayList<ThirdPlatformConfig>();

	public static PTRunConfig initFromXML(Context context) throws Exception {
		PTRunConfig config = new PTRunConfig();
		// AssetManager.open throws when the file is absent, and PTPlatform.init reports that as
		// WRONG_CONFIG.
		InputStream in = context.getAssets().open(CONFIG_FILE);
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			String group = null;
			String groupName = null;
			Map<String, String> groupParams = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if (tag.equals("tracker") || tag.equals("thirdplatform")) {
						group = tag;
						// getAttributeValue gives null when the name attribute is absent, so an
						// entry's name may be null.
						groupName = parser.getAttributeValue(null, "name");
						groupParams = new HashMap<String, String>();
					} else if (tag.equals("param") && groupParams != null) {
						String key = parser.getAttributeValue(null, "name");
						// nextText reads up to this element's end tag, so the END_TAG branch never
						// sees a param; a later param with the same name replaces the earlier
						// value.
						groupParams.put(key, parser.nextText().trim());
					} else if (!tag.equals("cyroza")) {
						// Example: <debug> true </debug> gives set("debug", "true"); a param
						// outside any group also lands here and set ignores it.
						config.set(tag, parser.nextText().trim());
					}
				} else if (event == XmlPullParser.END_TAG && parser.getName().equals(group)) {
					if (group.equals("tracker")) {
						config.trackerList.add(new TrackerConfig(groupName, groupParams));
					} else {
						config.thirdPlatformList.add(new ThirdPlatformConfig(groupName, groupParams));
					}
					group = null;
					groupParams = null;
				}
			}
		} finally {
			in.close();
		}
		// Checked only after the stream is closed; bi_secret and biagent_backup may stay null.
		if (config.appKey == null || config.biagent == null) {
			throw new IllegalArgumentException(CONFIG_FILE + " needs app_key and biagent");
		}
		return config;
	}

	private void set(String key, String value) {
		if (key.equals("debug")) {
			// Boolean.parseBoolean gives true only for "true" in any case, so "1" or "yes" turns
			// debug off.
			debug = Boolean.parseBoolean(value);
		} else if (key.equals("app_key")) {
			appKey = value;
		} else if (key.equals("bi_secret")) {
			biSecret = value;
		} else if (key.equals("biagent")) {
			biagent = value;
		} else if (key.equals("biagent_backup")) {
			biagent_backup = value;
		} else if (key.equals("sub_app_id")) {
			SUBAPPID = value;
		}
	}

	public boolean isDebug() {
		return debug;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getBiSecret() {
		return biSecret;
	}

	public String getBiagent() {
		return biagent;
	}

	public String getBiagent_backup() {
		return biagent_backup;
	}

	public List<TrackerConfig> getTrackerList() {
		return trackerList;
	}

	public List<ThirdPlatformConfig> getThirdPlatformList() {
		return thirdPlatformList;
	}
}
