package com.quanetro.interfaces.trace;

/**
 * The HTML of a trace property, read from JSON, with the start and end index of its vulnerable
 * tag.
 */
public class TracePropertyJSON {

	private String html;
	/**
	 * startIdx and endIdx are positions in html that bound the vulnerable tag.
	 */
	private int startIdx;
	private int endIdx;

	public String getHtml() {
		return html;
	}

	public int getStartIdx() {
		return startIdx;
	}

	public void setStartIdx(int startIdx) {
		this.startIdx = startIdx;
	}

	public int getEndIdx() {
		return endIdx;
	}

	public void setEndIdx(int endIdx) {
		this.endIdx = endIdx;
	}
}
