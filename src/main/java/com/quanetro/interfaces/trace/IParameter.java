/*
 * Declares a recorded argument's hash code, string form and tracked flag.
 */
package com.quanetro.interfaces.trace;

public interface IParameter {
	int getHashCode();

	String getStrValue();

	boolean isTracked();
}
