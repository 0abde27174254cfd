/*
 * Holds the user-facing message strings as public static fields, so they can be read anywhere
 * without an instance. VerifyUtil returns some of these fields as its error results, which makes
 * them the messages shown for a failed check. Each field is null until assigned.
 */
package com.tellano.utils;

import com.welrano.utils.PTNotProguard;

// 提示文字，字段无初始值，由外部赋值
public class SevengaString implements PTNotProguard {

	/**
	 * verifyUsername, verifyUsernameBlank and verifyPassword return the blank and format fields in
	 * this group. While such a field is still null, the matching failure returns null, the same
	 * result as valid input.
	 */
	public static String username_hint;
	public static String password_hint;
	public static String username_blank;
	public static String password_blank;
	public static String username_format_incorrect;
	public static String password_format_incorrect;
	public static String password_confirm_incorrect;
	public static String network_invalid_relogin;
	public static String network_tp_invalid_relogin;
	public static String network_loading_loading;
	public static String network_loading_login;
	public static String network_loading_pay;
	public static String network_register_username_exists;
	public static String network_not_available;
	public static String network_server_error;
	public static String network_timed_out;
	public static String network_unknown_error;
	public static String network_login_password_incorrect;
	public static String network__password_incorrect;
	public static String alreay_upgrade;
	public static String upgrade_success;
	public static String client_error;
	public static String request_parameter_error;
	public static String network_mobile_has_been_bound;
	public static String network_email_has_been_bound;
	public static String network_mobile_not_send_auth_code;
	public static String network_mobile_code_limited;
	public static String network_mobile_code_hour_limited;
	public static String network_email_not_exists;
	public static String network_mobile_not_binding;
	public static String network_auth_code_limited;
	public static String network_send_message_code_failed;
	public static String network_auth_code_expire;
	public static String network_auth_code_error;

	/**
	 * verifyPhone returns phone_blank for empty input and mobile_format_incorrect when the pattern
	 * does not match.
	 */
	public static String phone_blank;
	public static String phone_hint;
	public static String mobile_format_incorrect;

	/**
	 * verifyCode returns code_blank and code_format_incorrect.
	 */
	public static String code_blank;
	public static String code_format_incorrect;
	public static String account_not_exists;
	public static String bound_account_already;
	public static String client_request_appid_error;
	public static String bound_mobile_already;
	public static String bound_email_already;

	public static String email_hint;
	public static String email_send_faild;
	public static String valid_email_mobile;
	/**
	 * verifyEmail returns email_blank and email_format_incorrect.
	 */
	public static String email_blank;
	public static String email_format_incorrect;

	public static String email__inconsistent;
	public static String real_name_format_incorrect;
	public static String displayname_format_incorrect;
	/**
	 * verifyDisplayName returns this field for null or whitespace-only input.
	 */
	public static String displayname_blank;
	public static String identification_id_format_incorrect;
	public static String identification_id_exist;
	public static String tp_number_already_bind;
	public static String please_accept_agreement;
}
