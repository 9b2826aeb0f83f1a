/*
 * Checks that toNormalizedURI replaces each all-digit path segment with {n} and drops the query
 * string and any ;-parameters. Segments mixing letters and digits, such as v2, stay as they are.
 */
package com.quanetro.interfaces.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class HttpUtilTest {

	@Test
	void numberSegmentsBecomeTokensAndQueryAndMatrixPartsGo() {
		assertEquals("/app/{n}/{n}/b", HttpUtil.toNormalizedURI("/app/1/2/b?x=3"));
		assertEquals("/app/players/{n}", HttpUtil.toNormalizedURI("/app/players/5"));
		assertEquals("/{n}/{n}/{n}", HttpUtil.toNormalizedURI("/1/2/3"));
		assertEquals("/v2/x", HttpUtil.toNormalizedURI("/v2/x"));
		assertEquals("/app/list.jsp", HttpUtil.toNormalizedURI("/app/list.jsp;jsessionid=9?page=2"));
	}
}
