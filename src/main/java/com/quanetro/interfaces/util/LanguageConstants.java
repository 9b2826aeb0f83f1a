/*
 * Defines language name strings and a list of the languages counted as available, which the static
 * block fills once when the class loads.
 */
package com.quanetro.interfaces.util;

import java.util.ArrayList;
import java.util.List;

public final class LanguageConstants {
	public static final String JAVA = "Java";
	public static final String RUBY = "Ruby";
	public static final String COLDFUSION = "ColdFusion";
	public static final String DOTNET = ".NET";
	public static final String NODE = "Node";
	public static final String DOTNET_ALT = "dotnet";

	/**
	 * Holds three of the six names, in order Java, .NET, Node; Ruby, ColdFusion and the "dotnet"
	 * spelling are not added.
	 */
	public static final List<String> AVAILABLE_LANGUAGES = new ArrayList<>();
	static {
		AVAILABLE_LANGUAGES.add(JAVA);
		AVAILABLE_LANGUAGES.add(DOTNET);
		AVAILABLE_LANGUAGES.add(NODE);
	}
}
