/*
 * Checked exception carrying only a message, declared by ITraceHelper.getTrace.
 */
package com.quanetro.interfaces.trace;

public class TraceException extends Exception {

	public TraceException(String message) {
		super(message);
	}

}
