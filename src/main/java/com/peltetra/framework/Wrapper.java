package com.peltetra.framework;

import android.content.Context;
import android.util.Xml;

import java.io.InputStream;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;

/**
 * The channel package's configuration, read by PluginWrapper.init from assets/rsdk_config.xml:
 * <pre>
 * &lt;rsdk&gt;
 *   &lt;channel_id&gt;...&lt;/channel_id&gt;
 *   &lt;login_server&gt;url&lt;/login_server&gt;  &lt;login_server_id&gt;...&lt;/login_server_id&gt;
 *   &lt;developer_info&gt;&lt;param name="private_key"&gt;...&lt;/param&gt;...&lt;/developer_info&gt;
 *   &lt;plugin class="UserWxzfbmerge" id="..." name="wxzfbmerge"/&gt;
 *   &lt;sdk name="tellano"&gt;&lt;param name="r_order_url"&gt;url&lt;/param&gt;...&lt;/sdk&gt;
 * &lt;/rsdk&gt;
 * </pre>
 * developer_info is the game's key/value table; each sdk element holds the parameters of one SDK
 * server (r_order_url, r_nofify_url, r_sub_app_id); each plugin element names a plug-in class's id
 * and SDK server name.
 */
public class Wrapper {

	public static final String CONFIG_FILE = "rsdk_config.xml";

	private static Hashtable<String, String> sDeveloperInfo = new Hashtable<String, String>();
	private static Hashtable<String, String> sValues = new Hashtable<String, String>();
	private static Hashtable<String, Hashtable<String, String>> sSdkParams = new Hashtable<String, Hashtable<String, String>>();
	private static Hashtable<String, String[]> sPlugins = new Hashtable<String, String[]>();

	/**
	 * The new tables are filled in locals and swapped into the statics only after the whole file
	 * has parsed. If parsing or reading throws, the tables from the previous load stay in place,
	 * and readers never see a half-filled table.
	 */
	static void loadConfig(Context context) throws Exception {
		Hashtable<String, String> developerInfo = new Hashtable<String, String>();
		Hashtable<String, String> values = new Hashtable<String, String>();
		Hashtable<String, Hashtable<String, String>> sdkParams = new Hashtable<String, Hashtable<String, String>>();
		Hashtable<String, String[]> plugins = new Hashtable<String, String[]>();
		InputStream in = context.getAssets().open(CONFIG_FILE);
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			Hashtable<String, String> group = null;
			// The loop starts from getEventType rather than next(), so the first event is
			// START_DOCUMENT, which the START_TAG check then skips.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// Closing developer_info or sdk ends the group. A param outside either group falls
				// to the last branch and is stored as a top-level value under the key "param".
				if (event == XmlPullParser.END_TAG && (parser.getName().equals("developer_info") || parser.getName().equals("sdk"))) {
					group = null;
				}
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				String tag = parser.getName();
				if (tag.equals("developer_info")) {
					group = developerInfo;
				} else if (tag.equals("sdk")) {
					group = new Hashtable<String, String>();
					// A second sdk element with the same name replaces the earlier group. An sdk
					// element without a name attribute makes Hashtable.put throw
					// NullPointerException, which aborts the whole load.
					sdkParams.put(parser.getAttributeValue(null, "name"), group);
				} else if (tag.equals("plugin")) {
					// The array is {id, name}, and an absent attribute gives a null entry. A
					// plugin element without a class attribute throws, as for sdk.
					plugins.put(parser.getAttributeValue(null, "class"), new String[] {
							parser.getAttributeValue(null, "id"), parser.getAttributeValue(null, "name") });
				} else if (tag.equals("param") && group != null) {
					String name = parser.getAttributeValue(null, "name");
					// nextText leaves the parser on the param's END_TAG. That END_TAG is not
					// developer_info or sdk, so the group carries on.
					group.put(name, parser.nextText().trim());
				} else if (!tag.equals("rsdk")) {
					// Any other element, such as channel_id or login_server_id, becomes a
					// top-level value keyed by its tag. A repeated tag overwrites the earlier one.
					values.put(tag, parser.nextText().trim());
				}
			}
		} finally {
			in.close();
		}
		sDeveloperInfo = developerInfo;
		sValues = values;
		sSdkParams = sdkParams;
		sPlugins = plugins;
	}

	/** The game's key/value table (private_key, privateKey, many_regions, reyun_key, ...). */
	public static Hashtable<String, String> getDeveloperInfo() {
		return sDeveloperInfo;
	}

	/** "999999" turns the private-key check off. */
	public static String getChannelId() {
		return value("channel_id");
	}

	public static String getChannelParm_r_sub_app_id(String sdkServerName) {
		return sdkParam(sdkServerName, "r_sub_app_id");
	}

	public static String getSDKParm_r_order_url(String sdkServerName) {
		return sdkParam(sdkServerName, "r_order_url");
	}

	public static String getSDKParm_r_nofify_url(String sdkServerName) {
		return sdkParam(sdkServerName, "r_nofify_url");
	}

	/** A top-level value of the config, "" when missing. */
	static String value(String key) {
		String value = sValues.get(key);
		// The value is "" rather than null, so callers can compare it without a null check.
		return value == null ? "" : value;
	}

	/** {id, SDK server name} of a plug-in class (simple name), or null. */
	static String[] plugin(String className) {
		return sPlugins.get(className);
	}

	private static String sdkParam(String sdkServerName, String key) {
		// Hashtable.get(null) throws, so a null server name is answered with "" here.
		Hashtable<String, String> params = sdkServerName == null ? null : sSdkParams.get(sdkServerName);
		String value = params == null ? null : params.get(key);
		return value == null ? "" : value;
	}
}
