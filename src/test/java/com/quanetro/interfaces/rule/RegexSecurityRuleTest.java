/*
 * Tests regex rules, whose location phrase depends on the trace's language and on what evidence or
 * properties exist. For .NET, a cookieName gives " for the cookie NAME"; otherwise the phrase is
 * about the cookie set by a method call. For other languages, non-empty evidence gives " within
 * application configuration"; otherwise it is " in " plus the probable caller's file. Each phrase
 * starts with a space, so a title made from the intro, a space and the phrase holds a double
 * space.
 */
package com.quanetro.interfaces.rule;

import static com.quanetro.interfaces.trace.TraceMocks.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import com.quanetro.interfaces.babelfish.BabelfishException;
import com.quanetro.interfaces.babelfish.IChapter;
import com.quanetro.interfaces.babelfish.ISnippet;
import com.quanetro.interfaces.trace.ITrace;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RegexSecurityRuleTest {

	static class Rule extends RegexSecurityRule implements RuleFixture.Sample {
		@Override
		public String getTitleIntro() {
			return "Weak cookie";
		}

		@Override
		public String getEvidenceIntro() {
			return "was seen:";
		}
	}

	private final RuleFixture fixture = new RuleFixture();
	private final Rule rule = fixture.join(new Rule());

	@Test
	void locationByUuid() {
		IRuleHelper helper = fixture.ruleHelper;
		// n1 and n2 are .NET and only n1 has a cookie name; j1 is Java with empty evidence; j2 has
		// no language stubbed but does have evidence.
		when(helper.getLanguageFromTraceUuid("n1")).thenReturn(".NET");
		when(helper.getTracePropertyByUuid("n1", "cookieName")).thenReturn("auth");
		when(helper.getLanguageFromTraceUuid("n2")).thenReturn(".NET");
		when(helper.getLanguageFromTraceUuid("j1")).thenReturn("Java");
		when(helper.getEvidenceByTraceUuid("j1")).thenReturn("");
		when(helper.getLastEventProbableCallerByUuid("j1")).thenReturn("Billing.java");
		when(helper.getEvidenceByTraceUuid("j2")).thenReturn("<cookie secure='false'/>");
		assertEquals(" for the cookie auth", rule.buildLocation("n1"));
		assertEquals(" of the cookie set by the following method call", rule.buildLocation("n2"));
		assertEquals(" in Billing.java", rule.buildLocation("j1"));
		// j2's language comes back null from the mock, yet the evidence branch is still taken.
		assertEquals(" within application configuration", rule.buildLocation("j2"));
	}

	@Test
	void locationAndTitleByTrace() {
		ITrace cookie = trace("n1", ".NET", List.of(property("path", "web.config"), property("cookieName", "auth")));
		assertEquals(" for the cookie auth", rule.buildLocation(cookie));
		assertEquals(" of the cookie set by the following method call", rule.buildLocation(trace("n2", ".NET", List.of())));
		// The expected caller is the file of the frame below the Cookie constructor.
		ITrace code = trace("j1", "Java", event(null, "javax.servlet.http.Cookie",
				frame("javax.servlet.http.Cookie", "<init>", "Cookie.java"), frame("com.acme.Login", "post", "Login.java")));
		assertEquals("Weak cookie  in Login.java", rule.getTitle(code));
		// Once this Java trace has evidence, the subtitle switches to the configuration phrase.
		when(code.getEvidence()).thenReturn("<cookie/>");
		assertEquals(" within application configuration", rule.getSubtitle(code));
	}

	@Test
	void cardHeaderIsTheLocation() throws Exception {
		when(fixture.ruleHelper.getLanguageFromTraceUuid("n1")).thenReturn(".NET");
		rule.getCard(trace("n1", ".NET"));
		verify(fixture.header()).text(" of the cookie set by the following method call");
		// A null trace is expected to end in BabelfishException.
		assertThrows(BabelfishException.class, () -> rule.getCard(null));
	}

	@Test
	void storyShowsTheEvidence() throws Exception {
		IChapter configuration = mock(IChapter.class);
		when(fixture.chapterHelper.getNewConfigurationChapter()).thenReturn(configuration);
		// The intro is the location phrase followed by the evidence intro; the chapter's body and
		// format variables come from the code recreation snippet.
		when(fixture.ruleHelper.getEvidenceByTraceUuid("j1")).thenReturn("<cookie/>");
		ITrace trace = trace("j1", "Java");
		ISnippet code = mock(ISnippet.class);
		when(code.getText()).thenReturn("new Cookie()");
		when(code.getFormattedTextVariables()).thenReturn(Map.of("x", "y"));
		when(fixture.babelfish.getCodeRecreationContent(trace, Integer.MAX_VALUE)).thenReturn(code);
		rule.getStory(trace);
		verify(configuration).setIntroText(" within application configuration was seen:");
		verify(configuration).setBody("new Cookie()");
		verify(configuration).setBodyFormatVariables(Map.of("x", "y"));
		verify(fixture.story).setChapters(List.of(configuration));
		fixture.verifyRisk();

		// When code recreation throws, buildEvidence returns a snippet carrying a failure message
		// instead of rethrowing.
		when(fixture.babelfish.getCodeRecreationContent(trace, Integer.MAX_VALUE)).thenThrow(new IllegalArgumentException());
		ISnippet failed = rule.buildEvidence(trace);
		verify(failed).text("Unable to render this rule - Code recreation failed");

		ITrace dotNet = trace("n1", ".NET");
		// For .NET, the evidence text itself becomes the snippet.
		when(dotNet.getEvidence()).thenReturn("<httpCookies/>");
		verify(rule.buildEvidence(dotNet)).text("<httpCookies/>");
	}
}
