/*
 * Chapter that also holds trace properties keyed by string, with an add method and a lookup by
 * trace uuid.
 */
package com.quanetro.interfaces.babelfish;

import com.quanetro.interfaces.trace.ITraceProperty;

import java.util.Map;

public interface IPropertiesChapter extends IChapter {
	
	Map<String, ITraceProperty> getProperties();
	
	void addProperty(ITraceProperty property);
	
	ITraceProperty getPropertyValue(String traceUuid);

}
