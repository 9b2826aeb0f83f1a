/*
 * Tests data-flow rules. Their subtitle joins the babelfish's description of the source with a
 * page name cut from the request URI, and their story chains source, location and data-flow
 * chapters. The constructor stubs the request and the source snippet once, so each test starts
 * from the same URI and source text. Tests cover the header variant's extra name clause,
 * deduplication, a card titled from the helper's cache, the failure on a trace without an event,
 * and the trace view.
 */
package com.quanetro.interfaces.rule;

import static com.quanetro.interfaces.trace.TraceMocks.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import com.quanetro.interfaces.babelfish.BabelfishException;
import com.quanetro.interfaces.babelfish.IChapter;
import com.quanetro.interfaces.babelfish.ISnippet;
import com.quanetro.interfaces.request.IHttpRequest;
import com.quanetro.interfaces.trace.ITrace;

import java.util.List;

import org.junit.jupiter.api.Test;

class DataFlowSecurityRuleTest {

	/**
	 * The index returned here reaches getDataFlowChapter as its last argument, as the story test
	 * verifies.
	 */
	static class Rule extends DataFlowSecurityRule implements RuleFixture.Sample {
		@Override
		public String getEvidenceIntro() {
			return "The data flows:";
		}

		@Override
		public int getParameterIndex() {
			return 1;
		}
	}

	/**
	 * Adds no members; the header name in its subtitle is the event's parameter value.
	 */
	static class HeaderRule extends HeaderDataFlowSecurityRule implements RuleFixture.Sample {
	}

	private final RuleFixture fixture = new RuleFixture();
	private final Rule rule = fixture.join(new Rule());
	private final ITrace trace = trace("t1", "Java",
			event("X-Forwarded-For", "javax.servlet.http.HttpServletRequest", frame("com.acme.Billing", "charge", "Billing.java")));
	private final IHttpRequest request = mock(IHttpRequest.class);
	private final ISnippet source = mock(ISnippet.class);

	DataFlowSecurityRuleTest() {
		when(trace.getRequest()).thenReturn(request);
		// The expected page "list.jsp" shows that the path is cut to its last segment and that
		// both the ;jsessionid part and the query are dropped.
		when(request.getUri()).thenReturn("/app/users/list.jsp;jsessionid=1?id=3");
		when(fixture.babelfish.toSourceDescription(trace)).thenReturn(source);
		when(source.getText()).thenReturn("the \"id\" parameter");
	}

	@Test
	void titleNamesTheSourceAndThePage() {
		assertEquals("from the \"id\" parameter on \"list.jsp\" page", rule.getSubtitle(trace));
		assertEquals("Sample Rule from the \"id\" parameter on \"list.jsp\" page", rule.getTitle(trace));
		// A null URI gives the page "unknown"; a null source text empties the whole subtitle,
		// leaving the name and a trailing space as the title.
		when(request.getUri()).thenReturn(null);
		assertEquals("from the \"id\" parameter on \"unknown\" page", rule.getSubtitle(trace));
		when(source.getText()).thenReturn(null);
		assertEquals("Sample Rule ", rule.getTitle(trace));
	}

	@Test
	void headerSubtitleNamesTheHeader() {
		// Same subtitle as the plain rule, followed by a clause naming the header taken from the
		// event.
		assertEquals("from the \"id\" parameter on \"list.jsp\" page with name \"X-Forwarded-For\"",
				fixture.join(new HeaderRule()).getSubtitle(trace));
	}

	@Test
	void processTitleDeduplicates() {
		RuleFixture.verifyTitleDeduplication(rule, trace, rule.getTitle(trace), rule.getSubtitle(trace));
	}

	@Test
	void cardAndView() throws Exception {
		// The card title comes from the helper's title cache for this uuid and rule.
		when(fixture.ruleHelper.getTitleFromCache("t1", rule)).thenReturn("cached title");
		fixture.verifyCodeCard(rule, trace, "cached title");
		// A trace built without an event makes getCard throw BabelfishException.
		assertThrows(BabelfishException.class, () -> rule.getCard(trace("t2", "Java")));

		ITraceView view = mock(ITraceView.class);
		when(fixture.ruleHelper.getNewTraceView()).thenReturn(view);
		when(fixture.ruleHelper.processResource(eq("sample-rule"), eq("risk-web.vm"), any())).thenReturn("risk html");
		when(fixture.ruleHelper.processResource(eq("sample-rule"), eq("recommendation-web.vm"), any())).thenReturn("fix html");
		// The first argument is passed as null. Risk and recommendation HTML come from the two web
		// templates, and events are switched on.
		rule.toView(null, trace);
		verify(view).setRiskHtml("risk html");
		verify(view).setRecommendationHtml("fix html");
		verify(view).setShowEvents(true);
	}

	@Test
	void storyFollowsSourceLocationAndDataFlow() throws Exception {
		IChapter sourceChapter = mock(IChapter.class);
		IChapter location = mock(IChapter.class);
		IChapter dataFlow = mock(IChapter.class);
		when(fixture.chapterHelper.getSourceChapter(trace)).thenReturn(sourceChapter);
		when(fixture.chapterHelper.getLocationChapter(trace, Integer.MAX_VALUE)).thenReturn(location);
		when(fixture.chapterHelper.getDataFlowChapter(trace, Integer.MAX_VALUE, 1)).thenReturn(dataFlow);
		rule.getStory(trace);
		verify(dataFlow).setIntroText("The data flows:");
		verify(fixture.story).setChapters(List.of(sourceChapter, location, dataFlow));
		fixture.verifyRisk();
	}
}
