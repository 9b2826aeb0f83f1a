package com.quanetro.interfaces.util;

/**
 * String helpers; SecurityRule.makeMap hands an instance to the templates under "enc".
 */
public class StringUtil {

	private static final int MAX_MUSTACHE_LENGTH = 1000;
	private static final String MUSTACHE_NEW_LINE = "{{{nl}}}";

	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	/**
	 * Throws NullPointerException if the array or any element is null. A null value just never
	 * matches.
	 */
	public static boolean contains(String[] array, String value) {
		for (String element : array) {
			if (element.equals(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Cuts a value past 1000 characters and marks the cut with "...", then escapes it for HTML
	 * with each newline as the mustache line-break marker.
	 */
	public static String truncateAndMarkupForMustache(String value) {
		// null and empty input come back as given.
		if (isEmpty(value)) {
			return value;
		}
		// The cut counts raw characters before escaping, so the result can exceed 1000. Example: a
		// 19-character tag line plus 1000 'y' keeps 981 'y', then "...".
		if (value.length() > MAX_MUSTACHE_LENGTH) {
			value = value.substring(0, MAX_MUSTACHE_LENGTH) + "...";
		}
		return HtmlUtil.htmlify(value).replace("\n", MUSTACHE_NEW_LINE);
	}
}
