/*
 * Persists the signed-in user's details and a few UI flags in one private SharedPreferences file,
 * which init opens and release drops. String values are written through PTEncryptUtil.encode and
 * read back through PTEncryptUtil.decode, while booleans and the login counter are stored as they
 * are. Each init first checks for a marker key. If the marker is missing, every string value
 * already in the file is rewritten in encoded form, so the getters can decode without knowing how
 * old the file is. Calls are valid only between init and release, because every method
 * dereferences sp.
 */
package com.tellano.engine.manager.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.welrano.utils.PTEncryptUtil;
import com.welrano.utils.PTMD5Util;
import com.tellano.engine.TellanoRunConfig;
import com.tellano.engine.manager.UserInfoCache;

/**
 * 基于SharedPreferences的用户信息缓存实现
 * 
 */
public final class SharedPreferencesUserInfoCache implements UserInfoCache {
	/**
	 * Set from the marker key's presence at the start of the last init, before any migration, so
	 * it stays false during the run in which the migration happens. Being static, it is shared by
	 * all instances and overwritten by each init.
	 */
	public static boolean isEncrypt;
	private static final int CONTEXT_MODE = Context.MODE_PRIVATE;
	/**
	 * Name of the preferences file itself, not a key inside it.
	 */
	private static final String SP_KEY = "SEVENGA_USERINFO";
	private static final String IS_SAVED_KEY = "SEVENGA_SAVED";
	private static final String LOGIN_FREQUENCY_KEY = "SEVENGA_LOGIN_FREQUENCY_KEY";
	private static final String USERNAME_KEY = "SEVENGA_USERNAME_";
	private static final String USERID_KEY = "SEVENGA_USER_ID";
	private static final String PASSWORD_KEY = "SEVENGA_PASSWORD_";
	private static final String DISPLAYNAME_KEY = "SEVENGA_DISPLAY_NAME";
	private static final String LOGIN_TOKEN_KEY = "SEVENGA_LOGIN_TOKEN";
	private static final String TOURIST_USERID_KEY = "SEVENGA_TOURIST_USERID_KEY";
	private static final String TOURIST_LOGIN_TOKEN_KEY = "SEVENGA_TOURIST_LOGIN_TOKEN_KEY";
	private static final String LAST_TIME_LOGIN_KEY = "LAST_TIME_LOGIN_KEY";
	private static final String USERTYPE_KEY = "SEVENGA_USERTYPE";
	private static final String LASTSTAGE = "LAST_STAGE";
	private static final String CLICKNONELOGIN = "CLICKNONELOGIN";
	private static final String FIRST_LOGIN = "FIRST_LOGIN";
	private static final String GET_GIFT = "GET_GIFT";
	private static final String SEVENGA_EMAIL = "SEVENGA_EMAIL";
	private static final String ISSUPORT_GOOGLE = "ISSUPORT_GOOGLE";
	/**
	 * Only the presence of this marker key matters: it means the stored strings are already
	 * encoded, and its boolean value is never read.
	 */
	private static final String ISENCRYPT = "ISENCRYPT";
	/**
	 * Null until init and again after release.
	 */
	private SharedPreferences sp;

	@Override
	public void init(TellanoRunConfig runConfig) {
		// The file must be open before the migration check, which reads and rewrites it.
		sp = runConfig.getContext().getSharedPreferences(SP_KEY, CONTEXT_MODE);
		checkIsEncrypted();
	}

	private void checkIsEncrypted() {
		// Only the marker's presence is checked, so a file is migrated once; later inits find the
		// marker and skip the whole block.
		isEncrypt = sp.contains(ISENCRYPT);
		if (!isEncrypt) {
			// A single editor collects all rewrites. The values are read from sp, which still
			// holds the old unencoded values until commit, so each value is encoded exactly once.
			final Editor edit = sp.edit();

			// A key that is absent stays absent rather than being created with an encoded empty
			// value; the same pattern applies to every key below.
			if (sp.contains(USERNAME_KEY)) {
				edit.putString(USERNAME_KEY, PTEncryptUtil.encode(sp.getString(USERNAME_KEY, "")));
			}

			// The password is also skipped when it is empty. A non-empty one is replaced by the
			// encoded MD5 digest of the old value, so after migration getPassword returns that
			// digest, whereas savePassword stores the given text itself.
			if (sp.contains(PASSWORD_KEY) && !TextUtils.isEmpty(sp.getString(PASSWORD_KEY, ""))) {
				edit.putString(PASSWORD_KEY, 
						PTEncryptUtil.encode(PTMD5Util.md5(sp.getString(PASSWORD_KEY, ""))));
			}
			if (sp.contains(USERID_KEY)) {
				edit.putString(USERID_KEY, 
						PTEncryptUtil.encode(sp.getString(USERID_KEY, "")));
			}
			if (sp.contains(DISPLAYNAME_KEY)) {
				edit.putString(DISPLAYNAME_KEY, 
						PTEncryptUtil.encode(sp.getString(DISPLAYNAME_KEY, "")));
			}
			if (sp.contains(LOGIN_TOKEN_KEY)) {
				edit.putString(LOGIN_TOKEN_KEY, 
						PTEncryptUtil.encode(sp.getString(LOGIN_TOKEN_KEY, "")));
			}
			if (sp.contains(TOURIST_USERID_KEY)) {
				edit.putString(TOURIST_USERID_KEY, 
						PTEncryptUtil.encode(sp.getString(TOURIST_USERID_KEY, "")));
			}
			if (sp.contains(TOURIST_LOGIN_TOKEN_KEY)) {
				edit.putString(TOURIST_LOGIN_TOKEN_KEY, 
						PTEncryptUtil.encode(sp.getString(TOURIST_LOGIN_TOKEN_KEY, "")));
			}
			if (sp.contains(LAST_TIME_LOGIN_KEY)) {
				edit.putString(LAST_TIME_LOGIN_KEY, 
						PTEncryptUtil.encode(sp.getString(LAST_TIME_LOGIN_KEY, "")));
			}
			if (sp.contains(USERTYPE_KEY)) {
				edit.putString(USERTYPE_KEY, 
						PTEncryptUtil.encode(sp.getString(USERTYPE_KEY, "")));
			}
			if (sp.contains(LASTSTAGE)) {
				edit.putString(LASTSTAGE, 
						PTEncryptUtil.encode(sp.getString(LASTSTAGE, "")));
			}
			if (sp.contains(SEVENGA_EMAIL)) {
				edit.putString(SEVENGA_EMAIL, 
						PTEncryptUtil.encode(sp.getString(SEVENGA_EMAIL, "")));
			}
			// The marker goes into the same commit as the rewritten values, so they are written
			// together; commit writes synchronously.
			edit.putBoolean(ISENCRYPT, true);
			edit.commit();
		}
	}

	@Override
	public void release() {
		// After this, every accessor throws NullPointerException until init is called again.
		sp = null;
	}

	@Override
	public boolean checkSaved() {
		// This defaults to true when the key is absent, and updateSaved compares against the same
		// default.
		return sp.getBoolean(IS_SAVED_KEY, true);
	}

	@Override
	public void updateSaved(final boolean saved) {
		// Writes only when the value changes. On a fresh file updateSaved(true) writes nothing and
		// the key stays absent, which checkSaved still reads as true.
		if (saved != sp.getBoolean(IS_SAVED_KEY, true)) {
			final Editor edit = sp.edit();
			edit.putBoolean(IS_SAVED_KEY, saved);
			edit.commit();
		}
	}

	@Override
	public Boolean getMark() {
		// An absent flag reads as false here, as it does for the click and gift flags below.
		return sp.getBoolean(FIRST_LOGIN, false);
	}

	@Override
	public void saveMark(Boolean isfirst) {
		final Editor edit = sp.edit();
		edit.putBoolean(FIRST_LOGIN, isfirst);
		edit.commit();
	}
	
	@Override
	public Boolean getClickNoneLogin() {
		return sp.getBoolean(CLICKNONELOGIN, false);
	}

	@Override
	public void saveClickNoneLogin(Boolean flag) {
		final Editor edit = sp.edit();
		edit.putBoolean(CLICKNONELOGIN, flag);
		edit.commit();
	}
	
	@Override
	public Boolean getClickGetGift() {
		return sp.getBoolean(GET_GIFT, false);
	}

	@Override
	public void saveClickGetGift(Boolean flag) {
		final Editor edit = sp.edit();
		edit.putBoolean(GET_GIFT, flag);
		edit.commit();
	}
	
	@Override
	public Boolean getIsSuportGoogle() {
		// Unlike the other flags, this one reads as true until something saves false.
		return sp.getBoolean(ISSUPORT_GOOGLE, true);
	}

	@Override
	public void saveIsSuportGoogle(Boolean flag) {
		final Editor edit = sp.edit();
		edit.putBoolean(ISSUPORT_GOOGLE, flag);
		edit.commit();
	}

	@Override
	public int getLoginFrequency() {
		return sp.getInt(LOGIN_FREQUENCY_KEY, 0);
	}

	@Override
	public void saveLoginFrequency() {
		// Read, increment, write: an absent counter reads as 0, so the first call stores 1 and the
		// second stores 2.
		int oldValue = sp.getInt(LOGIN_FREQUENCY_KEY, 0);
		final Editor edit = sp.edit();
		edit.putInt(LOGIN_FREQUENCY_KEY, oldValue + 1);
		edit.commit();
	}

	@Override
	public void savePassword(String password) {
		final Editor edit = sp.edit();
		// Stores the given text encoded as it is, with no MD5 step, unlike the migration path for
		// an existing password.
		edit.putString(PASSWORD_KEY, PTEncryptUtil.encode(password));
		edit.commit();
	}

	@Override
	public String getPassword() {
		// An absent key is passed to decode as an empty string; every string getter below behaves
		// the same way.
		String password = sp.getString(PASSWORD_KEY, "");
		return PTEncryptUtil.decode(password);
	}

	@Override
	public void saveLoginInfo(String userId, String displayName, String loginToken) {
		// All three values go into one commit, so they are written together rather than one by
		// one.
		final Editor edit = sp.edit();
		edit.putString(USERID_KEY, PTEncryptUtil.encode(userId));
		edit.putString(DISPLAYNAME_KEY, PTEncryptUtil.encode(displayName));
		edit.putString(LOGIN_TOKEN_KEY, PTEncryptUtil.encode(loginToken));
		edit.commit();
	}
	
	@Override
	public void saveTouristUpgade(String touristId, String touristLoginToken) {
		final Editor edit = sp.edit();
		// The tourist id and token have their own keys, separate from the ones saveLoginInfo
		// writes.
		edit.putString(TOURIST_USERID_KEY, PTEncryptUtil.encode(touristId));
		edit.putString(TOURIST_LOGIN_TOKEN_KEY, PTEncryptUtil.encode(touristLoginToken));
		edit.commit();
	}
	
	@Override
	public void saveLastTimeLogin(String lastTimeLogin) {
		final Editor edit = sp.edit();
		edit.putString(LAST_TIME_LOGIN_KEY, PTEncryptUtil.encode(lastTimeLogin));
		edit.commit();
	}
	
	@Override
	public void saveUsertype(String usertype) {
		final Editor edit = sp.edit();
		edit.putString(USERTYPE_KEY, PTEncryptUtil.encode(usertype));
		edit.commit();
	}
	
	@Override
	public void saveUsername(String username) {
		final Editor edit = sp.edit();
		edit.putString(USERNAME_KEY, PTEncryptUtil.encode(username));
		edit.commit();
	}
	
	@Override
	public void saveEmail(String email) {
		final Editor edit = sp.edit();
		edit.putString(SEVENGA_EMAIL, PTEncryptUtil.encode(email));
		edit.commit();
	}
	
	@Override
	public String getUsername() {
		String username = sp.getString(USERNAME_KEY, "");
		return PTEncryptUtil.decode(username);
	}

	@Override
	public String getUserId() {
		String userId = sp.getString(USERID_KEY, "");
		return PTEncryptUtil.decode(userId);
	}

	@Override
	public String getDisplayName() {
		String displayName = sp.getString(DISPLAYNAME_KEY, "");
		return PTEncryptUtil.decode(displayName);
	}

	@Override
	public String getLoginToken() {
		String loginToken = sp.getString(LOGIN_TOKEN_KEY, "");
		return PTEncryptUtil.decode(loginToken);
	}
	
	@Override
	public String getTouristUserId() {
		String touristUserId = sp.getString(TOURIST_USERID_KEY, "");
		return PTEncryptUtil.decode(touristUserId);
	}
	
	@Override
	public String getTouristLoginToken() {
		String touristLoginToken = sp.getString(TOURIST_LOGIN_TOKEN_KEY, "");
		return PTEncryptUtil.decode(touristLoginToken);
	}
	
	@Override
	public String getLastTimeLogin() {
		String lastTimeLogin = sp.getString(LAST_TIME_LOGIN_KEY, "");
		return PTEncryptUtil.decode(lastTimeLogin);
	}
	
	@Override
	public String getUsertype() {
		String usertype = sp.getString(USERTYPE_KEY, "");
		return PTEncryptUtil.decode(usertype);
	}
	
	@Override
	public void saveLastStage(String laststage) {
		final Editor edit = sp.edit();
		// The stage text, such as the value the user manager saves before switching users, passes
		// through encode like every other string.
		edit.putString(LASTSTAGE, PTEncryptUtil.encode(laststage));
		edit.commit();
	}
	
	@Override
	public String getLastStage() {
		String lastStage = sp.getString(LASTSTAGE, "");
		return PTEncryptUtil.decode(lastStage);
	}
	
	@Override
	public String getEmail() {
		String email = sp.getString(SEVENGA_EMAIL, "");
		return PTEncryptUtil.decode(email);
	}
}
