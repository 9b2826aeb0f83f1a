/*
 * Describes a method by name, owner class, parameter and return types, signature, flags, static or
 * constructor kind.
 */
package com.quanetro.interfaces.trace;

import java.util.List;

public interface IUniqueMethod {
	boolean isConstructor();

	int getFlags();

	String getName();

	List<String> getParameterTypes();

	String getParentClassName();

	String getReturnTypeName();

	String getSignature();

	boolean isStaticMethod();
	
}
