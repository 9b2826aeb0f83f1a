/*
 * Base for rules whose evidence is a configuration block rather than a code flow. Subclasses
 * supply the title intro, config intro and buildConfig. This class builds the title from module,
 * title intro and location. It reuses the buildConfig output both as the card body, rendered as an
 * xmlBlock, and as the body of the story's single configuration chapter. toView hides evidence and
 * events and reads the title and subtitle through the cache lookups keyed by trace uuid.
 */
package com.quanetro.interfaces.rule;

import com.quanetro.interfaces.application.IApplication;
import com.quanetro.interfaces.babelfish.BabelfishException;
import com.quanetro.interfaces.babelfish.ICard;
import com.quanetro.interfaces.babelfish.IChapter;
import com.quanetro.interfaces.babelfish.ISnippet;
import com.quanetro.interfaces.babelfish.IStory;
import com.quanetro.interfaces.trace.ITrace;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class ConfigSecurityRule extends SecurityRule {

    /**
     * Opening words of the story intro; getIntro appends the location and the config intro to it.
     */
    protected static final String SOURCE_INTRO = "The configuration ";

    @Override
    public abstract String getTitleIntro();
    @Override
    public abstract String getConfigIntro();

    @Override
    public String getTitle(final ITrace trace) {
        final StringBuilder sb = new StringBuilder();

        sb.append(getModule(trace));
        sb.append(" ");
        sb.append(getTitleIntro());
        sb.append(" ");
        sb.append(buildLocation(trace));

        return sb.toString();
    }

    @Override
    public String getSubtitle(final ITrace trace) {
        // The subtitle is the location alone, the same text that ends the title.
        return buildLocation(trace);
    }

    @Override
    public ITraceView toView(final IApplication app, final ITrace trace) {
		final ITraceView traceView = this.ruleHelper.getNewTraceView();

		traceView.setRiskHtml(buildRisk(trace));
		traceView.setRecommendationHtml(buildRecommendation(trace));
		// Config findings have no code evidence or event list to show.
		traceView.setShowEvidence(false);
		traceView.setShowEvents(false);
		traceView.setCWELink(this.getCwe());
		traceView.setOWASPLink(this.getOwasp());
		traceView.setTitle(this.titleFromCache(trace.getUuid()));
		traceView.setSubtitle(this.subtitleFromCache(trace.getUuid()));

		return traceView;
	}

    @Override
    public String buildRecommendation(final ITrace trace) {
        // A static text resource chosen by rule id; no language or other variables are passed,
        // unlike the crypto and data-flow rules.
        return this.ruleHelper.processTextResource(this.getId(), "recommendation-web.html");
    }

    @Override
	public ICard getCard(final ITrace trace) throws BabelfishException {
        // Checked first because the uuid is read from the trace right after.
        verifyTraceNotNull(trace);
        final ICard card = this.ruleHelper.getNewCard();
		// put the traceUuid on several places
        final String id = trace.getUuid();
        card.setTitle(this.titleFromCache(id));
		card.setTraceId(id);
		card.setSeverity(this.getSeverity());

		// build snippet center / "****location****"
		final ISnippet header = this.ruleHelper.getNewSnippet();
        // The header holds only the location text, looked up by uuid.
        header.text(this.buildLocation(id));
		card.setHeader(header);
		
		// build xmlBlock
		final ISnippet body = this.ruleHelper.getNewSnippet();
        // The same buildConfig text is used again in getStory as the chapter body.
        body.render(buildConfig(id), "xmlBlock");
		card.setBody(body);

		return card;
	}
    
    @Override
    public IStory getStory(final ITrace trace) throws BabelfishException {
        verifyTraceNotNull(trace);
        final String id = trace.getUuid();

        final IStory story = this.ruleHelper.getNewStory();
        story.setTraceId(id);

        final List<IChapter> chapters = new LinkedList<>();
        final IChapter configuration = this.chapterHelper.getNewConfigurationChapter();
        
        final String configIntro = this.getIntro(id);
        
        configuration.setIntroText(configIntro);
        configuration.setIntroTextFormat(configIntro);
        configuration.setIntroTextVariables(this.getIntroVariables());
        
        final String config = buildConfig(id);
        configuration.setBody(config);
        // The body keeps the raw config. Its format form is that config passed through
        // mustachifyEvidence, and no variables are supplied for it.
        configuration.setBodyFormat(mustachifyEvidence(config));
        configuration.setBodyFormatVariables(SecurityRule.EMPTY_MAP);
		chapters.add(configuration);

		story.setChapters(chapters);
		// The risk snippet is set after the single configuration chapter is in place.
		story.setRisk(buildRiskSnippet(trace));

		return story;
	}
    
    /**
     * Subclasses may override this to supply variables for the intro format; the default is the
     * shared empty map.
     */
    public Map<String, String> getIntroVariables() {
        return SecurityRule.EMPTY_MAP;
    }
    
    /**
     * Concatenates source intro, location and config intro. A space is inserted only before the
     * config intro, so the location follows directly after SOURCE_INTRO's trailing space.
     */
    public String getIntro(final String uuid) {
        return getSourceIntro() + buildLocation(uuid) + ' ' + getConfigIntro();
    }
    
    public String getSourceIntro() {
        return SOURCE_INTRO;
    }

    /**
     * Module name used as the first word of the title.
     */
    public String getModule(final ITrace trace) {
        return trace.getModule();
    }
    
    /**
     * Delegates to the rule helper's lookup of the application, with its technologies, by trace
     * uuid.
     */
    public IApplication findApplicationWithTechnologiesByTraceUuid(final String traceUuid) {
        return this.ruleHelper.findApplicationWithTechnologiesByTraceUuid(traceUuid);
    }
    
    @Override
    public abstract String buildConfig(final String uuid);

}
