package com.quanetro.interfaces.util;

import java.util.regex.Pattern;

/** Miscellaneous utilities */
public class HttpUtil {
	private static final Pattern TOKEN_PATTERN = Pattern.compile("(?<=/)\\d+(?=/)");
	private static final Pattern END_TOKEN_PATTERN = Pattern.compile(".*/[\\d]+$");

	public static final String PATH_TOKEN = "{n}";

	/** Process the given uri known as a path by normalizing it 
	 * <ol>
	 * 	<li>strips query string and related fragments</li>
	 * 	<li>strips path variable related fragments</li>
	 *  <li>caps numbers in to a token marker, id, SSN, etc will all be converted to a "{n}"</li>
	 * </ol>
	 * @param uri - the request path to normalize
	 * @return the normalized path, ex. "/contrast-war/videogames/players/{n}" */
	public static String toNormalizedURI(String uri) {
		int semicolonIndex;
		// Throws NullPointerException on null input; the matrix part after ';' is removed before
		// the query string.
		if ((semicolonIndex = uri.indexOf(';')) != -1) {
			uri = uri.substring(0, semicolonIndex);
		}
		int queryStringIndex;
		if ((queryStringIndex = uri.indexOf('?')) != -1) {
			uri = uri.substring(0, queryStringIndex);
		}
		// The slashes around a number are looked at, not consumed, so adjacent numbers all match;
		// the trailing check below handles the final segment.
		String normalized = TOKEN_PATTERN.matcher(uri).replaceAll(PATH_TOKEN);
		
		//If the last segment of the normalized uri is a number (e.g. /2/players/5/details/2)
		//we strip off the last segment and replace it with our standard {n}
		if(END_TOKEN_PATTERN.matcher(normalized).matches()) {
			// Keeps the trailing slash, e.g. "/players/5" becomes "/players/" then "/players/{n}".
			normalized = normalized.substring(0, normalized.lastIndexOf("/") + 1);
			normalized = normalized + PATH_TOKEN;
		}

		return normalized.trim();
	}
}
