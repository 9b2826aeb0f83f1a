/*
 * Read-only view of a captured HTTP request: body, headers, parameters, method, URI, query string,
 * port and protocol details.
 */
package com.quanetro.interfaces.request;

import java.util.List;

public interface IHttpRequest {
	String getBody(); 
	String getContentType();
	List<IHttpHeader> getHeaders(); 
	String getMethod(); 
	boolean isMultipart();
	List<IHttpParameter> getParameters(); 
	int getPort(); 
	String getProtocol(); 
	String getQs();
	String getUri();
	String getVersion();
}
