/*
 * Declares a recorded object's hash code, string form and tracked flag.
 */
package com.quanetro.interfaces.trace;

public interface IInstance {
	int getHashCode();

	String getStrValue();

	boolean isTracked();
}
