/*
 * Holds string constants shared by rules: line separators, category names, service level names,
 * severity ratings and language names. Several values equal literals used elsewhere, such as
 * Cryptography in RegexSecurityRule.getCategory and .NET in its language checks.
 */
package com.quanetro.interfaces.rule;

public final class SecurityRuleConstants {

	/**
	 * Read from the running JVM's line.separator property, so it varies by platform, for example
	 * \n or \r\n; NL2 joins two of them to make a blank line.
	 */
	public final static String NL = System.getProperty("line.separator");
	public final static String NL2 = NL + NL;

	public final static String DEFAULT_TITLE = "";

	// ------------------------
	// Categories
	// ------------------------
	public static final String CATEGORY_XSS = "XSS";
	/**
	 * Category names are the display strings that getCategory returns, as Cryptography is for
	 * RegexSecurityRule.
	 */
	public static final String CATEGORY_INJECTION = "Injection";
	public static final String CATEGORY_AUTHENTICATION = "Authentication";
	public static final String CATEGORY_ACCESSCONTROL = "Access Control";
	public static final String CATEGORY_INPUTVALIDATION = "Input Validation";
	public static final String CATEGORY_CRYPTOGRAPHY = "Cryptography";
	public static final String CATEGORY_SESSIONMANAGEMENT = "Session Management";
	public static final String CATEGORY_CACHING = "Caching";
	public static final String CATEGORY_AVAILABILITY = "Availability";
	public static final String CATEGORY_SECURECOMMUNICATIONS = "Secure Communications";
	public static final String CATEGORY_ERRORHANDLING = "Error Handling";
	public static final String CATEGORY_CONFIGURATION = "Configuration";
	public static final String CATEGORY_CVE = "CVE";

	// ------------------------
	// Service Level
	// ------------------------

	public static final String SERVICELEVEL_TRIAL = "Trial";
	public static final String SERVICELEVEL_PRO = "Pro";
	public static final String SERVICELEVEL_ENTERPRISE = "Enterprise";
	public static final String SERVICELEVEL_DEFAULT = SERVICELEVEL_PRO;

	// ------------------------
	// Severity
	// ------------------------
	public static final String LEVEL_LOW = "Low";
	/**
	 * Together with LEVEL_LOW above, these equal RuleSeverity.RATING_LOW, RATING_MEDIUM and
	 * RATING_HIGH, the strings RuleSeverity.getScore accepts.
	 */
	public static final String LEVEL_MEDIUM = "Medium";
	public static final String LEVEL_HIGH = "High";

	// ------------------------
	// Programming Languages
	// ------------------------
	public static final String JAVA = "Java";
	/**
	 * This is the exact string RegexSecurityRule compares trace languages against with
	 * case-sensitive equals.
	 */
	public static final String DOT_NET = ".NET";
	public static final String COLD_FUSION = "ColdFusion";
	public static final String NODE = "Node";
}
