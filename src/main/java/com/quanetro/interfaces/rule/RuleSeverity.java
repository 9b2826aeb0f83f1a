/*
 * Holds two severity scales and lookup tables between them: a five-value enum with display labels,
 * and a three-level numeric rating plus None keyed by the strings High, Medium and Low.
 * SEVERITY_LEVELS maps a score from 1 to 9 onto the enum.
 */
package com.quanetro.interfaces.rule;

import java.util.HashMap;
import java.util.Map;

public enum RuleSeverity {
	NOTE("Note"), LOW("Low"), MEDIUM("Medium"), HIGH("High"), CRITICAL("Critical");
	private String label;

	private RuleSeverity(final String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public static final String RATING_HIGH = "High";
	public static final String RATING_MEDIUM = "Medium";
	public static final String RATING_LOW = "Low";

	public static final int LEVEL_NONE = 0;
	public static final int LEVEL_LOW = 1;
	public static final int LEVEL_MEDIUM = 2;
	public static final int LEVEL_HIGH = 3;

	/**
	 * LEVEL_CODES maps "None" to 0, but getScore does not accept that string.
	 */
	public static final Map<String, Integer> LEVEL_CODES = new HashMap<String, Integer>();
	public static final Map<Integer, String> LEVEL_STRINGS = new HashMap<Integer, String>();
	public static final Map<Integer, RuleSeverity> SEVERITY_LEVELS = new HashMap<Integer, RuleSeverity>();

	static {
		LEVEL_CODES.put("None", LEVEL_NONE);
		LEVEL_CODES.put(RATING_LOW, LEVEL_LOW);
		LEVEL_CODES.put(RATING_MEDIUM, LEVEL_MEDIUM);
		LEVEL_CODES.put(RATING_HIGH, LEVEL_HIGH);

		LEVEL_STRINGS.put(LEVEL_NONE, "None");
		LEVEL_STRINGS.put(LEVEL_LOW, RATING_LOW);
		LEVEL_STRINGS.put(LEVEL_MEDIUM, RATING_MEDIUM);
		LEVEL_STRINGS.put(LEVEL_HIGH, RATING_HIGH);

		// Scores map as 1 Note, 2 Low, 3 to 5 Medium, 6 to 8 High and 9 Critical; any other key,
		// such as 0 or 10, gives null from get.
		SEVERITY_LEVELS.put(1, NOTE);
		SEVERITY_LEVELS.put(2, LOW);
		SEVERITY_LEVELS.put(3, MEDIUM);
		SEVERITY_LEVELS.put(4, MEDIUM);
		SEVERITY_LEVELS.put(5, MEDIUM);
		SEVERITY_LEVELS.put(6, HIGH);
		SEVERITY_LEVELS.put(7, HIGH);
		SEVERITY_LEVELS.put(8, HIGH);
		SEVERITY_LEVELS.put(9, CRITICAL);
	}

	/**
	 * Matching ignores case, so "high" gives 3; "None", null or any other string throws
	 * IllegalArgumentException.
	 */
	public static int getScore(String rating) {
		if (RATING_LOW.equalsIgnoreCase(rating)) {
			return LEVEL_LOW;
		} else if (RATING_MEDIUM.equalsIgnoreCase(rating)) {
			return LEVEL_MEDIUM;
		} else if (RATING_HIGH.equalsIgnoreCase(rating)) {
			return LEVEL_HIGH;
		} else {
			throw new IllegalArgumentException("Unknown rating " + rating);
		}
	}

}
