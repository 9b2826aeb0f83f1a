/*
 * Turns a trace into snippets: a source description, the probable caller code, and recreated code
 * limited by a line span.
 */
package com.quanetro.interfaces.babelfish;

import com.quanetro.interfaces.trace.ITrace;

public interface IBabelfish {
	ISnippet toSourceDescription(ITrace trace);
	ISnippet getProbableCallerCode(ITrace trace, int spanInLines);
	ISnippet getCodeRecreationContent (ITrace trace, int spanInLines);
}
