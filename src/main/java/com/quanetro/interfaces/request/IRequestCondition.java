/*
 * Condition on one request property (URI, query string or method), with a value and a fuzzy flag.
 */
package com.quanetro.interfaces.request;

public interface IRequestCondition {
	
	enum Property {
        URI, QueryString, Method
    }
	
	boolean isFuzzy();	
	Property getProperty();
	String getValue();
}
