/*
 * Tests .NET configuration rules whose location, template parameters and config snippet come from
 * the properties path, locationPath and snippet. The location reads "under location X in Y" when
 * both are present and "in Y" with only a path. It is null when the path is missing or empty,
 * whether the properties are read by uuid through the helper or from a trace's own list.
 */
package com.quanetro.interfaces.rule;

import static com.quanetro.interfaces.trace.TraceMocks.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import com.quanetro.interfaces.trace.ITrace;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

class DotNetConfigSecurityRuleTest {

	static class Rule extends DotNetConfigSecurityRule implements RuleFixture.Sample {
		public String getTitleIntro() { return "has debugging on"; }
		public String getConfigIntro() { return "enables debugging."; }
	}

	private final RuleFixture fixture = new RuleFixture();
	private final Rule rule = fixture.join(new Rule());

	DotNetConfigSecurityRuleTest() {
		when(fixture.ruleHelper.getTracePropertyByUuid("d1", "path")).thenReturn("web.config");
		when(fixture.ruleHelper.getTracePropertyByUuid("d1", "locationPath")).thenReturn("admin");
		when(fixture.ruleHelper.getTracePropertyByUuid("d1", "snippet")).thenReturn("<trace enabled=\"true\"/>");
		when(fixture.ruleHelper.getTracePropertyByUuid("d2", "path")).thenReturn("web.config");
	}

	@Test
	void locationFromLocationPathAndPath() {
		assertEquals("under location admin in web.config", rule.buildLocation("d1"));
		assertEquals("in web.config", rule.buildLocation("d2"));
		assertNull(rule.buildLocation("d3"));
		assertEquals("under location admin in web.config", rule.buildLocation(
				trace("d1", ".NET", List.of(property("locationPath", "admin"), property("path", "web.config")))));
		assertEquals("in web.config", rule.buildLocation(trace("d2", ".NET", List.of(property("path", "web.config")))));
		// An empty path is treated like a missing one.
		assertNull(rule.buildLocation(trace("d3", ".NET", List.of(property("path", "")))));
	}

	@Test
	@SuppressWarnings("unchecked")
	void riskParametersAndConfig() {
		// This trace has no properties, yet all three keys are expected, so buildVMParameters must
		// fill them from the helper's uuid lookups.
		ITrace trace = trace("d1", ".NET");
		Map<String, String> expected = new HashMap<>();
		expected.put("locationPath", "admin");
		expected.put("path", "web.config");
		expected.put("snippet", "<trace enabled=\"true\"/>");
		assertEquals(expected, rule.buildVMParameters(trace));
		rule.buildRisk(trace);
		ArgumentCaptor<Map<String, Object>> model = ArgumentCaptor.forClass(Map.class);
		verify(fixture.ruleHelper).processResource(eq("sample-rule"), eq("risk-web.vm"), model.capture());
		assertEquals("admin", model.getValue().get("locationPath"));
		// buildConfig returns the snippet property unchanged.
		assertEquals("<trace enabled=\"true\"/>", rule.buildConfig("d1"));
	}
}
