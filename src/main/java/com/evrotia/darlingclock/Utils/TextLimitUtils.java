package com.evrotia.darlingclock.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextLimitUtils {

	/**
	 * Shortens the text; characters matching the pattern count as two.
	 * @param source
	 * @return
	 */
	public static String shortenText(String source) {
		String text = source;
		int maxChars = 20;
		if (TextLimitUtils.hasPatternMatch(text)) {
			if (text.length() > 10) {
				int length = 0;
				StringBuilder builder = new StringBuilder();
				Pattern pat = Pattern.compile("");
				for (int i = 0; i < text.length() && length <= maxChars; i++) {
					String singleWord = text.substring(i, i + 1);
					Matcher matcher = pat.matcher(singleWord);
					if (matcher.find()) {
						length += 2;
					} else {
						length += 1;
					}
					builder.append(singleWord);
				}
				text = builder.toString().trim() + "";
			}
		} else {
			if (text != null && text.length() > maxChars) {
				text = text.substring(0, maxChars) + "";
			}
		}
		return text;
	}

	/**
	 * Returns whether non-blank text contains a match of the pattern.
	 * @param text
	 * @return
	 */
	public static boolean hasPatternMatch(String text) {
		if (isBlank(text)) {
			return false;
		}
		Pattern pat = Pattern.compile("");
		Matcher matcher = pat.matcher(text);
		return matcher.find();
	}

	public static boolean isBlank(String text) {
		return text == null || text.trim().length() == 0;
	}
}
