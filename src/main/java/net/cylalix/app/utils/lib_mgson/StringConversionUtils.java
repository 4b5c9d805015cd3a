/*
 * Lenient string helpers. Number parsers swallow every failure and return a fixed default. There
 * is also a blank-or-zero test, width-limited truncation where visible ASCII counts as half a
 * cell, and comma joining of a list.
 */
package net.cylalix.app.utils.lib_mgson;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class StringConversionUtils {
	/**
	 * Unlike toInt, this gives -1 on any failure, so a literal "-1" and unparseable input return
	 * the same value.
	 */
	public static int String2Int(String str) {
		int i = -1;
		try {
			i = Integer.valueOf(str);
		} catch (Exception e) {
		}
		return i;
	}

	/**
	 * Null, empty or unparseable input gives 0.
	 */
	public static Integer toInt(String value) {
		Integer i = 0;
		try {
			i = Integer.valueOf(value);
		} catch (Exception e) {
		}
		return i;
	}

	public static Long toLong(String value) {
		Long l = 0L;
		try {
			l = Long.valueOf(value);
		} catch (Exception e) {
		}
		return l;
	}

	public static Float toFloat(String value) {
		Float f = 0f;
		if (value != null && value.length() > 0) {
			try {
				f = Float.valueOf(value);
			} catch (Exception e) {
			}
		}
		return f;
	}

	public static Double toDouble(String value) {
		Double d = 0d;
		try {
			d = Double.valueOf(value);
		} catch (Exception e) {
		}
		return d;
	}

	/**
	 * 判断字符串是否为null、长度为0或数值为0
	 * 
	 * @param s
	 *            字符串
	 */
	public static boolean isEmpty(String s) {
		// Every space is removed before testing, so "  " counts as empty, and null becomes "".
		if (s != null)
			s = s.replaceAll(" ", "");
		else
			s = "";

		// 先判断是不是为null或长度为0
		if (TextUtils.isEmpty(s))
			return true;

		// 再判断是不是0
		try {
			// Any parsed value below 0.00001 counts as empty, including every negative. "-3" and
			// "0.0" give true, while "abc" gives false.
			double d = Double.valueOf(s);
			if (d < 0.00001) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * Width is measured in cells: visible ASCII from 33 to 127 adds 0.5, and any other code point,
	 * including space, adds 1. A width of -1 means unlimited, and other non-positive widths give
	 * "". The overflow check comes before each code point is counted, so the result can pass the
	 * width by one code point: width 1 with "abc" returns "abc".
	 */
	public static String subString(String s, int width) {
		if (width == -1)
			width = Integer.MAX_VALUE;
		float size = 0;
		int i = 0;
		if (s != null && width > 0) {
			for (i = 0; i < s.length(); i = s.offsetByCodePoints(i, 1)) {
				int code = s.codePointAt(i);
				// 超出宽度退出循环
				if (size > width) {
					break;
				}
				// ASCII可见字符按0.5个字符宽度算
				if (code > 32 && code <= 127) {
					size += 0.5;
				}
				// 遇到换行符停止
				else if (code == 10 || code == 13) {
					break;
				}
				// 其他按一个字符算
				else {
					size++;
				}
			}
		}
		if (s != null) {
			// i is a char index on a code point boundary, so a surrogate pair is never cut.
			return s.substring(0, i > s.length() ? s.length() : i);
		} else {
			return "";
		}
	}

	/**
	 * 截断字符串，使每行都不超过行宽，指定的行数
	 * 
	 * @param text
	 * @param maxLine
	 * @param cellLength
	 */
	public static String[] subString(String text, int maxLine, int cellLength) {
		final List<String> list = new ArrayList<String>();
		// Each pass takes one width-limited line, drops it plus a single line break (CRLF counts
		// as one), and stops once text is used up. When there are several lines, the last one gets
		// a "." appended. For example, "ab\ncd" with maxLine 2 gives "ab" and "cd.".
		for (int lineIndex = 0; lineIndex < maxLine; lineIndex++) {
			String line = subString(text, cellLength);
			if (lineIndex == maxLine - 1 && lineIndex > 0) {
				line += ".";
			}
			list.add(line);
			text = text.substring(Math.min(text.length(), line.length()));
			// 换行还要删除一个字符
			if (text.startsWith("\r\n")) {
				text = text.substring(2);
			} else if (text.startsWith("\r") || text.startsWith("\n")) {
				text = text.substring(1);
			}
			// 如果没有要处理的字符串了，直接退出
			if (text.length() == 0) {
				break;
			}
		}
		final String[] result = new String[list.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = list.get(i);
		}
		return result;
	}

	/**
	 * 返回字符串，如果为null，则转变成""
	 * 
	 * @param str
	 * @return
	 */
	public static String getString(String str) {
		if (TextUtils.isEmpty(str)) {
			return "";
		}
		return str;
	}

	/**
	 * 将list转成string，每个元素之间添加','分割
	 * 
	 * @param list
	 * @return
	 */
	public static String listToString(List<String> list) {
		// Null and empty elements are skipped, then the trailing comma is cut. For example, "a",
		// null, "", "b" gives "a,b". A null list, an empty list, or a list with no non-empty
		// elements gives "".
		StringBuilder sb = new StringBuilder();
		String str = "";
		if (null != list && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (!TextUtils.isEmpty(list.get(i))) {
					sb.append(list.get(i));
					sb.append(",");
				}
			}
			if (sb.toString().length() > 0) {
				str = sb.toString().substring(0, sb.length() - 1);
			}
		}
		return str;
	}
}
