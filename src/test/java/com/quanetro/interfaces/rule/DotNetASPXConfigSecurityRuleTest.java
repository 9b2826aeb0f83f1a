/*
 * Tests the ASPX variant of .NET configuration rules, where a page property wins over the
 * web.config location. Uuid p1 has both an aspx page and a path, and the page is used. Uuid w1 has
 * only path and locationPath, and an unknown uuid gives null. The config intro's %s is filled with
 * a phrase that depends on which of these cases applied.
 */
package com.quanetro.interfaces.rule;

import static com.quanetro.interfaces.trace.TraceMocks.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import com.quanetro.interfaces.trace.ITrace;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

class DotNetASPXConfigSecurityRuleTest {

	static class Rule extends DotNetASPXConfigSecurityRule implements RuleFixture.Sample {
		public String getTitleIntro() { return "allows request validation off"; }
		public String getConfigIntro() { return "turns validation off in the %s."; }
	}

	private final RuleFixture fixture = new RuleFixture();
	private final Rule rule = fixture.join(new Rule());

	DotNetASPXConfigSecurityRuleTest() {
		when(fixture.ruleHelper.getTracePropertyByUuid("p1", "aspx")).thenReturn("Default.aspx");
		when(fixture.ruleHelper.getTracePropertyByUuid("p1", "path")).thenReturn("web.config");
		when(fixture.ruleHelper.getTracePropertyByUuid("w1", "path")).thenReturn("web.config");
		when(fixture.ruleHelper.getTracePropertyByUuid("w1", "locationPath")).thenReturn("admin");
	}

	@Test
	void aspxPageComesBeforeTheConfigLocation() {
		assertEquals("in Default.aspx", rule.buildLocation("p1"));
		assertEquals("under location admin in web.config", rule.buildLocation("w1"));
		assertNull(rule.buildLocation("none"));
		// Properties are found by name whatever their order; an empty aspx value counts as absent,
		// so the location falls back to locationPath and path.
		assertEquals("in Default.aspx", rule.buildLocation(trace("p1", ".NET",
				List.of(property("path", "web.config"), property("aspx", "Default.aspx")))));
		assertEquals("under location admin in web.config", rule.buildLocation(trace("w1", ".NET",
				List.of(property("aspx", ""), property("locationPath", "admin"), property("path", "web.config")))));
		assertNull(rule.buildLocation(trace("none", ".NET", List.of())));
	}

	@Test
	void introFormatsTheConfigIntro() {
		// Worked example: for a page, %s becomes "section of the page directive"; for web.config,
		// it becomes "segment of the pages section". Either way the sentence starts with "The
		// configuration " and the location.
		assertEquals("The configuration in Default.aspx turns validation off in the section of the page directive.",
				rule.getIntro("p1"));
		assertEquals("The configuration under location admin in web.config turns validation off in the segment of the pages section.",
				rule.getIntro("w1"));
		// No page and no path gives a null intro rather than a sentence with a gap.
		assertNull(rule.getIntro("none"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void parametersAndRecommendation() {
		ITrace trace = trace("p1", ".NET", List.of(property("aspx", "Default.aspx"), property("controller", "Home")));
		// buildVMParameters maps each trace property name to its value.
		assertEquals(Map.of("aspx", "Default.aspx", "controller", "Home"), rule.buildVMParameters(trace));
		// The trace carries no path property, so the "path" in the recommendation model must come
		// from the helper's uuid lookup, merged with the trace's own properties.
		rule.buildRecommendation(trace);
		ArgumentCaptor<Map<String, Object>> model = ArgumentCaptor.forClass(Map.class);
		verify(fixture.ruleHelper).processResource(eq("sample-rule"), eq("recommendation-web.vm"), model.capture());
		assertEquals("Default.aspx", model.getValue().get("aspx"));
		assertEquals("web.config", model.getValue().get("path"));
	}
}
