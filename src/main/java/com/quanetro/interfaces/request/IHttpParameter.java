/*
 * One HTTP request parameter as a name and value pair.
 */
package com.quanetro.interfaces.request;

public interface IHttpParameter {

	String getName(); 
	String getValue();
}
