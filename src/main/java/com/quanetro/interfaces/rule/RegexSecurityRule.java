/*
 * Base for cryptography rules that says where a finding occurs and renders it for reports, the web
 * view, cards and stories. Both buildLocation variants choose the location phrase by the same
 * three cases: .NET traces name the cookie, traces with empty evidence name the probable caller of
 * the last event, and all others point at application configuration. The uuid variant reads
 * through ruleHelper lookups while the ITrace variant reads the loaded trace, so a change to one
 * case has to be made in both. Risk and recommendation text comes from per-rule templates
 * processed by ruleHelper.
 */
package com.quanetro.interfaces.rule;

import com.quanetro.interfaces.application.IApplication;
import com.quanetro.interfaces.babelfish.BabelfishException;
import com.quanetro.interfaces.babelfish.IBabelfish;
import com.quanetro.interfaces.babelfish.ICard;
import com.quanetro.interfaces.babelfish.IChapter;
import com.quanetro.interfaces.babelfish.ISnippet;
import com.quanetro.interfaces.babelfish.IStory;
import com.quanetro.interfaces.trace.IAbstractEvent;
import com.quanetro.interfaces.trace.ITrace;
import com.quanetro.interfaces.trace.ITraceProperty;
import com.quanetro.interfaces.util.CodeUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public abstract class RegexSecurityRule extends SecurityRule {

	@Override
	public String getTitle(ITrace t) {
		// The title is the subclass's intro followed by the location phrase; the subtitle below is
		// the location phrase alone.
		return this.getTitleIntro() + " " + this.buildLocation(t);
	}

	@Override
	public String getSubtitle(ITrace t) {
		return this.buildLocation(t);
	}

	@Override
	public String buildLocation(String traceUuid) {
		if (".NET".equals(this.languageFromTraceId(traceUuid))) {
			String cookie = property("cookieName", traceUuid);
			// A missing cookieName property falls back to wording that points at the method call
			// shown after it.
			return cookie != null ? " for the cookie " + cookie : " of the cookie set by the following method call";
		}
		// StringUtils.isEmpty treats null and empty evidence alike, so both lead to the caller
		// branch.
		if (StringUtils.isEmpty(evidence(traceUuid))) {
			String caller = this.lastEventProbableCaller(traceUuid);
			return " in " + caller;
		}
		return " within application configuration";
	}

	@Override
	public String buildLocation(ITrace t) {
		if (".NET".equals(t.getLanguage())) {
			String cookie = null;
			// The loop does not break, so when several properties are named cookieName the last
			// one wins.
			for (ITraceProperty p : t.getProperties()) {
				if ("cookieName".equals(p.getName())) {
					cookie = p.getValue();
				}
			}
			return cookie != null ? " for the cookie " + cookie : " of the cookie set by the following method call";
		}
		if (StringUtils.isEmpty(t.getEvidence())) {
			List<IAbstractEvent> events = t.getEvents();
			// At least one event is required here; an empty list makes get(-1) throw
			// IndexOutOfBoundsException.
			IAbstractEvent lastEvent = events.get(events.size() - 1);
			String caller = CodeUtil.findProbableCaller(lastEvent.getStack());
			return " in " + caller;
		}
		return " within application configuration";
	}

	/*
	 * Shared trace methods
	 */

	@Override
	public String getCwe() {
		return "http://cwe.mitre.org/data/definitions/327.html";
	}

	@Override
	public String getOwasp() {
		return "https://www.owasp.org/index.php/Top_10_2013-A6-Sensitive_Data_Exposure";
	}

	@Override
	public String getCategory() {
		return "Cryptography";
	}

	/*
	 * Report
	 */

	@Override
	public String getReportRecommendation(IApplication app) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("language", app.getLanguage());
		// The report template gets only the language, without the enc helper that makeMap adds for
		// the web templates.
		return ruleHelper.processResource(this.getId(), "recommendation-report.vm", map);
	}

	/**
	 * Web
	 */

	@Override
	public ITraceView toView(IApplication app, ITrace trace) {
		ITraceView view = ruleHelper.getNewTraceView();

		// Set view options
		view.setRiskHtml(this.buildRisk(trace));
		view.setRecommendationHtml(this.buildRecommendation(trace));
		// Evidence and events are hidden, so the view shows only risk, recommendation and the
		// reference links.
		view.setShowEvidence(false);
		view.setShowEvents(false);
		view.setCWELink(this.getCwe());
		view.setOWASPLink(this.getOwasp());

		// Set title
		view.setTitle(this.titleFromCache(trace.getUuid()));
		view.setSubtitle(this.subtitleFromCache(trace.getUuid()));

		return view;
	}

	@Override
	public String buildRisk(ITrace trace) {
		Map<String, Object> map = makeMap();
		return ruleHelper.processResource(getId(), "risk-web.vm", map);
	}

	@Override
	public String buildRecommendation(ITrace t) {
		Map<String, Object> map = makeMap();
		map.put("language", t.getLanguage());
		return ruleHelper.processResource(this.getId(), "recommendation-web.vm", map);
	}

	@Override
	public Map<String, String> buildVMParameters(ITrace trace) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("language", trace.getLanguage());
		return map;
	}

	/*
	 * Babelfish
	 */

	@Override
	public ICard getCard(ITrace trace) throws BabelfishException {
		// A null trace throws BabelfishException before any card is built.
		verifyTraceNotNull(trace);
		ICard card = ruleHelper.getNewCard();
		String id = trace.getUuid();
		card.setTitle(titleFromCache(id));
		card.setTraceId(id);
		card.setSeverity(this.getSeverity());

		// Header
		ISnippet header = ruleHelper.getNewSnippet();
		// The header holds only the location phrase, and the body is left as an empty new snippet.
		header.text(this.buildLocation(id));
		card.setHeader(header);

		// Body
		ISnippet body = ruleHelper.getNewSnippet();
		card.setBody(body);

		return card;
	}

	@Override
	public IStory getStory(ITrace trace) throws BabelfishException {
		verifyTraceNotNull(trace);
		String id = trace.getUuid();

		IStory story = ruleHelper.getNewStory();
		story.setTraceId(trace.getUuid());

		List<IChapter> chapters = new LinkedList<IChapter>();

		// The story has exactly one chapter, describing configuration, whose intro is built from
		// the source intro, location and evidence intro.
		IChapter configuration = chapterHelper.getNewConfigurationChapter();

		final String evidenceIntro = this.getIntro(id);
		configuration.setIntroText(evidenceIntro);
		// The same intro serves as both plain and formatted text, with an empty variable map.
		configuration.setIntroTextFormat(evidenceIntro);
		configuration.setIntroTextVariables(EMPTY_MAP);
		final ISnippet evidence = buildEvidence(trace);
		configuration.setBody(evidence.getText());
		configuration.setBodyFormat(evidence.getFormattedText());
		configuration.setBodyFormatVariables(evidence.getFormattedTextVariables());

		chapters.add(configuration);
		story.setChapters(chapters);

		story.setRisk(this.buildRiskSnippet(trace));
		return story;
	}

	protected String getIntro(final String uuid) {
		// A subclass supplies the source intro (empty by default here) and the evidence intro; the
		// location phrase sits between them.
		return getSourceIntro() + this.buildLocation(uuid) + ' ' + getEvidenceIntro();
	}

	public String getSourceIntro() {
		return "";
	}

	ISnippet buildEvidence(final ITrace trace) {
		// For .NET the raw evidence string becomes the snippet; other languages get code
		// recreation from that language's Babelfish, passing Integer.MAX_VALUE as the second
		// argument.
		try {
			if (".NET".equals(trace.getLanguage())) {
				final ISnippet s = ruleHelper.getNewSnippet();
				s.text(trace.getEvidence());
				return s;
			}

			final IBabelfish babelfish = ruleHelper.getBabelfish(trace.getLanguage());
			return babelfish.getCodeRecreationContent(trace, Integer.MAX_VALUE);
		} catch (IllegalArgumentException e) {
			final ISnippet s = ruleHelper.getNewSnippet();
			s.text("Unable to render this rule - Code recreation failed");
			return s;
		}
	}
}
