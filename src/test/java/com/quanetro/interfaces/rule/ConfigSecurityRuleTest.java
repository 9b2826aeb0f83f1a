/*
 * Tests a configuration rule whose config text and location come from its own build methods. The
 * title prefixes the trace's module. The card puts the location in the header and renders the
 * config as an XML block. The story is a single configuration chapter whose body format is the
 * HTML-escaped config wrapped in riskEvidence tags. The recommendation is a text resource looked
 * up under the rule id.
 */
package com.quanetro.interfaces.rule;

import static com.quanetro.interfaces.trace.TraceMocks.trace;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.*;

import com.quanetro.interfaces.babelfish.IChapter;
import com.quanetro.interfaces.trace.ITrace;

import java.util.List;

import org.junit.jupiter.api.Test;

class ConfigSecurityRuleTest {

	/**
	 * Both buildLocation overloads return the same string, so the uuid path and the trace path
	 * agree in every assertion.
	 */
	static class Rule extends ConfigSecurityRule implements RuleFixture.Sample {
		public String getTitleIntro() { return "has debugging on"; }
		public String getConfigIntro() { return "enables debugging."; }
		public String buildConfig(String uuid) { return "<compilation debug=\"true\"/>"; }
		public String buildLocation(String uuid) { return "in web.config"; }
		public String buildLocation(ITrace trace) { return "in web.config"; }
		public String buildRisk(ITrace trace) { return "risk"; }
	}

	private final RuleFixture fixture = new RuleFixture();
	private final Rule rule = fixture.join(new Rule());
	/**
	 * TraceMocks hands back a mock, which is why its module can be stubbed per test.
	 */
	private final ITrace trace = trace("c1", ".NET");

	@Test
	void titleWithModule() {
		when(trace.getModule()).thenReturn("Billing");
		// Worked example: module "Billing", a space, the title intro, a space, then the location.
		assertEquals("Billing has debugging on in web.config", rule.getTitle(trace));
	}

	@Test
	void cardShowsTheConfigAsXml() throws Exception {
		rule.getCard(trace);
		verify(fixture.header()).text("in web.config");
		verify(fixture.body()).render("<compilation debug=\"true\"/>", "xmlBlock");
	}

	@Test
	void storyAndTextRecommendation() throws Exception {
		IChapter configuration = mock(IChapter.class);
		when(fixture.chapterHelper.getNewConfigurationChapter()).thenReturn(configuration);
		rule.getStory(trace);
		verify(configuration).setIntroText("The configuration in web.config enables debugging.");
		verify(configuration).setBody("<compilation debug=\"true\"/>");
		// Spaces become &nbsp; and quotes and angle brackets become entities in the body format.
		verify(configuration).setBodyFormat("{{#riskEvidence}}&lt;compilation&nbsp;debug=&quot;true&quot;/&gt;{{/riskEvidence}}");
		verify(fixture.story).setChapters(List.of(configuration));
		fixture.verifyRisk();

		when(fixture.ruleHelper.processTextResource("sample-rule", "recommendation-web.html")).thenReturn("Turn it off.");
		assertEquals("Turn it off.", rule.buildRecommendation(trace));
	}
}
