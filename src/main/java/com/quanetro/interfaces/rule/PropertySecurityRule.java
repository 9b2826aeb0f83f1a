/*
 * Base for findings about missing server behaviour, where the trace's property list stands for the
 * affected pages. Titles and subtitles come from buildLocation, which by default counts
 * properties. Cards list property names, and stories place every property, with truncated markup,
 * into one properties chapter after an intro. Request matching falls back to comparing URI
 * conditions against property names. Risk and recommendation resources receive only the trace
 * language.
 */
package com.quanetro.interfaces.rule;

import com.quanetro.interfaces.application.IApplication;
import com.quanetro.interfaces.babelfish.BabelfishException;
import com.quanetro.interfaces.babelfish.ICard;
import com.quanetro.interfaces.babelfish.IChapter;
import com.quanetro.interfaces.babelfish.IPropertiesChapter;
import com.quanetro.interfaces.babelfish.ISnippet;
import com.quanetro.interfaces.babelfish.IStory;
import com.quanetro.interfaces.request.IRequestCondition;
import com.quanetro.interfaces.trace.ITrace;
import com.quanetro.interfaces.trace.ITraceProperty;
import com.quanetro.interfaces.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A property security rule is a particular type of security rule whose insecure behavior occurs in the absence of a
 * desired server behavior.  For example, if the server is missing a header or
 * <span style="font-family: monospace">servlet</span> that is expected.
 */

public abstract class PropertySecurityRule extends SecurityRule {

	/**
	 * Returned by getSourceIntro(). Subclasses prepend it to their location text when building
	 * intros.
	 */
	protected static final String SOURCE_INTRO = "The configuration ";

	@Override
	public String getTitle(ITrace t) {
		// A subclass that overrides buildLocation(ITrace) changes both the title and the subtitle.
		return getName() + " on " + buildLocation(t);
	}

	@Override
	public String getSubtitle(ITrace t) {
		return buildLocation(t);
	}

	protected String getNewSubtitle(ITrace t) {
		return buildNewLocation(t);
	}
	
	@Override
	public boolean isCollapsed() {
		return true;
	}

	@Override
	public Map<String, String> buildVMParameters(ITrace trace) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("language", trace.getLanguage());
		return map;
	}

	@Override
	public String buildLocation(String uuid) {
		return tracePropertyCount(uuid);
	}

	/**
	 * The count is one more than the current property count. Two properties give "3 pages", and an
	 * empty list gives "1 page".
	 */
	protected String buildNewLocation(ITrace t) {
		int count = t.getProperties().size()+1;
		if (count > 1) {
			return count + " pages";
		}
		return "1 page";
	}

	@Override
	public String buildLocation(ITrace t) {
		// Zero or one properties both give "1 page", while three give "3 pages".
		int count = t.getProperties().size();
		if (count > 1) {
			return count + " pages";
		}
		return "1 page";
	}

	@Override
	public boolean hasMatchingRequest(ITrace t, IRequestCondition condition) {
		// The parent's matching is tried first. Only URI conditions go on to be checked against
		// property names.
		if (super.hasMatchingRequest(t, condition) ) {
			return true;
		}

		if (IRequestCondition.Property.URI.equals(condition.getProperty())) {
			String value = condition.getValue();
			boolean fuzzy = condition.isFuzzy();

			for (ITraceProperty p : t.getProperties()) {
				String uri = p.getName();
				if (uri != null) {
					// Fuzzy matching is a substring test, otherwise equality is required. For
					// example, a fuzzy "login" matches the name "/app/login.aspx".
					boolean found = (fuzzy ? uri.contains(value) : uri.equals(value));
					if (found) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public ITraceView toView(IApplication app, ITrace trace) {
		ITraceView view = ruleHelper.getNewTraceView();
		view.setRiskHtml(buildRisk(trace));
		view.setRecommendationHtml(buildRecommendation(trace));
		
		// The view for these rules carries only risk, recommendation, links, title and subtitle,
		// with no evidence or event sections.
		view.setShowEvidence(false);
		view.setShowEvents(false);
		view.setCWELink(getCwe());
		view.setOWASPLink(getOwasp());
		// Title and subtitle are read from the cache by uuid instead of calling getTitle or
		// getSubtitle directly.
		view.setTitle(titleFromCache(trace.getUuid()));
		view.setSubtitle(subtitleFromCache(trace.getUuid()));
		return view;
	}

	@Override
	public String buildRecommendation(ITrace trace) {
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("language", trace.getLanguage());
		return ruleHelper.processResource(getId(), "recommendation-web.vm", map);
	}

	@Override
	public ICard getCard(ITrace trace) throws BabelfishException {
		// Checks the trace before trace.getUuid() is called.
		verifyTraceNotNull(trace);

		ICard card = ruleHelper.getNewCard();
		String id = trace.getUuid();
		card.setTitle(titleFromCache(id));
		card.setTraceId(id);
		card.setSeverity(getSeverity());

		ISnippet header = ruleHelper.getNewSnippet();
		// This uses the uuid overload of buildLocation, which subclasses may override separately
		// from the ITrace overload.
		header.text(buildLocation(id));
		card.setHeader(header);

		ISnippet body = ruleHelper.getNewSnippet();
		int i = 0;
		List<ITraceProperty> properties = trace.getProperties();
		for (ITraceProperty property : properties) {
			// i is incremented before the test, so at most four names are listed. With exactly
			// four properties no "..." is added; with five, four names are followed by "..." and
			// the loop stops.
			if (++i >= 5) {
				body.text("...");
				break;
			}
			// The "{{{nl}}}" marker after each name separates the names in the body.
			body.text(property.getName() + "{{{nl}}}");
		}
		card.setBody(body);
		return card;
	}

	@Override
	public IStory getStory(ITrace trace) throws BabelfishException {
		verifyTraceNotNull(trace);
		String id = trace.getUuid();

		// initialize skeleton of story
		IStory story = ruleHelper.getNewStory();
		story.setTraceId(id);

		List<IChapter> chapters = new LinkedList<IChapter>();

		IPropertiesChapter properties = chapterHelper.getNewPropertiesChapter();

		// The same intro serves as both text and format. With an empty variable map, nothing is
		// substituted.
		String intro = getIntro(id);
		properties.setIntroText(intro);
		properties.setIntroTextFormat(intro);
		properties.setIntroTextVariables(EMPTY_MAP);

		List<ITraceProperty> traceProperties = trace.getProperties();
		for (ITraceProperty property : traceProperties) {
			// Each property is reset with its own name and a truncated, marked-up value before
			// being added to the chapter.
			String markup = StringUtil.truncateAndMarkupForMustache(property.getValue());
			property.set(property.getName(), markup);
			properties.addProperty(property);
		}

		chapters.add(properties);
		story.setChapters(chapters);
		// The story carries only the risk snippet; the recommendation is not attached here.
		story.setRisk(buildRiskSnippet(trace));
		return story;
	}

	protected String getIntro(String uuid) {
		// The result is "We observed " + location + ' ' + config intro, where the config intro
		// comes from the subclass.
		return getTitleIntro() + buildLocation(uuid) + ' ' + getConfigIntro();
	}

	@Override
	public String getTitleIntro() {
		return "We observed ";
	}

	protected String getSourceIntro() {
		return SOURCE_INTRO;
	}

	@Override
	public String buildRisk(ITrace trace) {
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("language", trace.getLanguage());
		return ruleHelper.processResource(getId(), "risk-web.vm", map);
	}

	@Override
	abstract public String getConfigIntro();

	/**
	 * A single formatter shared by every instance and subclass. Its pattern gives the day name,
	 * day, month name, year, time and zone offset.
	 */
	protected static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat ("EEE, d MMM yyyy HH:mm:ss Z");
}
