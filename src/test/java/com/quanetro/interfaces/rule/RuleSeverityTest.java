/*
 * Checks that RuleSeverity turns a severity name into a score from 1 to 3 in any letter case, and
 * rejects unknown or null names. It also checks that SEVERITY_LEVELS keyed by products of two
 * scores gives the matching level, with nothing at 0.
 */
package com.quanetro.interfaces.rule;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RuleSeverityTest {

	@Test
	void scoresAndSeverityLevels() {
		assertEquals(1, RuleSeverity.getScore("low"));
		assertEquals(2, RuleSeverity.getScore("Medium"));
		assertEquals(3, RuleSeverity.getScore("HIGH"));
		assertThrows(IllegalArgumentException.class, () -> RuleSeverity.getScore("None"));
		assertThrows(IllegalArgumentException.class, () -> RuleSeverity.getScore(null));

		// The keys are written as products of two scores: 1 gives NOTE, 2×2=4 gives MEDIUM, 2×3=6
		// gives HIGH and 3×3=9 gives CRITICAL.
		assertEquals(RuleSeverity.NOTE, RuleSeverity.SEVERITY_LEVELS.get(1));
		assertEquals(RuleSeverity.MEDIUM, RuleSeverity.SEVERITY_LEVELS.get(2 * 2));
		assertEquals(RuleSeverity.HIGH, RuleSeverity.SEVERITY_LEVELS.get(2 * 3));
		assertEquals(RuleSeverity.CRITICAL, RuleSeverity.SEVERITY_LEVELS.get(3 * 3));
		assertNull(RuleSeverity.SEVERITY_LEVELS.get(0));
		assertEquals("Critical", RuleSeverity.CRITICAL.getLabel());
	}
}
