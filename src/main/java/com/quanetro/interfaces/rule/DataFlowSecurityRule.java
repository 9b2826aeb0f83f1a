/*
 * Base for rules that report data flowing from a described source into traced code. The subtitle
 * combines the babelfish source description with the last path segment of the request URI, and the
 * title prefixes the rule name. processTitle hashes that title with CRC32 to merge a trace into an
 * existing one with the same rule, application and title. Stories chain source, location and
 * data-flow chapters, the last following the parameter index the subclass gives.
 */
package com.quanetro.interfaces.rule;

import com.quanetro.interfaces.application.IApplication;
import com.quanetro.interfaces.babelfish.BabelfishException;
import com.quanetro.interfaces.babelfish.IBabelfish;
import com.quanetro.interfaces.babelfish.ICard;
import com.quanetro.interfaces.babelfish.IChapter;
import com.quanetro.interfaces.babelfish.IStory;
import com.quanetro.interfaces.trace.ITrace;
import com.quanetro.interfaces.util.HttpUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

public abstract class DataFlowSecurityRule extends SecurityRule {

    @Override
	public String getTitle(final ITrace trace) {
        // e.g. name N and subtitle "from S on \"p\" page" give "N from S on \"p\" page"; with no
        // source the title is the name plus a trailing space.
        return this.getName() + " " + this.getSubtitle(trace);
    }

    @Override
    public String getSubtitle(final ITrace trace) {    
        final IBabelfish babelfish = this.ruleHelper.getBabelfish(trace.getLanguage());
        // The babelfish is chosen by the trace's language and describes the data source.
        final String source = babelfish.toSourceDescription(trace) .getText();

        // A null description yields an empty subtitle and skips the URI lookup entirely.
        if (source == null) {        	
            return "";
        }
        
        // put the URI in the title
        String page = "unknown";
        String uri = trace.getRequest().getUri();
        if (uri != null) {
        		// lastIndexOf returns -1 when there is no slash, so substring(0) keeps the whole
        		// URI. e.g. "/app/login.jsp" gives "login.jsp", while a trailing slash leaves an
        		// empty segment.
        		int lastFslash = uri.lastIndexOf('/'); // keep only the last path segment
            uri = uri.substring(lastFslash+1);
            uri = HttpUtil.toNormalizedURI(uri);
        		page = uri;
        }

        return "from " + source + " on \"" + page + "\" page";
    }

    @Override
    public String buildRisk(final ITrace trace) {
        // Only the language goes to the risk template, with no makeMap base.
        final Map<String, Object> map = new HashMap<>();
        map.put("language", trace.getLanguage());
        return this.ruleHelper.processResource(this.getId(), "risk-web.vm", map);
    }

    @Override
    public Map<String, String> buildVMParameters(final ITrace trace) {
        final Map<String, String> map = new HashMap<>();
        map.put("language", trace.getLanguage());
        return map;
    }
    
    @Override
	public String getReportRecommendation(final IApplication app) {
		final Map<String, Object> map = new HashMap<>();
		map.put("language", app.getLanguage());
		return this.ruleHelper.processResource(this.getId(), "recommendation-report.vm", map);
	}
    
    @Override
    public String buildRecommendation(final ITrace trace) {
		final Map<String, Object> map = new HashMap<>();

		map.put("language", trace.getLanguage());

		return this.ruleHelper.processResource(this.getId(), "recommendation-web.vm", map);
	}

	@Override
    public ITraceView toView(final IApplication app, final ITrace trace) {
		final ITraceView traceView = this.ruleHelper.getNewTraceView();

		traceView.setRiskHtml(buildRisk(trace));
		traceView.setRecommendationHtml(buildRecommendation(trace));
		traceView.setShowEvidence(false);
		traceView.setShowEvents(true);
		traceView.setCWELink(this.getCwe());
		traceView.setOWASPLink(this.getOwasp());
		traceView.setTitle(this.titleFromCache(trace.getUuid()));
		traceView.setSubtitle(this.subtitleFromCache(trace.getUuid()));

		return traceView;
	}

	@Override
	public ICard getCard(final ITrace trace) throws BabelfishException {
        verifyTraceAndEventsExist(trace);
        final String id = trace.getUuid();
        final IBabelfish babelfish = this.ruleHelper.getBabelfish(trace.getLanguage());
        final ICard card = this.ruleHelper.getNewCard();
        // put the traceUuid on several places
        card.setTitle(titleFromCache(id));
        card.setTraceId(id);
		card.setSeverity(this.getSeverity());

		// build snippet center / "****location****"
        card.setHeader(babelfish.getProbableCallerCode(trace, Integer.MAX_VALUE));
		
		card.setBody(babelfish.getCodeRecreationContent(trace, Integer.MAX_VALUE));

		return card;
	}

	@Override
	public IStory getStory(final ITrace bfTrace) throws BabelfishException {
        verifyTraceAndEventsExist(bfTrace);
        final IStory story = this.ruleHelper.getNewStory();
        story.setTraceId(bfTrace.getUuid());
        story.setRisk(buildRiskSnippet(bfTrace));
        
        final List<IChapter> chapters = new LinkedList<>();
        // Chapter order is source, location, data flow; only the data-flow chapter has its intro
        // replaced.
        chapters.add(this.chapterHelper.getSourceChapter(bfTrace));
        chapters.add(this.chapterHelper.getLocationChapter(bfTrace, Integer.MAX_VALUE));
        
        // getParameterIndex selects which parameter the data-flow chapter follows.
        final IChapter dataFlowChapter = this.chapterHelper.getDataFlowChapter(bfTrace, Integer.MAX_VALUE, getParameterIndex());
        dataFlowChapter.setIntroText(getEvidenceIntro());
        dataFlowChapter.setIntroTextFormat(getEvidenceIntro());
        dataFlowChapter.setIntroTextVariables(SecurityRule.EMPTY_MAP);
        
        chapters.add(dataFlowChapter);
        story.setChapters(chapters);

		return story;
	}

    @Override
    public String processTitle(final ITrace trace, final IApplication application, final long serverId,
            final Date received) {
        // getTitle calls getSubtitle again, so the babelfish source lookup runs twice here.
        final String subtitle = getSubtitle(trace);
        final String title = getTitle(trace);
        // CRC32 over the title's default-charset bytes, held as a non-negative long.
        final CRC32 crc = new CRC32();
        crc.update(title.getBytes());
        final Long hash = crc.getValue();
        final String existingTraceUuid = trace.getTraceTitleConflict(this.getId(), application.getId(), hash);
        // An existing trace with the same rule, application and title hash absorbs this one; its
        // uuid is returned and no title is stored.
        if (existingTraceUuid != null) {
            trace.updateTraceOnDuplicate(existingTraceUuid, serverId, received, trace.getHash());
            trace.updateInstanceUri(existingTraceUuid, trace.getRequest().getUri());
            return existingTraceUuid;
        }

        // New title: stores title, subtitle and hash, then returns null.
        trace.updateTitle(title, subtitle, hash);
        return null;
    }

}
