/*
 * Provides the services that security rules call on. These include factories for new cards,
 * snippets, trace views and stories, plus a babelfish lookup by language. It also offers title and
 * subtitle caching and uuid-based lookups of trace properties and last-event details. In the shown
 * rules, processResource receives the rule id, a resource name such as "risk-web.vm" and a
 * parameter map, and its string result becomes the risk or recommendation HTML.
 */
package com.quanetro.interfaces.rule;

import com.quanetro.interfaces.application.IApplication;
import com.quanetro.interfaces.babelfish.IBabelfish;
import com.quanetro.interfaces.babelfish.ICard;
import com.quanetro.interfaces.babelfish.ISnippet;
import com.quanetro.interfaces.babelfish.IStory;
import com.quanetro.interfaces.trace.IStackFrame;
import com.quanetro.interfaces.trace.ITrace;

import java.util.List;
import java.util.Map;

/**
 *
 * An <span style="font-family: monospace">IRuleHelper</span> is a structure that provides convenience methods for
 * <span style="font-family: monospace">ISecurityRule</span>s.
 */

public interface IRuleHelper {

	/**
	 * PropertySecurityRule.getCard takes its card from here, then fills in the title, trace id,
	 * severity, header and body.
	 */
	ICard getNewCard();

	ISnippet getNewSnippet();

	/**
	 * PropertySecurityRule.toView starts from this object and sets every field on it.
	 */
	ITraceView getNewTraceView();

	IStory getNewStory();

	IBabelfish getBabelfish(String language);

	/**
	 * The rule is passed along with the uuid, which lets the cached title belong to that rule.
	 */
	String getTitleFromCache(String uuid, ISecurityRule securityRule);

	void invalidateTraceTitleByUuid(String uuid);

	String getSubtitleFromCache(String uuid, ISecurityRule securityRule);

	String getLanguageFromApplication(String appId);

	String getLanguageFromTraceUuid(String uuid);

	String getLastEventUniqueMethodNameByUuid(String uuid);

	String getLastEventProbableCallerByUuid(String uuid);

	String getLastEventLastCustomFrameByUuid(String uuid);

	String getLastEventUniqueMethodParentClassName(String uuid);

	String getLastEventJSPByUuid(String uuid);

	String getLastEventJSPForStack(List<IStackFrame> frames);

	String getLastEventFirstparameterValueByTraceUuid(String uuid);

	String getTracePropertyByUuid(String uuid, String name);

	String getTracePageCountByUuid(String uuid);

	String getTriggerPage(String uuid);

	String getTriggerPage(ITrace trace);

	String getEvidenceByTraceUuid(String uuid);

	ISnippet getSourcesAsSnippet(String uuid);

	String getReportRecommendation(String id, IApplication application);

	String getReportIntroduction(String id, String reportLanguage);

	/**
	 * The shown rules use this as the sole way to turn a rule id, a resource name and a parameter
	 * map into text.
	 */
	String processResource(String id, String name, Map<String, Object> map);

	String processTextResource(String id, String name);

	IApplication findApplicationWithTechnologiesByTraceUuid(String id);

	RuleSeverity getSeverity(String impact, String likelihood);
}
