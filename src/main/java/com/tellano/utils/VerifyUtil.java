/*
 * Validates text from forms: account names, passwords, emails, phone numbers, six-digit codes,
 * real names and ID card numbers. Each public verify method returns null when the value is valid
 * and otherwise returns an error message, mostly taken from SevengaString. ID card numbers pass
 * through checkIdentity, which checks in turn the length and the characters, the first two digits,
 * the embedded date and, for 18-character numbers, a weighted checksum.
 */
package com.tellano.utils;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerifyUtil {

	//账号：5-30位大小写字母数字组合，不能为纯数字
	protected static final String usernamePattern = "^(?![0-9]+$)[0-9A-Za-z]{5,30}$";
	
	//密码：5-32位任意字符
	protected static final String passwordPattern = "^.{5,32}$";
	
	//姓名：两个至五个汉字
	protected static final String realNamePattern = "[\\u4E00-\\u9FA5]{2,5}";
	
	//邮箱格式检测
	protected static final String emailPattern = "^([\\w\\-])+(\\.[\\w\\-]+)*@([\\w\\-])+((\\.[\\w\\-]+)+)$";
			
	//身份证
	protected static final String identificationPattern = "^(\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$";
	
	//手机号规则
	protected static final String phonePattern = "^1[34578][0-9]{9}$";
	
	//验证码：6位数字
	protected static final String codePattern = "^\\d{6}$";
	
	/**
	 * @param zoneStr
	 *            地区码
	 * @return 地区是否存在
	 */
	private static boolean checkArea(String zoneStr)
	{
		// Only the first two digits are read: values 11 through 65 pass. For example "110101"
		// gives 11 and passes, while "100000" gives 10 and fails.
		int provinceCode = Integer.parseInt(zoneStr.substring(0, 2));
		if (provinceCode<=10 || provinceCode>=66) {
			return false;
		}
		return true;
	}

	/**
	 * @param date
	 *            带验证的日期，6位或8位
	 * @return 是否与标准一致
	 */
	private static boolean checkDate(String date)
	{
		int year, month, day;
		// A 6-digit date has its two-digit year ignored, so February is capped at 28 days.
		// "900229" fails and "900228" passes.
		if (date.length()==6) {
			// 两位年份不做闰年判断，2月最多28天
			year = Integer.parseInt(date.substring(0, 2));
			month = Integer.parseInt(date.substring(2, 4));
			day = Integer.parseInt(date.substring(4, 6));
			if (month <= 0 || month >= 13) {
				return false;
			} else {
				if (month == 2) {
					if ((day <= 0 || day > 28)) {
						return false;
					}
				} else {
					int dateNum = daysInMonth(month);

					if ((day <= 0 || day > dateNum)) {
						return false;
					}
				}
			}
			return true;
		}
		
		
		// 不在1900-现在年之内，就出错
		boolean leapYear = false;
		year = Integer.parseInt(date.substring(0, 4));
		month = Integer.parseInt(date.substring(4, 6));// 截取月份
		day = Integer.parseInt(date.substring(6, 8));// 截取日
		leapYear = isLeapYear(year);
		// The year must be after 1900 and no later than the current year. "19000101" fails,
		// "19880229" passes because 1988 is a leap year, and "19890229" fails.
		if (!(year > 1900 && year <=Calendar.getInstance().get(Calendar.YEAR))) {
			return false;// 返回出去
		} else {
			if (month <= 0 || month >= 13) {
				return false;
			} else {
				if (month == 2) {
					if (leapYear) {
						if (day <= 0 || day > 29) {
							return false;
						}
					} else {
						if ((day <= 0 || day > 28)) {
							return false;
						}
					}
				} else {
					int dateNum = daysInMonth(month);

					if ((day <= 0 || day > dateNum)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * @param idNumber
	 *            身份证号
	 * @return 验证尾是否相符合(验证码)
	 */
	private static boolean checkEnd(String end, String idNumber)
	{
		// The 17 weights sum with the digits mod 11; the remainder indexes checkChars for the expected
		// last character. The end parameter is not used; the character is read from idNumber again.
		String[] checkChars = { "1", "0", "x", "9", "8", "7", "6", "5", "4", "3", "2" };
		int[] weights = new int[] { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8,
				4, 2 };
		int weightedSum = 0;
		for (int i = 0; i < 17; i++) {
			int digitNum = Character.getNumericValue(idNumber.charAt(i));
			weightedSum += weights[i] * digitNum;

		}
		// The remainder is always 0 to 10, one index for each of the 11 entries in checkChars. The
		// comparison ignores case, so x and X are both accepted.
		int remainder = weightedSum % 11;

		if (checkChars[remainder].equalsIgnoreCase(String.valueOf(idNumber.charAt(17))))
			return true;

		return false;
	}

	/**
	 * @param identity
	 * @return 验证身份证
	 */
	private static boolean checkIdentity(String identity)
	{
		// Only 15 or 18 characters can pass. Shorter or longer input is rejected before any
		// substring is taken.
		if (!(identity.length() == 15 || identity.length() == 18)) {
			return false;
		} else {
			// 验证18或15
			String zone = "", date = "", end = "";
			// For an all-digit number, the first six characters give the area and the following
			// six or eight give the date.
			if (isInteger(identity)) {
				if (identity.length() == 15) {
					zone = identity.substring(0, 6);
					date = identity.substring(6, 12);
				} else {
					zone = identity.substring(0, 6);
					date = identity.substring(6, 14);
					end = identity.substring(17, 18);
				}
			} else {
				// Input that is not all digits passes only with 18 characters whose first 17 are
				// digits and whose last is X or x.
				if ((identity.length() == 15)) {
					return false;
				} else if (isInteger(identity.substring(0, 17))) {
					zone = identity.substring(0, 6);
					date = identity.substring(6, 14);
					end = identity.substring(17, 18);
					if(!"x".equalsIgnoreCase(end)){
						return false;
					}
					
				} else {
					return false;
				}
			}
			if (checkArea(zone)) {
				if (checkDate(date)) {
					// 15位号码没有校验位
					if (identity.length() == 15 || checkEnd(end, identity)) {

						return true;

					} else {
						return false;
					}

				}
				return false;
			} else {
				return false;
			}
		}
	}

	/**
	 * @param year
	 * @return 是否是闰年
	 */
	private static boolean isLeapYear(int year)
	{
		// Century years are leap only when divisible by 400: 2000 is leap and 1900 is not, while
		// 2024 is leap by the divisible-by-4 rule.
		if (year % 100 == 0) {
			if (year % 400 == 0) {
				return true;
			}
		} else if (year % 4 == 0) {
			return true;
		}
		return false;
	}

	/**
	 * @param month
	 *            月份
	 * @return 各个月是有多少日
	 */
	private static int daysInMonth(int month)
	{
		// Months 4, 6, 9 and 11 fall through to 30. checkDate handles February itself before
		// calling this.
		int days = 30;
		if ((month == 1) || (month == 3) || (month == 5) || (month == 7) || (month == 8)
				|| (month == 10) || (month == 12)) {
			days = 31;
		}
		return days;
	}

	/**
	 * @param str
	 *            待检查的字符串
	 * @return 是否只由数字组成（可带正负号）
	 */
	public static boolean isInteger(String str)
	{
		Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
		// Because the digit run uses *, the empty string and a lone + or - also match.
		return pattern.matcher(str).matches();
	}

	/**
	 * 判断字符串是否不为null且去空格后不为空
	 */
	public static boolean notEmpty(String s)
	{
		if (s == null || s.trim().equals("")) {
			return false;
		}
		return true;
	}

	/**
	 * 验证用户昵称
	 */
	public static String verifyDisplayName(String value)
	{
		// Whitespace-only input counts as blank because of the trim.
		if (value == null || value.trim().equals("")) {
			return SevengaString.displayname_blank;
		}
		return null;
	}
	
	/**
	 * 验证用户名
	 */
	public static String verifyUsername(String value)
	{
		if (value == null || value.trim().equals("")) {
			return SevengaString.username_blank;
		} else {
			// The pattern allows 5 to 30 ASCII letters or digits but not all digits: "abc12"
			// passes and "12345" fails.
			Pattern p = Pattern.compile(usernamePattern);
			Matcher m = p.matcher(value);
			if (!m.matches()) {
				return SevengaString.username_format_incorrect;
			}
		}
		return null;
	}

	/**
	 * 验证用户名是否为空
	 */
	public static String verifyUsernameBlank(String value)
	{
		if (value == null || value.trim().equals("")) {
			return SevengaString.username_blank;
		}
		return null;
	}
	

	//验证用户名或Email是否符合格式
	public static String verifyUsernameOrEmail(String value)
	{
		if (value == null || value.trim().equals("")) {
			// Blank input returns null here, the same as a valid value. Non-blank input passes if
			// it fits either the username or the email pattern.
			return null;
		} else {
	
			Pattern pu = Pattern.compile(usernamePattern);
			Matcher mu = pu.matcher(value);
			
			Pattern pe = Pattern.compile(emailPattern);
			Matcher me = pe.matcher(value);
			
			if (!mu.matches() && !me.matches()) {
				return SevengaString.username_format_incorrect;
			}
		}
		return null;
	}

	/**
	 * 验证Email
	 */
	public static String verifyEmail(String value)
	{
		if (value == null || value.trim().equals("")) {
			return SevengaString.email_blank;
		} else {
			Pattern p = Pattern.compile(emailPattern);
			Matcher m = p.matcher(value);
			if (!m.matches()) {
				return SevengaString.email_format_incorrect;
			}
		}
		return null;
	}
	
	/**
	 * 验证真实姓名
	 */
	public static String verifyRealName(String value)
	{
		if (value == null || value.trim().equals("")) {
			// These messages are fixed literals rather than SevengaString fields. Only two to five
			// Chinese characters pass.
			return "姓名不能为空";
		} else {
			Pattern p = Pattern.compile(realNamePattern);
			Matcher m = p.matcher(value);
			if (!m.matches()) {
				return "姓名格式不正确";
			}
		}
		return null;
	}

	
	/**
	 * 验证身份证号码
	 */
	public static String verifyIdentification(String value)
	{
		if (value == null || value.trim().equals("")) {
			return "身份证号码不能为空";
		} else {
			// checkIdentity expects the exact value, so surrounding spaces make the length check
			// fail.
			if(!checkIdentity(value)){
				return "身份证号码格式不正确";
			}
		}
		return null;
	}
	

	/**
	 * 验证手机号格式
	 */
	public static String verifyPhone(String value)
	{
		if (value == null || value.trim().equals("")) {
			return SevengaString.phone_blank;
		} else {
			// Accepts 11 digits starting with 1, followed by 3, 4, 5, 7 or 8: "13912345678" passes
			// and "12912345678" fails.
			Pattern p = Pattern.compile(phonePattern);
			Matcher m = p.matcher(value);
			if (!m.matches()) {
				return SevengaString.mobile_format_incorrect;
			}
		}
		return null;
	}

	
	/**
	 * 判断6位数字验证码
	 */
	public static String verifyCode(String value)
	{
		if (value == null || value.trim().equals("")) {
			return SevengaString.code_blank;
		} else {
			// Exactly six digits: "123456" passes, while "12345" and "12a456" fail.
			Pattern p = Pattern.compile(codePattern);
			Matcher m = p.matcher(value);
			if (!m.matches()) {
				return SevengaString.code_format_incorrect;
			}
		}
		return null;
	}
	/**
	 * 验证密码
	 */
	public static String verifyPassword(String value)
	{
		if (value == null || value.trim().equals("")) {
			return SevengaString.password_blank;
		} else {
			// The blank check trims, but the pattern counts spaces. " ab  " has five characters
			// and passes, since . matches any character except line terminators.
			Pattern p = Pattern.compile(passwordPattern);
			Matcher m = p.matcher(value);
			if (!m.matches()) {
				return SevengaString.password_format_incorrect;
			}
		}
		return null;
	}
}
