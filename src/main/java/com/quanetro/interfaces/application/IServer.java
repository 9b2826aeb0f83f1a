/*
 * Read-only view of a server: its numeric id and engine version string.
 */
package com.quanetro.interfaces.application;

public interface IServer {
	
	long getId();

	String getEngineVersion();
}
