/*
 * Base for rules that flag a cryptographic algorithm used in traced code. The algorithm name comes
 * from the first parameter of the trace's last event. It falls back to the simple class name of
 * that event's method owner, and the caller comes from that event's stack. getTitle, getSubtitle
 * and processTitle each recompute these, while getAlgo derives the name from stored data by trace
 * uuid and strips provider suffixes. processTitle hashes the title with CRC32 to merge duplicates
 * into an existing trace.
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

public abstract class CryptoSecurityRule extends SecurityRule {
    
    /**
     * Fixed intro text for the location chapter in getStory.
     */
    private static final String LOC_INTRO_TEXT = "The code:";
    
    @Override
	public String getTitle(final ITrace trace) {
        final List<IAbstractEvent> events = trace.getEvents();
        // Requires at least one event: with an empty list, get(-1) throws
        // IndexOutOfBoundsException.
        final IAbstractEvent lastEvent = events.get(events.size() - 1);
        final List<IParameter> parameters = lastEvent.getParameters();
        String algo = null;
        if (parameters != null && parameters.isEmpty() == false) {
            final IParameter firstParam = parameters.get(0);
            algo = firstParam.getStrValue();
        }
        // Falls back to the owning class's simple name when the parameter is missing, null, empty
        // or whitespace; isBlank alone already covers null.
        if (algo == null || StringUtils.isBlank(algo)) {
            algo = CodeUtil.toSimpleClassName(lastEvent.getMethod().getParentClassName());
        }
        // The caller text is derived from the last event's stack.
        final String caller = CodeUtil.findProbableCaller(lastEvent.getStack());
        return buildTitle(algo, caller);
    }

    /**
     * Subclasses turn algorithm and caller into the rule's title; processTitle hashes this exact
     * string.
     */
    protected abstract String buildTitle(String algo, String caller);

    @Override
	public String getSubtitle(final ITrace trace) {
        final List<IAbstractEvent> events = trace.getEvents();
        final IAbstractEvent lastEvent = events.get(events.size() - 1);
        final List<IParameter> parameters = lastEvent.getParameters();
        // Starts empty rather than null, but a null parameter value is still caught by isBlank
        // below.
        String algo = "";
        if (parameters != null && parameters.isEmpty() == false) {
            final IParameter firstParam = parameters.get(0);
            algo = firstParam.getStrValue();
        }
        if (StringUtils.isBlank(algo)) {
            algo = CodeUtil.toSimpleClassName(lastEvent.getMethod().getParentClassName());
        }
        
        final String caller = CodeUtil.findProbableCaller(lastEvent.getStack());
        
        // e.g. algo "MD5" and caller C give "'MD5' used at C"; processTitle stores the same form
        // as the subtitle.
        return "'" + algo + "' used at " + caller;
    }

	@Override
	public String processTitle(final ITrace trace, final IApplication application, final long serverId,
            final Date received) {
		// Recomputes algorithm and caller as getTitle does, so the hashed title equals getTitle's
		// result for the same trace.
		final List<IAbstractEvent> events = trace.getEvents();
        final IAbstractEvent lastEvent = events.get(events.size() - 1);
        final List<IParameter> parameters = lastEvent.getParameters();
        
        String algo = "";
        
        if (parameters != null && parameters.isEmpty() == false) {
            final IParameter firstParam = parameters.get(0);
            algo = firstParam.getStrValue();
        }
        if (StringUtils.isBlank(algo)) {
            algo = CodeUtil.toSimpleClassName(lastEvent.getMethod().getParentClassName());
        }
        final String caller = CodeUtil.findProbableCaller(lastEvent.getStack());
        
        final String title = buildTitle(algo, caller);
    	// CRC32 over the title's bytes in the platform default charset yields a 32-bit value, held
    	// as a non-negative long, used as the title hash.
    	final CRC32 crc = new CRC32();
        crc.update(title.getBytes());
        final Long hash = crc.getValue();
        
        // Looks for an existing trace with the same rule id, application id and title hash.
        final String existingTraceUuid = trace.getTraceTitleConflict(this.getId(), application.getId(), hash);
        // On a match, the incoming trace is merged into the existing one: duplicate details are
        // recorded, the instance URI is updated, and the existing uuid is returned without
        // touching the title.
        if (existingTraceUuid != null) {
            trace.updateTraceOnDuplicate(existingTraceUuid, serverId, received, trace.getHash());
            trace.updateInstanceUri(existingTraceUuid, trace.getRequest().getUri());
            return existingTraceUuid;
        }
        
        // No match: stores title, subtitle and hash, and returns null to signal no existing trace
        // was found.
        trace.updateTitle(title, "'" + algo + "' used at " + caller, hash);
        return null;
    }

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

	@Override
	public String getReportRecommendation(final IApplication app) {
		// Report recommendation template chosen by rule id, filled with the application's
		// language.
		final Map<String, Object> map = new HashMap<>();
		map.put("language", app.getLanguage());
		return this.ruleHelper.processResource(this.getId(), "recommendation-report.vm", map);
	}

	@Override
	public ITraceView toView(final IApplication app, final ITrace trace) {
		final ITraceView traceView = this.ruleHelper.getNewTraceView();

		traceView.setRiskHtml(buildRisk(trace));
		traceView.setRecommendationHtml(buildRecommendation(trace));
		traceView.setShowEvidence(false);
		// Unlike config rules, crypto findings show the event list.
		traceView.setShowEvents(true);
		traceView.setCWELink(this.getCwe());
		traceView.setOWASPLink(this.getOwasp());
		traceView.setTitle(this.titleFromCache(trace.getUuid()));
		traceView.setSubtitle(this.subtitleFromCache(trace.getUuid()));

		return traceView;
	}

	@Override
    public String buildRisk(final ITrace trace) {
		// Starts from makeMap, unlike buildRecommendation, then adds the language and the
		// normalised algorithm name for the risk template.
		final Map<String, Object> map = this.makeMap();

		map.put("language", trace.getLanguage());
		map.put("algo", this.getAlgo(trace.getUuid()));

		return this.ruleHelper.processResource(this.getId(), "risk-web.vm", map);
	}

    @Override
    public Map<String, String> buildVMParameters(final ITrace trace) {
        final Map<String, String> map = new HashMap<>();

        map.put("language", trace.getLanguage());
        map.put("algo", this.getAlgo(trace.getUuid()));

        return map;
    }
    
	@Override
    public String buildRecommendation(final ITrace trace) {
		final Map<String, Object> map = new HashMap<>();

		map.put("language", trace.getLanguage());

		return this.ruleHelper.processResource(this.getId(), "recommendation-web.vm", map);
	}

	@Override
	public ICard getCard(final ITrace trace) throws BabelfishException {
        verifyTraceAndEventsExist(trace);
        final String id = trace.getUuid();
        final IBabelfish babelfish = this.ruleHelper.getBabelfish(trace.getLanguage());
        final ICard card = this.ruleHelper.getNewCard();
        // The card title is the rule name, not the cached per-trace title that the other rule
        // bases use.
        card.setTitle(getName());
        card.setTraceId(id);
		card.setSeverity(this.getSeverity());

		// build snippet center / "****location****"
        card.setHeader(babelfish.getProbableCallerCode(trace, Integer.MAX_VALUE));
		
        card.setBody(babelfish.getCodeRecreationContent(trace, Integer.MAX_VALUE));

		return card;
	}

	@Override
	public IStory getStory(final ITrace trace) throws BabelfishException {
        verifyTraceAndEventsExist(trace);
        final IStory story = this.ruleHelper.getNewStory();
        story.setTraceId(trace.getUuid());
        final List<IChapter> chapters = new LinkedList<>();
        
        final IChapter location = this.chapterHelper.getLocationChapter(trace, Integer.MAX_VALUE);
        // The location chapter gets a fixed intro with no variables.
        location.setIntroText(LOC_INTRO_TEXT);
        location.setIntroTextFormat(LOC_INTRO_TEXT);
        location.setIntroTextVariables(SecurityRule.EMPTY_MAP);
        chapters.add(location);
        
        // The code recreation chapter uses span 0, unlike the location chapter's maximum span.
        final IChapter dataFlow = this.chapterHelper.getCodeRecreationChapter(trace, 0);
        dataFlow.setIntroText(getEvidenceIntro());
        dataFlow.setIntroTextFormat(getEvidenceIntro());
        dataFlow.setIntroTextVariables(SecurityRule.EMPTY_MAP);
        chapters.add(dataFlow);
		story.setChapters(chapters);
		story.setRisk(buildRiskSnippet(trace));

		return story;
	}

	/**
	 * Reads the stored first-parameter value of the last event by uuid. When that value is blank,
	 * it falls back to the simple class name of that event's method owner, mirroring getTitle
	 * without needing the trace object.
	 */
	protected String algo(final String traceUuid) {
		final String strValue = this.ruleHelper.getLastEventFirstparameterValueByTraceUuid(traceUuid);
        String algo = "";
        if (StringUtils.isNotBlank(strValue)) {
        		algo = strValue;
        } else {
        		algo = CodeUtil.toSimpleClassName(this.ruleHelper.getLastEventUniqueMethodParentClassName(traceUuid));
		}
        return algo;
	}

	/**
	 * The HMAC prefix match is case-sensitive, so "HmacSHA256" takes the else branch and comes
	 * back unchanged.
	 */
	public String getAlgo(final String traceUuid) {
        String algo = algo(traceUuid);
		if (algo.startsWith("HMAC")) {
        		// drop the HMAC prefix
        		algo = algo.substring(4);
        }
        else {
            // SHA1CryptoServiceProvider -> SHA1, SHA1Cng -> SHA1
            algo = algo.replaceAll("CryptoServiceProvider", "");
            // replaceAll takes a regex, but both patterns are plain letters, so they act as
            // literal substring removal.
            algo = algo.replaceAll("Cng", "");
        }
        return algo;
	}

}
