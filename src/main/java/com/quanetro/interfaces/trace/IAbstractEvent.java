/*
 * Declares one recorded event of a trace: called method, receiver, parameters, return value,
 * stack, taint, plus index constants.
 */
package com.quanetro.interfaces.trace;

import java.util.List;

public interface IAbstractEvent {
	int FIRST = 0;
	int LAST = Integer.MAX_VALUE;
	
	String getCodeContext();

	String getLineOfCode();

	IInstance getObject();

	IUniqueMethod getMethod();

	List<IParameter> getParameters();

	IReturnValue getReturnValue();

	List<IStackFrame> getStack();

	String getTaint();

	String getType();
}
