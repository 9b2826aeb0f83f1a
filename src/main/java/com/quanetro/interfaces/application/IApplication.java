/*
 * Read-only view of an application: its id, technology list and language.
 */
package com.quanetro.interfaces.application;

import java.util.List;

public interface IApplication {
	String getId();
	List<ITechnology> getTechnologies();
    String getLanguage();
}
