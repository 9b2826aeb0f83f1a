/*
 * Mutable summary card for one trace: header and body snippets, title, severity, hidden flag and
 * owning trace id. The rule classes fill it through these setters.
 */
package com.quanetro.interfaces.babelfish;

public interface ICard {
	ISnippet getBody();
	void setBody(ISnippet body);
	ISnippet getHeader();
	void setHeader(ISnippet header);
	boolean isHidden();
	void setHidden(boolean hidden);
	String getSeverity();
	void setSeverity(String severity);
	String getTitle();
	void setTitle(String title);
	String getTraceId();
	void setTraceId(String traceId);
}
