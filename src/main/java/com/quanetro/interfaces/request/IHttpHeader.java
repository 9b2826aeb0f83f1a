/*
 * One HTTP header as a name and value pair.
 */
package com.quanetro.interfaces.request;

public interface IHttpHeader {

	String getName();
	String getValue();
    
}
