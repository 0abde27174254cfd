/*
 * Shows the login screen for an account stored on the device and logs in with the password stored
 * for it. On resume, the name field is filled from the most recently used stored account. A popup
 * list built from all stored names lets the user pick another account or delete one. Pressing
 * login sends a LoginRequest with the stored password; on success the controller is notified, the
 * DB row is updated on the main thread, and the stage either opens the gift stage or reports
 * success and exits. currentUsername is the stored key shared by the field, the popup and the
 * request, while the field itself shows a display name.
 */
package com.tellano.ui.origin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welrano.utils.PTDebug;
import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.thirdplatform.ThirdPlatform;
import com.tellano.network.LoginRequest;
import com.tellano.utils.DBHelper;
import com.tellano.utils.ResourcesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TouristLoginStage extends Stage {

	/**
	 * Shows the display name of the selected account, not its stored key, so typed text never
	 * reaches the login request.
	 */
	private EditText mUserName;// 账号名
	private final static String TAG = "TouristLoginStage";
	private Stage lastStage;
	protected Drawable userLogo;
	protected static final String GUEST_LOGIN = "GUEST_LOGIN";
	private Button mLoginButton;
	private ImageView mDropDown;
	private ImageView mUserlogo;
	/**
	 * Created lazily by initPopView and set back to null by its dismiss listener, so the next
	 * onDropDown rebuilds the list from the DB.
	 */
	private PopupWindow popView;
	/**
	 * Stored account name used as the key for every DB query and for the login request; set on
	 * resume and when a popup row is picked.
	 */
	private String currentUsername;
	private String mPassword;
	private DBHelper dbHelper;
	private AccountDropDownAdapter dropDownAdapter;
	/**
	 * Holds the type from the latest lookup; getView overwrites it for every row drawn, so it is
	 * only meaningful right after the query that set it.
	 */
	private String dbUsertype;

	private final static String STAGE_NAME = "TouristLoginStage";

	private TouristLoginStage touristStage;

	/**
	 * 显示最近登录的账号
	 * */
	private void initLoginUserName() {
		// The logo is only switched when a last account exists; with none, the field shows
		// whatever display name the helper returns and the logo keeps its layout default.
		currentUsername = dbHelper.queryLastestLoginAccount();
		mUserName.setText(dbHelper.queryDisplayNameByName(currentUsername));
		dbUsertype = dbHelper.queryUserTypeByName(currentUsername);
		if (!TextUtils.isEmpty(currentUsername)) {
			typeConversion(dbUsertype);
		}

	}

	/**
	 * 初始化下拉框
	 * */
	private void initPopView(String currentName) {
		// Builds one row per stored name except currentName, so the list holds only the
		// alternatives; e.g. stored a, b, c with current b gives rows a and c.
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = null;
		String[] dbUserNames = dbHelper.queryAllUserName();
		for (int i = 0; i < dbUserNames.length; i++) {
			map = new HashMap<String, Object>();
			if (!dbUserNames[i].equals(currentName)) {
				map.put("name", dbUserNames[i]);
				data.add(map);
			}
		}

		// getView is overridden and binds each row itself, so this from/to mapping only configures
		// the base class; rows carry just the "name" key.
		dropDownAdapter = new AccountDropDownAdapter(getActivity(), data,
				ResourcesUtil.getLayoutId(getActivity(),
						"sevenga_fragment_pulldown"), new String[] { "name",
						"drawable" }, new int[] {
						ResourcesUtil.getId(getActivity(), "dropdown_textview"),
						ResourcesUtil.getId(getActivity(), "dropdown_delete") });
		ListView listView = new ListView(getActivity());
		listView.setAdapter(dropDownAdapter);
		// The popup takes the name field's measured width, so it is built from click handlers
		// after layout has run.
		popView = new PopupWindow(listView, mUserName.getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popView.setFocusable(true);// 可获得焦点
		popView.setOutsideTouchable(true);
		popView.setBackgroundDrawable(getResources().getDrawable(
				ResourcesUtil.getDrawableId(getActivity(),
						"sevenga_tourist_login_statge_pop_view_background")));
		// Clearing the reference here is what makes onDropDown rebuild the list, so selections and
		// deletions show up on the next open.
		popView.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				popView = null;
			}
		});
	}

	private void initThirdPlatformLayout(View self) {
		// If this platform is missing or reports no Google support, the icon whose name equals
		// "GoogleGame", ignoring case, is left out below.
		ThirdPlatform thirdPlatform = TellanoController.getInstance()
				.getThirdPlatformManager().getThirdPlatformByName("GoogleGame");
		boolean bSupportGoogle = false;
		if (thirdPlatform != null) {
			bSupportGoogle = thirdPlatform.isSupportGoogle();
		}

		List<String> thirdPlatformNames = TellanoController.getInstance()
				.getThirdPlatformManager().getEnabledThirdPlatformNames();
		System.out.println("***" + thirdPlatformNames.size());

		LinearLayout layout = (LinearLayout) self
				.findViewById(ResourcesUtil.getId(getActivity(),
						"touristlogin_tplogin_layout"));
		// With no enabled platforms, both the icon row and its divider are hidden.
		if (thirdPlatformNames.size() == 0) {
			layout.setVisibility(View.GONE);
			View tpLoginDivider = self.findViewById(ResourcesUtil.getId(getActivity(),
					"touristlogin_tplogin_divider"));
			tpLoginDivider.setVisibility(View.GONE);
		} else {

			for (int i = 0; i < thirdPlatformNames.size(); ++i) {
				final String tpName = thirdPlatformNames.get(i);
				ThirdPlatform tp = TellanoController.getInstance()
						.getThirdPlatformManager().getThirdPlatformByName(tpName);
				ImageView imageView = new ImageView(self.getContext());

				imageView.setImageResource(tp.getIconResource());
				// Each icon is a square of the 40 dimen; icons after the first in the list get the
				// 12 dimen left margin.
				int resourcedimen = (int) self.getContext().getResources()
						.getDimension(ResourcesUtil.getDimenId(getActivity(), "sevenga_layout_value_40"));
				LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
						resourcedimen, resourcedimen);
				if (i > 0) {
					layoutParam.leftMargin = (int) self.getContext()
							.getResources()
							.getDimension(ResourcesUtil.getDimenId(getActivity(), "sevenga_layout_value_12"));
				}
				imageView.setLayoutParams(layoutParam);
				// Each listener captures its own tpName and passes it under "tpName", the key
				// UpgradeRemindingStage reads from its arguments.
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("tpName", tpName);
						((OriginalLoginActivity) getActivity()).toSwichtRemindingStage(bundle);
					}
				});
				if (!bSupportGoogle) {
					if (!tpName.equalsIgnoreCase("GoogleGame"))
						layout.addView(imageView);
				} else {
					layout.addView(imageView);
				}
			}
		}
	}

	/**
	 * 游客登陆按钮
	 */
	private void touristLoginClick() {
		// Uses the stored key, not the field text, so the account is chosen only through resume or
		// the popup.
		String account = currentUsername;

		mPassword = dbHelper.queryPasswordByName(account);
		// An empty or missing stored password only logs a warning; no request is sent and the user
		// sees nothing.
		if (TextUtils.isEmpty(mPassword)) {
			PTDebug.log_warning(TAG, "游客密码为空");
			return;
		}

		// The request sends the stored name with the password found by it; the field shows the
		// display name.
		LoginRequest request = new LoginRequest(account,
				mPassword) {

			@Override
			protected void onLoginSuccess(final String userName, final String password,
					final String userId, final String displayName, final String loginToken,
					final String userType) {

				// Success steps run in this order: notify, save the login key, count the login,
				// report the upgrade, and sync the mark before the DB write and navigation.
				TellanoController.getInstance().notifyNormalLoginSuccess(
						userName, password, userId, displayName, loginToken,
						userType);

				// 保存上次登录方式
				TellanoController.getInstance().sendLastTimeLoginKey(GUEST_LOGIN);

				TellanoController.getInstance().saveLoginFrequency();

				TellanoController.getInstance().notifyGuestUpgradeSuccessInformation(userId,
						loginToken);

				// 将游客升级标志同步到SP
				TellanoController.getInstance().sendMarkToSP(false);

				// The DB write is posted to the main thread and stamps the returned credentials
				// with the current time.
				TellanoController.getInstance().post2MainThread(
						new Runnable() {

							@Override
							public void run() {
								long  currentTimeMillis = System.currentTimeMillis();
								dbHelper.insertOrUpdate(userName, password,
										userId, displayName, loginToken, userType,
										currentTimeMillis,
										1);

							}
						});

			    // The gift stage opens only if the gift was not clicked and the frequency, just
			    // updated by saveLoginFrequency, is exactly 2 or 7; e.g. a third login reports
			    // success and exits instead.
			    if(TellanoController.getInstance().getUserInfoCache().getClickGetGift() == false
			    		&& (TellanoController.getInstance().getUserInfoCache().getLoginFrequency() == 2
			    		|| TellanoController.getInstance().getUserInfoCache().getLoginFrequency() == 7 ) ){
    				Bundle bundle = new Bundle();
    				bundle.putString("loginType", "normalLogin");
    				bundle.putString("userId", userId);
    				bundle.putString("displayName", displayName);
    				bundle.putString("loginToken", loginToken);
    				bundle.putString("userType",userType);	
    				((OriginalLoginActivity) getActivity()).toGetGiftStage(bundle);
				}else{					
					TellanoController.getInstance().notifyLoginSuccess(
							"normalLogin", userId,
							displayName, loginToken, userType, null, null);

					requestExit(false);
				}
			}

			@Override
			protected void onLoginFailed(final int code, final String errorMsg) {

				// The error message shows at once; only code -104 also switches to the other login
				// screen after 500 ms.
				TellanoController.getInstance().post2MainThreadDelayed(
						new Runnable() {

							@Override
							public void run() {
								if (code == -104) {
									((OriginalLoginActivity) getActivity()).toLogin();
								}

							}
						}, 500L);

				showErrorMessage(errorMsg);
			}

		};
		request.connect();
	}

	/**
	 * 判断登录账号的类型，分别更换图片
	 * 
	 * @param dbUsertype
	 */
	private void typeConversion(String dbUsertype) {

		// A "rayjoy" type gets the brand logo and any other type the guest logo; the type must be
		// non-null because equals is called on it.
		if (dbUsertype.equals("rayjoy")) {
			mUserlogo.setBackgroundResource(ResourcesUtil.getDrawableId(getActivity(), "sevenga_logo_icon"));
		} else {
			mUserlogo.setBackgroundResource(ResourcesUtil.getDrawableId(getActivity(), "geust_logo_icon"));
		}
	}

	@Override
	public Stage getLastStage() {
		return lastStage;
	}

	@Override
	protected void onBack() {
		super.onBack();
		requestExit(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLastStage(touristStage);

		View self = inflater.inflate(
				ResourcesUtil.getLayoutId(getActivity(),
						"sevenga_fragment_tourist_login"),
						null);
		// Records this stage as the last one shown.
		TellanoController.getInstance().saveLastStageKey(STAGE_NAME);
		// 邮箱和手机区分
		if (TellanoController.foreign == false) {
			((TextView) self.findViewById(ResourcesUtil.getId(getActivity(),
					"login_to_bindemail_btn")))
					.setText(ResourcesUtil.getStringId(getActivity(),
							"sevenga_bind_mobile_text"));
			((TextView) self.findViewById(ResourcesUtil.getId(getActivity(),
					"touristlogin_sevenga_login")))
					.setText(ResourcesUtil.getStringId(getActivity(),
							"sevenga_switch_user_text"));
		} else {
			((TextView) self.findViewById(ResourcesUtil.getId(getActivity(),
					"login_to_bindemail_btn")))
					.setText(ResourcesUtil.getStringId(getActivity(),
							"sevenga_bind_email_text"));
			((TextView) self.findViewById(ResourcesUtil.getId(getActivity(),
					"touristlogin_sevenga_login")))
					.setText("");
		}
		// 其他登录
		View otherLoginButton = self.findViewById(ResourcesUtil.getId(getActivity(),
				"touristlogin_sevenga_login"));
		otherLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((OriginalLoginActivity) getActivity()).toLogin();
			}
		});

		// 返回按钮
		View returnButton = self.findViewById(ResourcesUtil.getId(getActivity(),
				"tourist_return_btn"));
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});

		// 绑定
		View bindButton = self.findViewById(ResourcesUtil.getId(getActivity(),
				"login_to_bindemail_btn"));
		bindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TellanoController.foreign == false) {
					((OriginalLoginActivity) getActivity()).toBindMobile();
				} else {
					((OriginalLoginActivity) getActivity()).toBindTwoEmail();
				}
			}
		});

		// 恢复密码
		View restorePasswordButton = self.findViewById(ResourcesUtil.getId(getActivity(),
				"login_to_restorepassword_btn"));
		restorePasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((OriginalLoginActivity) getActivity()).toRestorePassword();
			}
		});

		// dbHelper and the views must be assigned here, before onResume calls initLoginUserName.
		dbHelper = TellanoController.getInstance().getDBHelper();
		mUserName = (EditText) self
				.findViewById(ResourcesUtil.getId(getActivity(),
						"touris_login_username_edittext"));

		mLoginButton = (Button) self.findViewById(ResourcesUtil.getId(
				getActivity(), "sevenga_fragment_tourist_login"));

		mDropDown = (ImageView) self.findViewById(ResourcesUtil.getId(
				getActivity(), "tourist_login_username_clear"));

		mUserlogo = (ImageView) self.findViewById(ResourcesUtil.getId(
				getActivity(), "login_userlogo"));

		// 登陆按钮
		mLoginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				touristLoginClick();
			}
		});

		// 下拉框
		mDropDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onDropDown();
			}
		});

		initThirdPlatformLayout(self);

		return self;
	}

	/**
	 * 获取储存的username
	 */
	@Override
	public void onDropDown() {
		// An existing popup toggles; otherwise one is built only if any name is stored, else a "no
		// records" toast appears. If the sole stored name is the current one, an empty popup is
		// shown.
		if (popView != null) {
			if (!popView.isShowing()) {
				popView.showAsDropDown(mUserName);
			} else {
				popView.dismiss();
			}
		} else {
			if (dbHelper.queryAllUserName().length > 0) {
				initPopView(currentUsername);
				if (!popView.isShowing()) {
					popView.showAsDropDown(mUserName);

				} else {
					popView.dismiss();
				}
			} else {
				Toast.makeText(getActivity(), "无记录", Toast.LENGTH_LONG).show();
			}

		}

	}

	/**
	 * 列表适配器
	 */
	class AccountDropDownAdapter extends SimpleAdapter {
		private List<HashMap<String, Object>> data;

		public AccountDropDownAdapter(Context context, List<HashMap<String, Object>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();

		}

		/**
		 * Returns the position itself instead of the row map; callers get an Integer.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater
						.from(getActivity())
						.inflate(
								ResourcesUtil.getLayoutId(getActivity(),
										"sevenga_fragment_pulldown"),
								null);
				holder.btn = (ImageButton) convertView
						.findViewById(ResourcesUtil.getId(getActivity(),
								"dropdown_delete"));
				holder.tv = (TextView) convertView.findViewById(ResourcesUtil
						.getId(getActivity(), "dropdown_textview"));
				holder.iv = (ImageView) convertView.findViewById(ResourcesUtil
						.getId(getActivity(), "dropdown_userlogo"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			// 按账号类型显示图标和删除按钮
			dbUsertype = dbHelper.queryUserTypeByName(data.get(position).get(
					"name").toString());

			if (dbUsertype.equals("rayjoy")) {
				holder.iv.setBackgroundResource(ResourcesUtil.getDrawableId(getActivity(), "sevenga_logo_icon"));
				holder.btn.setVisibility(View.VISIBLE);
				
			} else {
				holder.iv.setBackgroundResource(ResourcesUtil.getDrawableId(getActivity(), "geust_logo_icon"));
				holder.btn.setVisibility(View.GONE);
			}
			holder.tv.setText(dbHelper.queryDisplayNameByName(data.get(position).get("name").toString()));
			// Tapping the text or the row selects the same account: update the key, field, logo
			// and close the popup.
			holder.tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					currentUsername = data.get(position).get("name").toString();
					mUserName.setText(dbHelper.queryDisplayNameByName(data.get(position).get("name").toString()));
					dbUsertype = dbHelper.queryUserTypeByName((String) data.get(position).get("name"));
					typeConversion(dbUsertype);
					if (popView != null) {
						popView.dismiss();
					}
				}
			});

			holder.btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing triggers the listener that nulls popView, so initPopView then
					// builds a fresh list; e.g. stored a, b, c with current a, deleting b reshows
					// only c.
					if (dbHelper.queryAllUserName().length > 0) {
						dbHelper.deleteName((String) data.get(position).get("name"));
						popView.dismiss();
					}
					if (dbHelper.queryAllUserName().length > 0) {
						initPopView(currentUsername);
						popView.showAsDropDown(mUserName);
					} else {
						if (popView != null) {
							popView.dismiss();
							popView = null;
						}

					}
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					currentUsername = data.get(position).get("name").toString();
					mUserName.setText(dbHelper.queryDisplayNameByName(data
							.get(position).get("name").toString()));
					dbUsertype = dbHelper.queryUserTypeByName((String) data.get(position)
							.get("name"));
					typeConversion(dbUsertype);
					popView.dismiss();
				}

			});
			convertView.setSelected(false);
			return convertView;
		}

	}

	/**
	 * Caches a row's delete button, text and logo views so they are looked up once per inflated
	 * row.
	 */
	class ViewHolder {
		private TextView tv;
		private ImageButton btn;
		private ImageView iv;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the last account each time the stage returns to the front, replacing any
		// earlier popup selection.
		initLoginUserName();

	}


	@Override
	public void onStop() {
		super.onStop();
		dbHelper.cleanup();

	}

	/**
	 * getLastStage returns whatever was stored here last.
	 */
	public void setLastStage(Stage lastStage) {
		this.lastStage = lastStage;
	}

}
