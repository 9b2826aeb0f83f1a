/*
 * Checks HtmlUtil's escaping of text to HTML with spaces as &nbsp;, the reverse, and the wrappers
 * that put trace evidence into a pre block or a Mustache section and read it back out.
 */
package com.quanetro.interfaces.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HtmlUtilTest {

	@Test
	void htmlifyRoundTrip() {
		assertEquals("a&nbsp;&lt;b&gt;&nbsp;&amp;&nbsp;c", HtmlUtil.htmlify("a <b> & c"));
		assertEquals("a <b> & c", HtmlUtil.deHtmlify(HtmlUtil.htmlify("a <b> & c")));
		// Only one level is decoded, so &amp;nbsp; becomes the literal text &nbsp;.
		assertEquals("&nbsp;", HtmlUtil.deHtmlify("&amp;nbsp;"));
		assertNull(HtmlUtil.deHtmlify(null));
	}

	@Test
	void traceEvidenceWrappers() {
		assertEquals("<div class='noscroll'>\n<pre class='trace-risk-evidence'>\nx&nbsp;&lt;y\n</pre>\n</div>",
				HtmlUtil.htmlifyTraceEvidence("x <y"));
		assertEquals("{{#riskEvidence}}a&lt;{{{nl}}}b{{/riskEvidence}}", HtmlUtil.mustachifyTraceEvidence("a<\nb"));
		assertEquals("", HtmlUtil.mustachifyTraceEvidence(""));

		assertEquals("x <y", HtmlUtil.deHtmlifyTraceEvidence(
				"<p><div class='trace-risk-evidence'>x&nbsp;&lt;y<br/>\n</div></p>"));
		assertEquals("x y", HtmlUtil.deHtmlifyTraceEvidence("<div class='trace-risk-evidence'>x&nbsp;y</div>"));
		assertEquals("plain <i>", HtmlUtil.deHtmlifyTraceEvidence("plain&nbsp;&lt;i&gt;"));
	}
}
