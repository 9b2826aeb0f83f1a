/*
 * Orders service levels by declaration position and offers comparisons and name lookups on that
 * order. ReadOnly ranks lowest and Enterprise highest, so inserting or moving a constant changes
 * every comparison.
 */
package com.quanetro.interfaces.rule;

import java.util.List;

/**
 * Service Levels
 */
public enum ServiceLevel {
	ReadOnly, Trial, Enterprise;

	public String getName() {
		return this.name();
	}

	public boolean isHigherThan(ServiceLevel level) {
		return this.ordinal() > level.ordinal();
	}

	public boolean isLowerThan(ServiceLevel level) {
		return this.ordinal() < level.ordinal();
	}

	/**
	 * Names must match exactly; a null or unknown name ranks above every level, so true is
	 * returned.
	 */
	public boolean isLowerThan(String name) {
		for (ServiceLevel level : ServiceLevel.values()) {
			if (level.name().equals(name)) {
				return isLowerThan(level);
			}
		}
		return true;
	}

	public boolean isLowerOrEqualThan(ServiceLevel level) {
		return this.ordinal() <= level.ordinal();
	}

	public ServiceLevel getHigher(ServiceLevel level) {
		// When both levels are equal the argument is returned.
		return this.ordinal() <= level.ordinal() ? level : this;
	}

	public static boolean isValidServiceLevel(final String value) {
		for (ServiceLevel level : ServiceLevel.values()) {
			// Matching is case-sensitive, and value must not be null or equals throws
			// NullPointerException.
			if (value.equals(level.name())) {
				return true;
			}
		}

		return false;
	}

	public static boolean isCovered(final ServiceLevel level, final List<ServiceLevel> validLevels) {
		for (ServiceLevel referenceLevel : validLevels) {
			// Comparing names gives the same result as comparing the constants themselves.
			if (referenceLevel.name().equals(level.name())) {
				return true;
			}
		}

		return false;
	}
}
