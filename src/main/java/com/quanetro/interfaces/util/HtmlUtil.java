package com.quanetro.interfaces.util;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.util.HtmlUtils;

public class HtmlUtil {

	public static String deHtmlify(String html) {
		if (!StringUtils.isEmpty(html)) {
			// Mapped back to a space before unescaping, which would turn it into U+00A0, to undo
			// htmlify's space conversion.
			html = html.replace("&nbsp;", " ");
			html = HtmlUtils.htmlUnescape(html);
		}

		return html;
	}

	public static String htmlify(String unescaped) {
		if (StringUtils.isEmpty(unescaped)) {
			return unescaped;
		}

		unescaped = HtmlUtils.htmlEscape(unescaped);
		// Runs after escaping so the ampersand of the inserted entity is not escaped again.
		unescaped = unescaped.replace(" ", "&nbsp;");

		return unescaped;

	}

	private static final String START_HTML_EVIDENCE_TEXT = "<div class='noscroll'>\n<pre class='trace-risk-evidence'>\n";
	private static final String END_HTML_EVIDENCE_TEXT = "\n</pre>\n</div>";
	private static final String START_MUSTACHE_EVIDENCE_TEXT = "{{#riskEvidence}}";
	private static final String END_MUSTACHE_EVIDENCE_TEXT = "{{/riskEvidence}}";
	private static final String START_HTML_EVIDENCE_MARKER = "<div class='trace-risk-evidence'>";
	private static final String END_HTML_EVIDENCE_MARKER = "<br/>\n</div>";
	private static final String END_HTML_EVIDENCE_NO_BR_MARKER = "</div>";
	private static final String STRING_NEW_LINE = "\n";
	private static final String MUSTACHE_NEW_LINE = "{{{nl}}}";

	public static String htmlifyTraceEvidence(String evidence) {
		// Empty or null evidence still gets the wrapper, with "null" text for null input.
		String htmlEvidence = htmlify(evidence);
		htmlEvidence = START_HTML_EVIDENCE_TEXT + htmlEvidence
				+ END_HTML_EVIDENCE_TEXT;
		return htmlEvidence;
	}

	/** Convert trace evidence to a html escaped format wrapped in Mustache tags */
	public static String mustachifyTraceEvidence(String evidence) {
		if (StringUtils.isEmpty(evidence)) {
			return evidence;
		}

		String escaped = htmlify(evidence);
		// The replacement is treated as a regex, but the newline pattern has no special
		// characters; this must run after htmlify, since escaping would otherwise mangle the
		// Mustache braces.
		escaped = escaped.replaceAll(STRING_NEW_LINE, MUSTACHE_NEW_LINE);
		String mustache = START_MUSTACHE_EVIDENCE_TEXT + escaped
				+ END_MUSTACHE_EVIDENCE_TEXT;
		return mustache;
	}

	/**
	 * Removes the containing html from the given evidence string returning the
	 * raw evidence.
	 * 
	 * @param htmlEvidence the html wrapped evidence
	 * @return the raw evidence
	 */
	public static String deHtmlifyTraceEvidence(String htmlEvidence) {

		String cleaned = deHtmlify(htmlEvidence);
		if (StringUtils.isNotEmpty(cleaned)) {
			int idxOfStart = cleaned.indexOf(START_HTML_EVIDENCE_MARKER);
			// Only the first occurrence of each marker is used; if no end marker follows, the
			// input is returned unwrapped.
			int idxOfEnd = cleaned.indexOf(END_HTML_EVIDENCE_MARKER);

			if (idxOfStart > -1) {
				if (idxOfEnd == -1) {
					// Fallback for evidence whose closing div has no preceding line break.
					idxOfEnd = cleaned.indexOf(END_HTML_EVIDENCE_NO_BR_MARKER);
				}

				if (idxOfEnd > -1) {
					cleaned = cleaned.substring(idxOfStart
							+ START_HTML_EVIDENCE_MARKER.length(), idxOfEnd);
				}

			}
		}

		return cleaned;
	}

}
