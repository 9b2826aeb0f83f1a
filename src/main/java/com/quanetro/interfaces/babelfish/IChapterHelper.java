/*
 * Builds story chapters from a trace: code recreation, location, source, and data flow for a given
 * parameter index, most limited by a line span. It also creates empty configuration, data-flow and
 * properties chapters for callers to fill.
 */
package com.quanetro.interfaces.babelfish;

import com.quanetro.interfaces.trace.ITrace;

public interface IChapterHelper {
	
	IChapter getCodeRecreationChapter(ITrace trace, int spanInLines);
	IChapter getDataFlowChapter(ITrace trace, int spanInLines, int parameterIndex) throws BabelfishException;
	IChapter getLocationChapter(ITrace trace, int spanInLines) throws BabelfishException;
	IChapter getSourceChapter(ITrace trace) throws BabelfishException;
	IChapter getNewConfigurationChapter();	
	IChapter getNewDataFlowChapter();
	IPropertiesChapter getNewPropertiesChapter();
}
