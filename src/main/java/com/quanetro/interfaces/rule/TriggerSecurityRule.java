/*
 * Titles a trace as the rule name plus " observed at " and the probable caller found in the stack
 * of its last event. processTitle hashes that title with CRC32 and, per rule and application,
 * either merges a repeat report into the earlier trace with the same hash or stores the new title.
 * Risk and recommendation text is rendered by ruleHelper from templates filled with the language,
 * and the view, card and story combine it with babelfish code snippets and chapterHelper chapters.
 */
package com.quanetro.interfaces.rule;

import com.quanetro.interfaces.application.IApplication;
import com.quanetro.interfaces.babelfish.BabelfishException;
import com.quanetro.interfaces.babelfish.IBabelfish;
import com.quanetro.interfaces.babelfish.ICard;
import com.quanetro.interfaces.babelfish.IChapter;
import com.quanetro.interfaces.babelfish.IStory;
import com.quanetro.interfaces.trace.IAbstractEvent;
import com.quanetro.interfaces.trace.IParameter;
import com.quanetro.interfaces.trace.ITrace;
import com.quanetro.interfaces.util.CodeUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import org.apache.commons.lang.StringUtils;

public abstract class TriggerSecurityRule extends SecurityRule {

	/**
	 * Serves as both the intro text and its format for the location chapter in getStory, with an
	 * empty variable map.
	 */
	private static final String LOC_INTRO_TEXT = "The code:";

	@Override
	public String getTitle(ITrace trace) {
		// The subtitle begins with a space, so a name "N" and caller "Foo.java" give "N observed
		// at Foo.java".
		return getName() + getSubtitle(trace);
	}

	@Override
	public String getSubtitle(ITrace trace) {
		// Expects at least one event; an empty list makes get(size - 1) throw
		// IndexOutOfBoundsException.
		List<IAbstractEvent> events = trace.getEvents();
		IAbstractEvent lastEvent = events.get(events.size() - 1);
		List<IParameter> parameters = lastEvent.getParameters();
		String algo = "";
		if (parameters != null && !parameters.isEmpty()) {
			IParameter parameter = parameters.get(0);
			algo = parameter.getStrValue();
		}
		if (StringUtils.isBlank(algo)) {
			algo = CodeUtil.toSimpleClassName(lastEvent.getMethod().getParentClassName());
		}
		// Null when the stack is empty, which string concatenation turns into "null" in the
		// subtitle.
		String caller = CodeUtil.findProbableCaller(lastEvent.getStack());
		return " observed at " + caller;
	}

	@Override
	public String processTitle(ITrace trace, IApplication application, long serverId, Date received) {
		List<IAbstractEvent> events = trace.getEvents();
		IAbstractEvent lastEvent = events.get(events.size() - 1);
		List<IParameter> parameters = lastEvent.getParameters();
		String algo = "";
		if (parameters != null && !parameters.isEmpty()) {
			IParameter parameter = parameters.get(0);
			algo = parameter.getStrValue();
		}
		if (StringUtils.isBlank(algo))
			algo = CodeUtil.toSimpleClassName(lastEvent.getMethod().getParentClassName());
		// Builds the same text as getTitle; any change to this format changes the CRC32 below, so
		// later reports stop matching traces titled before it.
		String caller = CodeUtil.findProbableCaller(lastEvent.getStack());
		String subtitle = " observed at " + caller;
		String title = getName() + subtitle;

		// The CRC32 of the title's bytes, from 0 to 2^32 - 1, is the duplicate key together with
		// rule id and application id.
		CRC32 crc = new CRC32();
		crc.update(title.getBytes());
		Long hash = crc.getValue();

		String existingTraceUuid = trace.getTraceTitleConflict(getId(), application.getId(), hash);
		// A non-null uuid marks an earlier trace with the same rule, application and title hash;
		// this report is folded into it, its request URI recorded there, and that uuid returned.
		if (existingTraceUuid != null) {
			trace.updateTraceOnDuplicate(existingTraceUuid, serverId, received, trace.getHash());
			trace.updateInstanceUri(existingTraceUuid, trace.getRequest().getUri());
			return existingTraceUuid;
		} else {
			// A null return signals a new trace, which keeps this title, subtitle and hash.
			trace.updateTitle(title, subtitle, hash);
			return null;
		}
	}

	@Override
	public String buildRisk(ITrace trace) {
		Map<String, Object> map = new HashMap<>();
		map.put("language", trace.getLanguage());
		return ruleHelper.processResource(getId(), "risk-web.vm", map);
	}

	@Override
	public Map<String, String> buildVMParameters(ITrace trace) {
		Map<String, String> map = new HashMap<>();
		map.put("language", trace.getLanguage());
		return map;
	}

	@Override
	public String getReportRecommendation(IApplication app) {
		// Report text has no trace, so the application's language fills the template.
		Map<String, Object> map = new HashMap<>();
		map.put("language", app.getLanguage());
		return ruleHelper.processResource(getId(), "recommendation-report.vm", map);
	}

	@Override
	public String buildRecommendation(ITrace trace) {
		Map<String, Object> map = new HashMap<>();
		map.put("language", trace.getLanguage());
		return ruleHelper.processResource(getId(), "recommendation-web.vm", map);
	}

	@Override
	public ITraceView toView(IApplication app, ITrace trace) {
		ITraceView view = ruleHelper.getNewTraceView();
		view.setRiskHtml(buildRisk(trace));
		view.setRecommendationHtml(buildRecommendation(trace));
		view.setShowEvidence(false);
		view.setShowEvents(true);
		view.setCWELink(getCwe());
		view.setOWASPLink(getOwasp());
		// Title and subtitle are read from cache by uuid rather than rebuilt from events.
		view.setTitle(titleFromCache(trace.getUuid()));
		view.setSubtitle(subtitleFromCache(trace.getUuid()));
		return view;
	}

	@Override
	public ICard getCard(ITrace trace) throws BabelfishException {
		verifyTraceAndEventsExist(trace);

		String id = trace.getUuid();
		IBabelfish babelfish = ruleHelper.getBabelfish(trace.getLanguage());

		ICard card = ruleHelper.getNewCard();
		card.setTitle(getName());
		card.setTraceId(id);
		card.setSeverity(getSeverity());
		// Integer.MAX_VALUE equals IAbstractEvent.LAST; getStory passes the same value for its
		// location chapter.
		card.setHeader(babelfish.getProbableCallerCode(trace, Integer.MAX_VALUE));
		card.setBody(babelfish.getCodeRecreationContent(trace, Integer.MAX_VALUE));
		return card;
	}

	@Override
	public IStory getStory(ITrace trace) throws BabelfishException {
		verifyTraceAndEventsExist(trace);

		IStory story = ruleHelper.getNewStory();
		story.setTraceId(trace.getUuid());

		List<IChapter> chapters = new LinkedList<>();

		IChapter location = chapterHelper.getLocationChapter(trace, Integer.MAX_VALUE);
		location.setIntroText(LOC_INTRO_TEXT);
		location.setIntroTextFormat(LOC_INTRO_TEXT);
		location.setIntroTextVariables(EMPTY_MAP);
		chapters.add(location);

		// 0 equals IAbstractEvent.FIRST, whereas the location chapter above uses
		// Integer.MAX_VALUE, which equals IAbstractEvent.LAST.
		IChapter dataFlow = chapterHelper.getCodeRecreationChapter(trace, 0);
		dataFlow.setIntroText(getEvidenceIntro());
		dataFlow.setIntroTextFormat(getEvidenceIntro());
		dataFlow.setIntroTextVariables(EMPTY_MAP);
		chapters.add(dataFlow);

		story.setChapters(chapters);
		story.setRisk(buildRiskSnippet(trace));
		return story;
	}

}
