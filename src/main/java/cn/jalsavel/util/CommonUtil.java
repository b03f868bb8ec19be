/*
 * Static helpers for null-tolerant conversion, template filling, date formatting and HTML
 * stripping. Conversions return null or an empty string instead of throwing, and each
 * SimpleDateFormat is created per call, so no formatter is shared between threads.
 */
package cn.jalsavel.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}
	
	public static boolean notEmpty(String value) {
		return !isEmpty(value);
	}
	
	public static String toSafeString(Object obj) {
		if (obj == null) {
			return "";
		} else {
			return obj.toString();
		}
	}
	
	/**
	 * Replaces each {i} with values[i], treating null as empty, and quoteReplacement keeps '$' and
	 * '\' literal; ('{0} of {1}', 'a', 'b') gives 'a of b', and placeholders beyond the values
	 * given stay.
	 */
	public static String formatTemplate(String template, String... values) {
		for (int i = 0; i < values.length; i++) {
			if (template.indexOf("{" + i + "}") >= 0) {
				String value = values[i];
				if (value == null) {
					value = "";
				}
				template = template.replaceAll("\\{" + i + "\\}", Matcher.quoteReplacement(value));
			}
		}
		return template;
	}
	
	/**
	 * Null, blank, non-numeric or out-of-range input gives null rather than throwing.
	 */
	public static Long toLong(Object trans) {
		String sTrans = toSafeString(trans);
		Long ireturn = null;
		try {
			ireturn = new Long(sTrans.trim());
		} catch (Exception e) {}
		return ireturn;
	}
	
	public static Integer toInteger(Object trans) {
		String sTrans = toSafeString(trans);
		Integer ireturn = null;
		try {
			ireturn = new Integer(sTrans.trim());
		} catch (Exception e) {}
		return ireturn;
	}
	
	/**
	 * Booleans pass through and any nonzero number is true; null, empty or 'null' text gives null;
	 * other text is true only when it reads 'true' ignoring case.
	 */
	public static Boolean toBoolean(Object trans) {
		if (trans instanceof Boolean) {
			return (Boolean) trans;
		}
		if (trans instanceof Number) {
			Number number = (Number) trans;
			return number.doubleValue() == 0 ? false : true;
		}
		if (trans == null || "".equals(trans.toString()) || trans.toString().equalsIgnoreCase("null")) {
			return null;
		}
		try {
			return new Boolean(trans.toString());
		} catch (Exception e) {
			return trans.toString().trim().length() > 0 ? true: false;
		}
	}
	
	public static String nowTimestamp() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
	
	/**
	 * 时间戳加四位随机数生成单号
	 * @return
	 */
	public static String generateOrderId() {
		String timestamp = new SimpleDateFormat("MMddHHmmssSSS").format(new Date());
		// The value lies in 1000 to 9999, so thirteen timestamp digits plus four give a 17-digit
		// id.
		int random = (int) (Math.random() * 9000 + 1000);
		return timestamp + random;
	}
	
	public static boolean equalsInt(Integer number, int expected) {
		// A null number counts as 0, so equalsInt(null, 0) is true.
		return (number != null ? number : 0) == expected;
	}
	
	public static String nowString() {
		return formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
    }
	
	public static String formatDate(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern).format(date);
	}
	
	public static Date parseTimestamp(String timestamp) {
		if (isEmpty(timestamp)) {
			return null;
		}
		Date ireturn = null;
		try {
			ireturn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timestamp);
		} catch (Exception e) {}
		return ireturn;
	}
	
	/**
	 * Another year shows 'yyyy年', today shows HH:mm, the previous day of year shows 昨天 HH:mm, and
	 * anything else, including later dates this year, shows MM-dd.
	 */
	public static String friendlyTime(Date date) {
		if (date == null) {
			return "";
		}
		Calendar now = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		end.setTime(date);
		boolean sameYear = now.get(Calendar.YEAR) == end.get(Calendar.YEAR);
		if (!sameYear) {
			return CommonUtil.formatDate(date, "yyyy") + "年";
		}
		int days = now.get(Calendar.DAY_OF_YEAR) - end.get(Calendar.DAY_OF_YEAR);
		if (days == 0) {
			return CommonUtil.formatDate(date, "HH:mm");
		}
		if (days == 1) {
			return "昨天 " + CommonUtil.formatDate(date, "HH:mm");
		}
		return CommonUtil.formatDate(date, "MM-dd");
	}
	
	/**
	 * HTML文本转text文本。
	 * 
	 * @param html 要转换的html
	 * 
	 * @return 返回转换后的text文本
	 */
	public static String stripHtml(String html) {
		// Stays empty if any step throws, for example on null input.
		String text = "";
		try {
			String scriptRegex = "<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?script[\\s]*?>";//定义script的正则表达式
			Pattern scriptPattern = Pattern.compile(scriptRegex, Pattern.CASE_INSENSITIVE);//获取script标签
			Matcher scriptMatcher = scriptPattern.matcher(html);
			String result = scriptMatcher.replaceAll("");

			String styleRegex = "<[\\s]*?style[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?style[\\s]*?>";//定义style的正则表达式
			Pattern stylePattern = Pattern.compile(styleRegex, Pattern.CASE_INSENSITIVE);//定义style的正则表达式的模式
			Matcher styleMatcher = stylePattern.matcher(result);
			// After the script and style blocks go, this removes tags with quoted attributes; the
			// next passes remove any remaining '<...>' and then a trailing unclosed '<' fragment.
			result = styleMatcher.replaceAll("")
					.replaceAll("(?ims)<\\w*(\\s*\\w+\\=\"[^\"]*\")*/?>|</\\w+>", "");

			String regexp = "<[^>]+>"; //定义HTML标签的正则表达式
			Pattern tagPattern = Pattern.compile(regexp, Pattern.CASE_INSENSITIVE);//定义HTML标签的正则表达式的模式
			Matcher tagMatcher = tagPattern.matcher(result);
			result = tagMatcher.replaceAll("");
			text = Pattern.compile("<[^>]+", Pattern.CASE_INSENSITIVE).matcher(result)
					.replaceAll("").replaceAll("&nbsp;", " ");
		} catch (Exception e) {}
		return text;
	}
}
