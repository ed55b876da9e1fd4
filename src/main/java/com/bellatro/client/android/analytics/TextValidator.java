/*
 * Checks user-entered text before it is posted. It covers a repeat check that remembers a user's
 * last three comments, keyword and contact-info detection, name, phone and email format tests,
 * HTML stripping, and per-user caches of the latest group topic and comment. Every member is
 * static. The stateful checks take an Activity and a User and keep their data in SharedPreferences
 * files named after the user's uid, so each user's history is separate. Each LatestTopicCache
 * check method sees only what the matching save method last stored.
 */
package com.bellatro.client.android.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.jmessage.chat.common.ChatContentChecker;
import com.bellatro.client.android.service.User;

import java.util.regex.Pattern;

import org.jsoup.Jsoup;

/**
 * 对文本的验证
 *
 */
public class TextValidator {

	/**
	 * Matches any one of five fixed words anywhere in the text, since callers use find().
	 */
	private static Pattern keywordPattern = Pattern.compile("神行汇|商情通|名片通|业务笔记|人情通");
	/**
	 * Three or more consecutive digits.
	 */
	private static Pattern digitPattern = Pattern.compile("\\d{3,}");

	/**
	 * Returns true to reject the comment. Slots comment1 to comment3 fill in order; once all three
	 * are full, a new comment pushes out the oldest unless a block is active. A block begins when
	 * the two older comments share more than five matching character pairs and the new comment
	 * repeats more than five of those characters. It lasts 48 hours from the stored time, during
	 * which each call returns true and writes nothing.
	 */
	public static final boolean recordAndCheckComments(Activity host, final User user, final String comment) {
		final SharedPreferences preferences = host.getSharedPreferences("__dynamic_comment_content_" + user.uid, Context.MODE_PRIVATE);
		String c1 = preferences.getString("comment1", "");
		String c2 = preferences.getString("comment2", "");
		String c3 = preferences.getString("comment3", "");
		long time = preferences.getLong("time", 0);

		String temp1 = null, temp2 = null, temp3 = null;
		StringBuilder result = null;
		int len = 0;
		boolean isDeny = false;
		// The first empty slot takes the new comment; the other slots keep their stored values.
		if (StringUtils.isEmpty(c1)) {
			temp1 = comment;
			temp2 = c2;
			temp3 = c3;
		} else if (StringUtils.isEmpty(c2)) {
			temp1 = c1;
			temp2 = comment;
			temp3 = c3;
		} else if (StringUtils.isEmpty(c3)) {
			temp1 = c1;
			temp2 = c2;
			temp3 = comment;

			char[] tem1Chars = temp1.toCharArray();
			char[] tem2Chars = temp2.toCharArray();
			char[] content = comment.toCharArray();
			result = new StringBuilder();
			// Counts every matching pair, not distinct characters: 'aaa' against 'aa' gives
			// 'aaaaaa' (3x2 = 6), which already passes the >5 test.
			for (int i = 0; i < tem1Chars.length; i++) {
				for (int j = 0; j < tem2Chars.length; j++) {
					if (tem1Chars[i] == tem2Chars[j]) {
						result.append(tem1Chars[i]);
					}
				}
			}

			// When the third comment repeats more than five of the shared characters, the block
			// timer starts. This comment itself is still accepted and saved.
			if (result.length() > 5) {
				StringBuilder repeated = new StringBuilder();
				for (int i = 0; i < content.length; i++) {
					for (int j = 0; j < result.length(); j++) {
						if (content[i] == result.charAt(j)) {
							repeated.append(content[i]);
							len = repeated.length();
							// break leaves only the inner loop; the scan goes on with the next
							// character of the comment.
							if (len > 5) {
								time = System.currentTimeMillis();
								break;
							}
						}
					}
				}
			}
		} else {
			// 48 * 60 * 60 * 1000 = 172,800,000 ms. Inside that window the comment is rejected and
			// the slots and time are not rewritten, so the window does not restart.
			if (time != 0 && System.currentTimeMillis() - time < 48 * 60 * 60 * 1000) {
				isDeny = true;
				temp1 = c1;
				temp2 = c2;
				temp3 = c3;
			} else {
				// The window has expired or never started, so the oldest slot is dropped and the
				// two remaining older comments are compared as above.
				temp1 = c2;
				temp2 = c3;
				temp3 = comment;

				char[] tem1Chars = temp1.toCharArray();
				char[] tem2Chars = temp2.toCharArray();
				char[] content = comment.toCharArray();
				result = new StringBuilder();
				for (int i = 0; i < tem1Chars.length; i++) {
					for (int j = 0; j < tem2Chars.length; j++) {
						if (tem1Chars[i] == tem2Chars[j]) {
							result.append(tem1Chars[i]);
						}
					}
				}

				if (result.length() > 5) {
					StringBuilder repeated = new StringBuilder();

					for (int i = 0; i < content.length; i++) {
						for (int j = 0; j < result.length(); j++) {
							if (content[i] == result.charAt(j)) {
								repeated.append(content[i]);
								int length = repeated.length();
								if (length > 5) {
									// Here a match rejects the comment at once. Only the new time
									// is saved, so the slots keep c1 to c3 and the next 48 hours
									// are blocked.
									isDeny = true;
									time = System.currentTimeMillis();
									SharedPreferences.Editor edit = preferences.edit();
									edit.putLong("time", time);
									edit.commit();

									break;
								}
							}
						}
					}

				}
			}
		}
		// Accepted comments save the shifted slots along with time, which is either the value read
		// at the start or the one set by a match.
		if (!isDeny) {
			SharedPreferences.Editor edit = preferences.edit();
			edit.putString("comment1", temp1);
			edit.putString("comment2", temp2);
			edit.putString("comment3", temp3);
			edit.putLong("time", time);
			edit.commit();
		}
		return isDeny;
	}

	public static final boolean containsKeyword(String string) {
		// True if one of the fixed words appears or ChatContentChecker.containsKeyword reports a
		// hit for the same text.
		final boolean contains = (keywordPattern.matcher(string).find()) || ChatContentChecker.containsKeyword(string);
		return contains;
	}

	public static final boolean containsLongNumber(String string) {
		// Empty input returns false without running the pattern; otherwise 'room 101' is true and
		// 'ab12' is false.
		return StringUtils.isNotEmpty(string) ? digitPattern.matcher(string).find() : false;
	}

	public static final boolean isContactInfo(String string) {
		// Flags six or more digits in a row, any '@', or one of three listed words followed later
		// by a run of six letters, digits or underscores. The pattern is compiled again on every
		// call.
		return Pattern.compile("\\d{6,}|@|(微信|公共账号|公共帐号).*(\\d|[a-zA-Z]|_){6,}").matcher(string).find();
	}

	/**
	 * 判断输入的内容是否为英文名
	 * 
	 * @param name
	 * @return
	 */
	public static final boolean isEnglishName(String name) {
		// Only letters, dots and spaces are allowed; because of *, an empty string also matches.
		String regex = "[a-zA-Z\\. ]*";
		return Pattern.matches(regex, name);
	}

	/**
	 * 判断输入的内容是否为中文名
	 * 
	 * @param name
	 * @return
	 */
	public static final boolean isChineseName(String name) {
		// The whole string must be 2 to 4 characters from U+4E00 to U+9FA5, so a single character
		// or a name containing a Latin letter fails.
		final String regex = "[\u4E00-\u9FA5]{2,4}";
		return Pattern.matches(regex, name);
	}

	/**
	 * 检测名字中是否带有符号，可输入的符号由汉字、英文和 []【】{}()（）._
	 * 
	 * @param name
	 * @return
	 */
	public static final boolean isNameWithSymbols(String name) {
		// True when every character is in the allowed set, including full-width parentheses and
		// brackets; an empty string also matches.
		String regex = "^[\\u4E00-\\u9FA5A-Za-z_ \\.\\(\\)（）\\[\\]【】\\{\\}]*$";
		boolean matches = Pattern.matches(regex, name);
		return matches;
	}
	
	public static boolean isPhoneNumber(final String phone){
		if(StringUtils.isEmpty(phone)){
			return false;
		}
		// An optional +86 with one optional whitespace, an optional 0, then 1, a second digit of
		// 3, 4, 5, 7 or 8, and nine more digits. So '+86 13812345678' matches and '16812345678'
		// does not.
		return Pattern.matches("^(\\+86(\\s)?)?0?1(3|4|5|7|8)\\d{9}$", phone);
	}
	
	public static String stripHtml(final String content){
		try {
			// Empty input is returned as it came. Otherwise Jsoup parses the HTML and only its
			// trimmed text is kept, so '<p> hi </p>' gives 'hi'.
			return StringUtils.isNotEmpty(content) ? Jsoup.parse(content).text().trim(): content;   
		} catch (Exception e) {
		} catch (Error e) {
		}
		// Any Exception or Error from parsing ends up here, and the original content is returned.
		return content;
	}

	public static boolean isEmail(String email) {
		if(StringUtils.isEmpty(email)){
			return false;
		}
		String regex = "^[\\w_-]+([\\.\\w_-]*[\\w_-]+)?@[\\w-]+(\\.[\\w-]+)?(\\.[a-zA-Z]+)+$";
		return Pattern.matches(regex, email);
	}

	/**
	 * Per-user record of the last topic and the last comment posted, each in its own preferences
	 * file, which new posts are checked against.
	 */
	public static final class LatestTopicCache {
		public static final void saveLatestTopicContent(final Activity host, final User user, final String topic) {
			SharedPreferences preferences = host.getSharedPreferences("__latest_group_topic_content_" + user.uid,
					Context.MODE_PRIVATE);
			// Overwrites the previous entry, so only the latest topic and its save time are kept.
			preferences.edit().putString("content", topic).putLong("time", System.currentTimeMillis()).commit();
		}

		/**
		 * @param host
		 * @param user
		 * @param topic
		 * @return 返回0表示检测通过，返回1表示最近已经发过同样的内容，返回2表示1分钟内发过另一个不同的内容
		 */
		public static final int checkLatestTopicContent(final Activity host, final User user, final String topic) {
			SharedPreferences preferences = host.getSharedPreferences("__latest_group_topic_content_" + user.uid,
					Context.MODE_PRIVATE);
			String content = preferences.getString("content", "");
			long time = preferences.getLong("time", 0);

			int result = 0;
			// If nothing has been saved, or the saved topic is empty, the check returns 0.
			if (time > 0 && StringUtils.isNotEmpty(content)) {
				// Identical text returns 1 however old the saved entry is; only different text is
				// limited by the 60,000 ms window.
				if (content.equals(topic)) {
					result = 1;
				} else {
					if ((System.currentTimeMillis() - time) <= 60 * 1000) {
						result = 2;
					}
				}
			}
			return result;
		}

		public static final void saveLatestTopicComment(final Activity host, final User user, final String comment) {
			SharedPreferences preferences = host.getSharedPreferences(
					"__latest_group_topic_content_comment_" + user.uid, Context.MODE_PRIVATE);
			preferences.edit().putString("content", comment).putLong("time", System.currentTimeMillis()).commit();
		}

		/**
		 * @param host
		 * @param user
		 * @param comment
		 * @return 返回0表示检测通过，返回1表示最近已经发过同样的内容，返回2表示1分钟内发过另一个不同的内容
		 */
		public static final int checkLatestTopicComment(final Activity host, final User user, final String comment) {
			SharedPreferences preferences = host.getSharedPreferences(
					"__latest_group_topic_content_comment_" + user.uid, Context.MODE_PRIVATE);
			String content = preferences.getString("content", "");
			long time = preferences.getLong("time", 0);

			int result = 0;
			// Same rules as checkLatestTopicContent, applied to the comment file.
			if (time > 0 && StringUtils.isNotEmpty(content)) {
				if (content.equals(comment)) {
					result = 1;
				} else {
					if ((System.currentTimeMillis() - time) <= 60 * 1000) {
						result = 2;
					}
				}
			}
			return result;
		}
	}
}
