/*
 * Looks up stored traces and their properties by uuid, or a trace by application and rule; only
 * getTrace declares TraceException.
 */
package com.quanetro.interfaces.trace;

import java.util.Map;

public interface ITraceHelper {

	ITrace getTrace(String uuid) throws TraceException;
	
	ITrace findExistingTraceByAppAndRule(String appId, String ruleId);
	
	ITraceProperty getTracePropertyByTraceAndName(String uuid, String name);

	Map<String, ITraceProperty> findTracePropertiesByTrace(String uuid);
}
