/*
 * Checks StringUtil's null-or-empty test, array membership, and the Mustache escaping that turns
 * newlines into {{{nl}}} and shortens long input.
 */
package com.quanetro.interfaces.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StringUtilTest {

	@Test
	void emptyContainsAndMustacheMarkup() {
		assertTrue(StringUtil.isEmpty(null));
		assertTrue(StringUtil.isEmpty(""));
		assertFalse(StringUtil.isEmpty(" "));
		assertTrue(StringUtil.contains(new String[] { "a", "b" }, "b"));
		assertFalse(StringUtil.contains(new String[] { "a", "b" }, "c"));

		assertNull(StringUtil.truncateAndMarkupForMustache(null));
		assertEquals("", StringUtil.truncateAndMarkupForMustache(""));
		assertEquals("&lt;a&gt;&nbsp;&amp;{{{nl}}}b", StringUtil.truncateAndMarkupForMustache("<a> &\nb"));
		// The input is cut to 1000 characters before escaping and then marked with "...". Here the
		// 1001-character string loses its final y, so "<" is escaped as "&lt;", while exactly 1000
		// characters pass unchanged.
		String cut = StringUtil.truncateAndMarkupForMustache("x".repeat(999) + "<y");
		assertEquals("x".repeat(999) + "&lt;...", cut);
		assertEquals("x".repeat(1000), StringUtil.truncateAndMarkupForMustache("x".repeat(1000)));
	}
}
