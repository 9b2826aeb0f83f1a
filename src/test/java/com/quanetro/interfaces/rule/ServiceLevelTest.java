/*
 * Checks ServiceLevel ordering and comparisons against enum values and names, picking the higher
 * of two levels, name validation, and whether a list covers a level.
 */
package com.quanetro.interfaces.rule;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class ServiceLevelTest {

	@Test
	void rankingValidityAndCoverage() {
		assertTrue(ServiceLevel.Enterprise.isHigherThan(ServiceLevel.Trial));
		assertTrue(ServiceLevel.ReadOnly.isLowerThan(ServiceLevel.Trial));
		// Comparisons by name: Trial is not lower than ReadOnly, while Enterprise counts as lower
		// than Pro.
		assertFalse(ServiceLevel.Trial.isLowerThan("ReadOnly"));
		assertTrue(ServiceLevel.Enterprise.isLowerThan("Pro"));
		assertTrue(ServiceLevel.Trial.isLowerOrEqualThan(ServiceLevel.Trial));
		assertSame(ServiceLevel.Enterprise, ServiceLevel.Trial.getHigher(ServiceLevel.Enterprise));
		assertSame(ServiceLevel.Enterprise, ServiceLevel.Enterprise.getHigher(ServiceLevel.ReadOnly));

		assertTrue(ServiceLevel.isValidServiceLevel("Enterprise"));
		assertFalse(ServiceLevel.isValidServiceLevel(SecurityRuleConstants.SERVICELEVEL_DEFAULT));
		assertTrue(ServiceLevel.isCovered(ServiceLevel.Trial, List.of(ServiceLevel.Trial, ServiceLevel.Enterprise)));
		// ReadOnly is not covered by a list holding only Enterprise, though Enterprise ranks above
		// it.
		assertFalse(ServiceLevel.isCovered(ServiceLevel.ReadOnly, List.of(ServiceLevel.Enterprise)));
	}
}
