/*
 * Declares the share contract: callers check or list enabled share channels and call requestShare
 * with an Activity, a channel name, a ShareRequest and a ShareHandler. ShareRequest gathers text,
 * links, an optional Bitmap, a mode and free-form extra parameters through chained setters that
 * each return the same instance. Implementations read those values back through the getters.
 */
package com.tellano.manager;

import android.app.Activity;
import android.graphics.Bitmap;

import com.welrano.utils.PTNotProguard;
import com.tellano.event.handler.ShareHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享管理器接口<br>
 * 提供给外部调用的请求分享方式和分享信息、查询已开启的分享平台等
 * 
 *
 */
public interface ShareManager extends PTNotProguard {
	/**
	 * 某个分享平台是否已被开启
	 * 
	 * @param shareChannel	确定的模块名
	 * @return	该平台是否可分享
	 */
	public boolean isPlatformEnabled(String shareChannel);
	
	/**
	 * 请求一次分享的调用
	 * 
	 * @param activity	分享所在的Activity
	 * @param shareChannel	分享平台的模块名
	 * @param request	分享的参数
	 * @param handler	分享结果的回调
	 */
	public void requestShare(Activity activity, String shareChannel, ShareRequest request, ShareHandler handler);
	
	public class ShareRequest implements PTNotProguard{
		/**
		 * Values for shareMode; NORMAL is the default.
		 */
		public static final int NORMAL = 0;
        public static final int INVITE_FRIEND = 1;

        private String caption;
		private String message;
		private String description;
		private String targetLink;
		private String pictureLink;
		private String data;
		private String appName;
		/**
		 * Held by reference, so the Bitmap stays reachable for as long as this request does,
		 * including while the request sits in Holder.
		 */
		private Bitmap pictureSource;
		private int shareMode = NORMAL;
		
        /**
         * Always created empty, so getExtraParam never dereferences null; entries are added one
         * key at a time through setExtraParams.
         */
        private Map<String, String> extraParams = new HashMap<String, String>();

		public String getAppName() {
			return appName;
		}

		public String getCaption() {
			return caption;
		}

		public String getData() {
			return data;
		}

		public String getDescription() {
			return description;
		}

		/**
		 * Returns null for a key that was never set.
		 */
		public String getExtraParam(String key){
        	return extraParams.get(key);
        }
		
		public String getMessage() {
			return message;
		}

		public String getPictureLink() {
			return pictureLink;
		}

		public Bitmap getPictureSource() {
			return pictureSource;
		}

		public int getShareMode() {
			return shareMode;
		}

		public String getTargetLink() {
			return targetLink;
		}

		public ShareRequest setAppName(String appName) {
			this.appName = appName;
			return this;
		}
		
		public ShareRequest setCaption(String caption) {
			this.caption = caption;
			return this;
		}

		public ShareRequest setData(String data) {
			this.data = data;
			return this;
		}

		public ShareRequest setDescription(String description) {
			this.description = description;
			return this;
		}

		/**
		 * Puts a single pair; setting an existing key again overwrites it, e.g.
		 * setExtraParams("k","a").setExtraParams("k","b") leaves "b".
		 */
		public ShareRequest setExtraParams(String key, String value){
        	extraParams.put(key, value);
			return this;
        }
		
		public ShareRequest setMessage(String message) {
			this.message = message;
			return this;
		}

		public ShareRequest setPictureLink(String pictureLink) {
			this.pictureLink = pictureLink;
			return this;
		}

		public ShareRequest setPictureSource(Bitmap pictureSource) {
			this.pictureSource = pictureSource;
			return this;
		}

		public ShareRequest setShareMode(int shareMode) {
			this.shareMode = shareMode;
			return this;
		}

		public ShareRequest setTargetLink(String targetLink) {
			this.targetLink = targetLink;
			return this;
		}

		public static class Holder {
            /**
             * Process-wide static slot for one ShareRequest, null until assigned; each assignment
             * replaces the previous request.
             */
            public static ShareRequest sRequest;
        }
	}
	/**
	 * 获取已启用的平台列表
	 */
	public List<String> getEnabledPlatformNames();
}
