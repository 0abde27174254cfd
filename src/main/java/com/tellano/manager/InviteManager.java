/*
 * Declares the invite contract: callers check or list enabled invite channels, then pass an
 * InviteRequest and an InviteHandler to requestInvite for one channel. InviteRequest is a mutable
 * holder of caption, message, link, mode and extra parameters, which an implementation reads back
 * through its getters.
 */
package com.tellano.manager;

import android.app.Activity;

import com.welrano.utils.PTNotProguard;
import com.tellano.event.handler.InviteHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邀请好友管理器接口
 * 
 *
 */
public interface InviteManager extends PTNotProguard {

	/**
	 * 是否包含了该邀请平台
	 * 
	 * @param inviteChannel	邀请方式
	 */
	public boolean isPlatformEnabled(String inviteChannel);
	
	/**
	 * 请求一次邀请好友的调用
	 * 
	 * @param activity	邀请好友所在的Activity
	 * @param inviteChannel	邀请方式
	 * @param request	邀请的参数
	 * @param handler	邀请结果的回调
	 */
	public void requestInvite(Activity activity, String inviteChannel, InviteRequest request, InviteHandler handler);
	/**
	 * 获取已启用的平台列表
	 */
	public List<String> getEnabledPlatformNames();
	
	public class InviteRequest implements PTNotProguard{
		/**
		 * Values for shareMode; NORMAL is the value every new request starts with.
		 */
		public static final int NORMAL = 0;
        public static final int INVITE_FRIEND = 1;

        private String caption;
		private String message;
		private String targetLink;	
		
		private int shareMode = NORMAL;
		
        /**
         * Starts as an empty map, so getExtraParams returns non-null unless setExtraParams was
         * given null; the getter hands out the live map, so callers can add entries to it
         * directly.
         */
        private Map<String, String> extraParams = new HashMap<String, String>();
        
        public String getCaption() {
			return caption;
		}

		public Map<String, String> getExtraParams() {
			return extraParams;
		}

		public String getMessage() {
			return message;
		}

		public int getShareMode() {
			return shareMode;
		}

		public String getTargetLink() {
			return targetLink;
		}



		public void setCaption(String caption) {
			this.caption = caption;
		}

		public void setExtraParams(Map<String, String> extraParams) {
			this.extraParams = extraParams;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public void setShareMode(int shareMode) {
			this.shareMode = shareMode;
		}

		public void setTargetLink(String targetLink) {
			this.targetLink = targetLink;
		}

		public static class Holder {
            /**
             * A single process-wide slot for one InviteRequest; it is null until some caller
             * assigns it, and each later assignment replaces the earlier request.
             */
            public static InviteRequest sRequest;
        }
	}
}
