/*
 * Abstract base for security rules that gives defaults for the ISecurityRule contract and thin
 * delegates to three injected helpers. Most lookups by trace uuid go to ruleHelper, trace and
 * property lookups go to traceHelper, and story chapters come from chapterHelper; all three are
 * dereferenced without checks, so their setters must run before the matching methods. Template
 * text is produced by handing ruleHelper.processResource a rule id, a template name and a map
 * seeded by makeMap. Many hooks return null, -1 or false until a subclass overrides them.
 */
package com.quanetro.interfaces.rule;

import com.quanetro.interfaces.application.IApplication;
import com.quanetro.interfaces.application.IServer;
import com.quanetro.interfaces.babelfish.BabelfishException;
import com.quanetro.interfaces.babelfish.IChapterHelper;
import com.quanetro.interfaces.babelfish.ISnippet;
import com.quanetro.interfaces.request.IRequestCondition;
import com.quanetro.interfaces.trace.IAbstractEvent;
import com.quanetro.interfaces.trace.IStackFrame;
import com.quanetro.interfaces.trace.ITrace;
import com.quanetro.interfaces.trace.ITraceHelper;
import com.quanetro.interfaces.trace.ITraceProperty;
import com.quanetro.interfaces.trace.TraceException;
import com.quanetro.interfaces.trace.TracePropertyJSON;
import com.quanetro.interfaces.util.HtmlUtil;
import com.quanetro.interfaces.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class SecurityRule implements ISecurityRule {

	protected IChapterHelper chapterHelper;

	@Override
	public IChapterHelper getChapterHelper() {
		return chapterHelper;
	}

	@Override
	public void setChapterHelper(IChapterHelper chapterHelper) {
		this.chapterHelper = chapterHelper;
	}

	protected IRuleHelper ruleHelper;

	@Override
	public IRuleHelper getRuleHelper() {
		return ruleHelper;
	}

	@Override
	public void setRuleHelper(IRuleHelper ruleHelper) {
		this.ruleHelper = ruleHelper;
	}

	protected ITraceHelper traceHelper;

	@Override
	public ITraceHelper getTraceHelper() {
		return traceHelper;
	}

	@Override
	public void setTraceHelper(ITraceHelper traceHelper) {
		this.traceHelper = traceHelper;
	}

	@Override
	public String titleFromCache(String traceUuid) {
		// Caching is done by ruleHelper, which receives this rule along with the uuid.
		return ruleHelper.getTitleFromCache(traceUuid, this);
	}

	@Override
	public String subtitleFromCache(String traceUuid) {
		return ruleHelper.getSubtitleFromCache(traceUuid, this);
	}

	@Override
	public String getSeverity() {
		// ruleHelper derives a RuleSeverity from the subclass's impact and likelihood, and only
		// its label, such as High, is returned.
		return ruleHelper.getSeverity(this.getImpact(), this.getLikelihood()).getLabel();
	}

	@Override
	public String getServiceLevel() {
		// Every rule reports the Enterprise service level unless a subclass overrides this.
		return ServiceLevel.Enterprise.name();
	}

	/*
	 * Shared rule methods
	 */
	public Map<String, Object> makeMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		// String methods
		map.put("enc", new StringUtil());
		return map;
	}

	public String languageFromAppId(String appId) {
		return ruleHelper.getLanguageFromApplication(appId);
	}

	public String languageFromTraceId(String traceId) {
		return ruleHelper.getLanguageFromTraceUuid(traceId);
	}

	public String property(String property, String traceUuid) {
		return ruleHelper.getTracePropertyByUuid(traceUuid, property);
	}

	public ITraceProperty traceProperty(String propertyName, String traceUuid) {
		return traceHelper.getTracePropertyByTraceAndName(traceUuid, propertyName);
	}

	public String lastEventUniqueMethodName(String traceUuid) {
		return ruleHelper.getLastEventUniqueMethodNameByUuid(traceUuid);
	}

	/**
	 * Get the evidence of a trace
	 * 
	 * @param traceUuid
	 *            the trace's uuid
	 * @return the evidence
	 */
	@Override
	public String evidence(String traceUuid) {
		return ruleHelper.getEvidenceByTraceUuid(traceUuid);
	}

	public String lastEventProbableCaller(String traceUuid) {
		return ruleHelper.getLastEventProbableCallerByUuid(traceUuid);
	}

	public String lastEventLastCustomFrame(String traceUuid) {
		return ruleHelper.getLastEventLastCustomFrameByUuid(traceUuid);
	}

	public String lastEventUniqueMethodParentClassName(String traceUuid) {
		return ruleHelper.getLastEventUniqueMethodParentClassName(traceUuid);
	}

	public ITrace findExistingTrace(String appId, String ruleId) {
		return traceHelper.findExistingTraceByAppAndRule(appId, ruleId);
	}

	public Map<String, ITraceProperty> findTraceProperties(String traceUuid) {
		return traceHelper.findTracePropertiesByTrace(traceUuid);
	}

	public void persistProperty(ITraceProperty property) {
		// Both writes are tagged with this rule's id; persistProperty upserts while updateProperty
		// only updates.
		property.upsert(getId());
	}

	public void updateProperty(ITraceProperty property) {
		property.update(getId());
	}

	public void updateTrace(ITrace trace) {
		trace.update();
	}

	public void invalidateTraceTitle(String traceUuid) {
		ruleHelper.invalidateTraceTitleByUuid(traceUuid);
	}

	public String page(String traceUuid) {
		return ruleHelper.getTriggerPage(traceUuid);
	}

	public String page(ITrace trace) {
		return ruleHelper.getTriggerPage(trace);
	}

	@Override
	public String preprocess(ITrace t, String appId, IServer server) {
		// By default no preprocessing result is produced and null is returned.
		return null;
	}

	/*
	 * Create trace properties
	 */

	@Override
	public void processProperties(ITrace trace, Element properties) {

		// Only Element children become properties, named by tag and valued by text content; text
		// nodes such as whitespace between tags, and comments, are skipped. For example
		// <properties><cookieName>x</cookieName></properties> creates cookieName with value x.
		NodeList propertyNodes = properties.getChildNodes();
		for (int i = 0; i < propertyNodes.getLength(); i++) {
			Node node = propertyNodes.item(i);
			if (node instanceof Element) {
				Element property = (Element) node;
				trace.createNewProperty(property.getTagName(), property.getTextContent());
			}
		}
	}

	public String tracePropertyCount(String traceUuid) {
		return ruleHelper.getTracePageCountByUuid(traceUuid);
	}

	public String lastEventJSP(String traceUuid) {
		return ruleHelper.getLastEventJSPByUuid(traceUuid);
	}

	public String lastEventJSP(List<IStackFrame> stack) {
		return ruleHelper.getLastEventJSPForStack(stack);
	}

	/**
	 * Gets a representation of the trace's source events.
	 * 
	 * @param traceUuid
	 *            the trace's uuid
	 * @return the text of the sources snippet
	 */
	public String sources(String traceUuid) {
		return sourcesSnippet(traceUuid).getText();
	}

	public ISnippet sourcesSnippet(String traceUuid) {
		return ruleHelper.getSourcesAsSnippet(traceUuid);
	}

	@Override
	public boolean hasMatchingRequest(ITrace t, IRequestCondition condition) {
		return t.matchesRequestCondition(condition);
	}

	String lookForUriHashMatch(String appId, long serverId, ITrace trace) {
		return trace.lookForUriHashMatch(appId, serverId);
	}

	@Override
	public boolean isCollapsed() {
		return false;
	}

	public ITraceProperty convertHtmlPropertiesToJSONProperty(ITrace trace) {
		return trace.convertHtmlPropertiesToJSONProperty();
	}

	/*
	 * Complex form properties
	 */
	public void calculateStartAndEnd(final TracePropertyJSON evidence, final String vulnerableTagStart) {
		// this is a trace property with the html source
		final String html = evidence.getHtml();

		// Searches from the evidence's current start index through up to 25 occurrences of
		// vulnerableTagStart, keeping the first whose text up to the next > passes isVulnerable.
		// The stored end index is the position of that >, so the tested tag excludes it. For html
		// <p><form a><form b> and tag <form from 0, the first match is at 3 with end 10, testing
		// <form a; if rejected, the search resumes at 4 and finds 11.
		int start = evidence.getStartIdx();
		for (int count = 0; count < 25; count++) {
			evidence.setStartIdx(html.indexOf(vulnerableTagStart, start));
			// No further occurrence means the whole html becomes the range.
			if (evidence.getStartIdx() < 0) {
				evidence.setStartIdx(0);
				evidence.setEndIdx(html.length());
				return;
			}
			start = evidence.getStartIdx();
			evidence.setEndIdx(html.indexOf(">", start));
			// No > after the tag (indexOf gives -1) also falls back to the whole html.
			if (evidence.getEndIdx() < evidence.getStartIdx()) {
				evidence.setStartIdx(0);
				evidence.setEndIdx(html.length());
				return;
			}

			if (this.isVulnerable(html.substring(evidence.getStartIdx(), evidence.getEndIdx()))) {
				return;
			} else {
				// Stepping one past the match keeps indexOf from returning the same position
				// again.
				start = evidence.getStartIdx() + 1;
			}
		}
		// After 25 rejected tags the range likewise becomes the whole html.
		evidence.setStartIdx(0);
		evidence.setEndIdx(html.length());
	}

	public boolean isVulnerable(final String formTag) {
		// The default accepts every tag, so calculateStartAndEnd stops at the first complete match
		// unless a subclass narrows this.
		return true;
	}

	public String deHtmlifyEvidence(String evidence) {
		return HtmlUtil.deHtmlifyTraceEvidence(evidence);
	}

	public String htmlifyEvidence(String evidence) {
		return HtmlUtil.htmlifyTraceEvidence(evidence);
	}

	public String mustachifyEvidence(String evidence) {
		return HtmlUtil.mustachifyTraceEvidence(evidence);
	}

	@Override
	public void verifyTraceNotNull(final ITrace trace) throws BabelfishException {
		// Card and story builders call this first so they stop before dereferencing the trace.
		if (trace == null) {
			throw new BabelfishException("Trace is null - unable to make card for SQL injection");
		}
	}

	@Override
	public void verifyTraceAndEventsExist(final ITrace trace) throws BabelfishException {
		if (trace == null) {
			throw new BabelfishException("Trace is null - unable to make card");
		}
		List<IAbstractEvent> bfEvents = trace.getEvents();
		// A null or empty event list is rejected, so callers that read the last event can rely on
		// one existing.
		if (bfEvents == null || bfEvents.isEmpty()) {
			throw new BabelfishException("Trace Events are null or empty - unable to make card for trace " + trace.getUuid());
		}
	}

	@Override
	public ITrace getTrace(String uuid) throws TraceException {
		return traceHelper.getTrace(uuid);
	}

	@Override
	public boolean isFree() {
		return false;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	/*
	 * VM Methods
	 */

	@Override
	public String getReportRecommendation(IApplication app) {
		return ruleHelper.getReportRecommendation(getId(), app);
	}

	@Override
	public String getReportIntroduction(String lang) {
		return ruleHelper.getReportIntroduction(getId(), lang);
	}

	/**
	 * These template hooks return null, or -1 for the parameter index, until a subclass supplies a
	 * value.
	 */
	@Override
	public String getEvidenceIntro() {
		return null;
	}

	@Override
	public int getParameterIndex() {
		return -1;
	}

	@Override
	public String buildLocation(String uuid) {
		return null;
	}

	public String buildLocation(ITrace t) {
		return null;
	}

	@Override
	public String buildConfig(String id) {
		return null;
	}

	@Override
	public String getTitleIntro() {
		return null;
	}

	@Override
	public String getConfigIntro() {
		return null;
	}

	@Override
	public String getASPXTitleIntro() {
		return null;
	}

	@Override
	public ISnippet buildRiskSnippet(ITrace trace) {
		// Risk and recommendation snippets share one recipe: makeMap plus buildVMParameters, a
		// rule-specific mustache template, then buildSnippet on a new snippet.
		Map<String, Object> map = makeMap();
		map.putAll(buildVMParameters(trace));
		String formattedText = ruleHelper.processResource(this.getId(), "risk-mustache.vm", map);
		ISnippet mustache = ruleHelper.getNewSnippet();
		mustache.buildSnippet(formattedText);
		return mustache;
	}

	@Override
	public ISnippet buildRecommendationSnippet(ITrace trace) {
		Map<String, Object> map = makeMap();
		map.putAll(buildVMParameters(trace));
		String formattedText = ruleHelper.processResource(this.getId(), "recommendation-mustache.vm", map);
		ISnippet mustache = ruleHelper.getNewSnippet();
		mustache.buildSnippet(formattedText);
		return mustache;
	}

	@Override
	public Map<String, String> buildVMParameters(ITrace trace) {
		// The default returns the shared EMPTY_MAP instance, so no parameters are added.
		return EMPTY_MAP;
	}

	public String getPropValue(ITraceProperty prop) {
		String value = null;
		// A null property yields null rather than throwing.
		if (prop != null) {
			value = prop.getValue();
		}
		return value;
	}

	@Override
	public String processTitle(ITrace trace, IApplication application, long serverId, Date received) {
		// Title and subtitle are computed here from the trace and handed, with the rule,
		// application and server ids and the receipt date, to trace.processTitle, whose result is
		// returned.
		String title = this.getTitle(trace);
		String subtitle = this.getSubtitle(trace);
		return trace.processTitle(this.getId(), application.getId(), serverId, received, title, subtitle);
	}

	@Override
	public boolean isAppRuleUnique() {
		return false;
	}

	/**
	 * One static map shared by every rule and used wherever an empty parameter or variable map is
	 * needed.
	 */
	public static Map<String, String> EMPTY_MAP = new HashMap<String, String>();

	/**
	 * Each rule instance holds its own pretty-printing Gson.
	 */
	public Gson gson = new GsonBuilder().setPrettyPrinting().create();

}
