/*
 * Tests TriggerSecurityRule through a minimal subclass joined to a RuleFixture. The title must
 * name the file of the caller frame taken from the event's stack, and title processing must pass
 * the fixture's shared deduplication check. The code card and story must pass the fixture's
 * checks, and getStory must reject a null trace.
 */
package com.quanetro.interfaces.rule;

import static com.quanetro.interfaces.trace.TraceMocks.*;
import static org.junit.jupiter.api.Assertions.*;

import com.quanetro.interfaces.babelfish.BabelfishException;
import com.quanetro.interfaces.trace.ITrace;

import org.junit.jupiter.api.Test;

class TriggerSecurityRuleTest {

	static class Rule extends TriggerSecurityRule implements RuleFixture.Sample {
		@Override
		public String getEvidenceIntro() {
			return "The call:";
		}
	}

	private final RuleFixture fixture = new RuleFixture();
	private final Rule rule = fixture.join(new Rule());
	/**
	 * The stack starts in java.lang.Runtime and then reaches com.acme.Shell, so the caller named
	 * in titles is the Shell.java frame.
	 */
	private final ITrace trace = trace("t1", "Java", event(null, "java.lang.Runtime",
			frame("java.lang.Runtime", "exec", "Runtime.java"), frame("com.acme.Shell", "run", "Shell.java")));

	@Test
	void titleNamesTheCaller() {
		assertEquals(" observed at Shell.java", rule.getSubtitle(trace));
		assertEquals("Sample Rule observed at Shell.java", rule.getTitle(trace));
	}

	@Test
	void processTitleDeduplicates() {
		RuleFixture.verifyTitleDeduplication(rule, trace, "Sample Rule observed at Shell.java", " observed at Shell.java");
	}

	@Test
	void cardAndStory() throws Exception {
		fixture.verifyCodeCard(rule, trace, "Sample Rule");
		fixture.verifyCodeStory(rule, trace);
		assertThrows(BabelfishException.class, () -> rule.getStory(null));
	}
}
