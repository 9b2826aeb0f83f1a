/*
 * Exposes one technology entry as a string, as listed by IApplication.
 */
package com.quanetro.interfaces.application;

public interface ITechnology {
	String getTechnology();
}
