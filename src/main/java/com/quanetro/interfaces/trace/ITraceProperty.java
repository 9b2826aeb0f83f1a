/*
 * Declares a named trace property holding a string value, updated or upserted per rule id.
 */
package com.quanetro.interfaces.trace;

public interface ITraceProperty {

	long getHash();

	long getId();

	String getName();

	void update(String ruleId);

	void set(String name, String json);

	void setTrace(ITrace manageTrace);

	void upsert(String ruleId);

	String getValue();
}
