/*
 * Mutable story for one trace: an ordered chapter list, a risk snippet, a hidden flag and the
 * trace id.
 */
package com.quanetro.interfaces.babelfish;

import java.util.List;

public interface IStory {
	List<IChapter> getChapters();
	void setChapters(List<IChapter> chapters);
	String getTraceId();
	void setTraceId(String traceId);
	ISnippet getRisk();
	void setRisk(ISnippet risk);
	boolean isHidden();
	void setHidden(boolean hidden);
}
