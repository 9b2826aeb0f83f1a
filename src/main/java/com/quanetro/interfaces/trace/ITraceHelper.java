package com.quanetro.interfaces.trace;

import java.util.Map;

/**
 * Looks traces and their properties up by UUID.
 */
public interface ITraceHelper {

	ITrace getTrace(String uuid) throws TraceException;
	
	ITrace findExistingTraceByAppAndRule(String traceUuid, String ruleName);
	
	ITraceProperty getTracePropertyByTraceAndName(String uuid, String string);

	Map<String, ITraceProperty> findTracePropertiesByTrace(String uuid);
}
