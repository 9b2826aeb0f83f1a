/*
 * Declares one stack frame: class, method, file, line, index, type and summaries.
 */
package com.quanetro.interfaces.trace;

public interface IStackFrame {
	String getClassName();

	String getDescription();

	String getFileName();

	int getLineNumber();

	String getMethodName();

	String getShortSummary();

	int getStackIndex();

	String getType();

}
