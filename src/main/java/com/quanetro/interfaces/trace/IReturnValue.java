/*
 * Declares a recorded return value: bit set, hash code, string, tracked flag.
 */
package com.quanetro.interfaces.trace;

import java.util.BitSet;

public interface IReturnValue {

	BitSet getBitset();
	
	int getHashCode();

	String getStrValue();

	boolean isTracked();
}
