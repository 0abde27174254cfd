/*
 * Builds a TellanoRunConfig from the asset tellano_config.xml in a single pull-parser pass. Each
 * start tag is routed by name: thirdplatform opens a new ThirdPlatformConfig that collects the
 * following param elements until its end tag; extra goes to the extra map; any other tag except
 * the root is handed to set. The getters return the parsed fields, and the map and list are
 * returned as the live collections. Any failure while opening or parsing becomes a
 * RuntimeException, so a missing or malformed file stops start-up.
 */
package com.tellano.engine;

import android.content.Context;
import android.util.Xml;

import com.welrano.utils.PTNotProguard;
import com.tellano.engine.thirdplatform.ThirdPlatformConfig;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * The game's run configuration, read from the plain XML file assets/tellano_config.xml:
 * 
 * <pre>
 * &lt;tellano&gt;
 *     &lt;app_id&gt;..&lt;/app_id&gt; &lt;app_key&gt;..&lt;/app_key&gt; &lt;channel_id&gt;..&lt;/channel_id&gt;
 *     &lt;debug&gt;true&lt;/debug&gt; &lt;switchuser/&gt; &lt;register/&gt; &lt;foreign/&gt; &lt;check_version/&gt;
 *     &lt;screen_orientation&gt;1&lt;/screen_orientation&gt; &lt;locale&gt;zh_CN&lt;/locale&gt;
 *     &lt;base_url_com&gt;host:port&lt;/base_url_com&gt; &lt;base_url_com_backup/&gt;
 *     &lt;extra name="billingModule"&gt;Tellano&lt;/extra&gt;
 *     &lt;thirdplatform name="X"&gt;&lt;param name="k"&gt;v&lt;/param&gt;&lt;/thirdplatform&gt;
 * &lt;/tellano&gt;
 * </pre>
 */
public class TellanoRunConfig implements PTNotProguard {

	public static final String CONFIG_FILE = "tellano_config.xml";

	private Context context;
	private String appId;
	private String appKey;
	private String channelId;
	private boolean debug;
	private boolean switchuser;
	private boolean register;
	private boolean foreign;
	private boolean checkVersion;
	private int screenOrientation;
	/**
	 * Null when the locale element is absent or empty.
	 */
	private Locale locale;
	private String base_url_com;
	private String base_url_com_backup;
	private Map<String, String> extraAttributeMap = new HashMap<String, String>();
	private List<ThirdPlatformConfig> thirdPlatformList = new ArrayList<ThirdPlatformConfig>();

	public static TellanoRunConfig initFromXML(Context context) {
		TellanoRunConfig config = new TellanoRunConfig();
		config.context = context;
		InputStream in = null;
		try {
			in = context.getAssets().open(CONFIG_FILE);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			ThirdPlatformConfig platform = null;
			// Starts with next(), so the START_DOCUMENT event is skipped.
			for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				// Clearing the current platform at its end tag makes a later param outside any
				// thirdplatform fall through to set, which ignores the "param" tag; its text is
				// still consumed.
				if (type == XmlPullParser.END_TAG && "thirdplatform".equals(parser.getName())) {
					platform = null;
				}
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				String tag = parser.getName();
				// Read for every start tag and null when absent, so an extra element without a
				// name is stored under a null key, which HashMap allows.
				String name = parser.getAttributeValue(null, "name");
				if ("thirdplatform".equals(tag)) {
					platform = new ThirdPlatformConfig(name);
					config.thirdPlatformList.add(platform);
				} else if ("param".equals(tag) && platform != null) {
					// nextText needs the element to hold only text; an element with child elements
					// throws, and that exception ends up as the RuntimeException below.
					platform.getParamMap().put(name, parser.nextText().trim());
				} else if ("extra".equals(tag)) {
					config.extraAttributeMap.put(name, parser.nextText().trim());
				} else if (!"tellano".equals(tag)) {
					// Empty elements such as <switchuser/> yield "", which parseBoolean turns into
					// false, so a flag is on only with the text true.
					config.set(tag, parser.nextText().trim());
				}
			}
		} catch (Exception e) {
			// The asset being absent, an XML error and a bad number from set all end here.
			throw new RuntimeException("Cannot read " + CONFIG_FILE, e);
		} finally {
			try {
				// A failure while closing is ignored, so it cannot hide the config or the earlier
				// exception.
				if (in != null) in.close();
			} catch (Exception e) {
			}
		}
		return config;
	}

	/**
	 * Unknown tags are ignored and a repeated tag keeps its last value. Booleans are true only for
	 * "true" in any case, so "yes" or "1" give false. screen_orientation "" gives 0, while "abc"
	 * throws NumberFormatException inside initFromXML's try.
	 */
	private void set(String tag, String value) {
		if ("app_id".equals(tag)) appId = value;
		else if ("app_key".equals(tag)) appKey = value;
		else if ("channel_id".equals(tag)) channelId = value;
		else if ("debug".equals(tag)) debug = Boolean.parseBoolean(value);
		else if ("switchuser".equals(tag)) switchuser = Boolean.parseBoolean(value);
		else if ("register".equals(tag)) register = Boolean.parseBoolean(value);
		else if ("foreign".equals(tag)) foreign = Boolean.parseBoolean(value);
		else if ("check_version".equals(tag)) checkVersion = Boolean.parseBoolean(value);
		else if ("screen_orientation".equals(tag)) screenOrientation = value.length() == 0 ? 0 : Integer.parseInt(value);
		else if ("locale".equals(tag)) locale = value.length() == 0 ? null : parseLocale(value);
		else if ("base_url_com".equals(tag)) base_url_com = value;
		else if ("base_url_com_backup".equals(tag)) base_url_com_backup = value;
	}

	private static Locale parseLocale(String value) {
		// Only the first two parts are used: "zh_CN" gives Locale("zh","CN"), "en" gives
		// Locale("en"), and "zh-Hant-TW" gives Locale("zh","Hant").
		String[] parts = value.split("[_-]");
		return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
	}

	public Context getContext() {
		return context;
	}

	public boolean isDebug() {
		return debug;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getChannelId() {
		return channelId;
	}

	public boolean isSwitchuser() {
		return switchuser;
	}

	public boolean isRegister() {
		return register;
	}

	public boolean isForeign() {
		return foreign;
	}

	public int getScreenOrientation() {
		return screenOrientation;
	}

	public Map<String, String> getExtraAttributeMap() {
		return extraAttributeMap;
	}

	/**
	 * Null when no extra element had this name.
	 */
	public String getExtraAttribute(String key) {
		return extraAttributeMap.get(key);
	}

	public Locale getLocale() {
		return locale;
	}

	public boolean enableCheckVersion() {
		return checkVersion;
	}

	public String getBase_url_com() {
		return base_url_com;
	}

	public String getBase_url_com_backup() {
		return base_url_com_backup;
	}

	/**
	 * Entries appear in file order, and the list is the one the parser filled.
	 */
	public List<ThirdPlatformConfig> getThirdPlatformList() {
		return thirdPlatformList;
	}
}
