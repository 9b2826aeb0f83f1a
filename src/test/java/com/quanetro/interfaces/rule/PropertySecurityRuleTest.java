/*
 * Tests property-based rules through the FormRule sample, over a trace whose properties pair page
 * names with their HTML. It covers the page-count wording, request matching on property names, a
 * card that lists at most four names, and a story that escapes and truncates each value in place
 * before adding it to a properties chapter.
 */
package com.quanetro.interfaces.rule;

import static com.quanetro.interfaces.trace.TraceMocks.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import com.quanetro.interfaces.babelfish.IPropertiesChapter;
import com.quanetro.interfaces.babelfish.ISnippet;
import com.quanetro.interfaces.request.IRequestCondition;
import com.quanetro.interfaces.trace.ITrace;
import com.quanetro.interfaces.trace.ITraceProperty;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.mockito.InOrder;

class PropertySecurityRuleTest {

	private final RuleFixture fixture = new RuleFixture();
	private final SecurityRuleTest.FormRule rule = fixture.join(new SecurityRuleTest.FormRule());
	/**
	 * Five pages is one more than the card lists, so the "..." marker is exercised.
	 */
	private final List<ITraceProperty> pages = List.of(property("/app/login.jsp", "<form>"), property("/app/a", "1"),
			property("/app/b", "2"), property("/app/c", "3"), property("/app/d", "4"));

	@Test
	void pageCountLocationAndTitle() {
		// An empty property list still reads "1 page".
		assertEquals("1 page", rule.buildLocation(trace("t0", "Java", List.of())));
		assertEquals("5 pages", rule.getSubtitle(trace("t1", "Java", pages)));
		assertEquals("Sample Rule on 5 pages", rule.getTitle(trace("t1", "Java", pages)));
		// The uuid overload returns the helper's count string as it is.
		when(fixture.ruleHelper.getTracePageCountByUuid("t1")).thenReturn("5 pages");
		assertEquals("5 pages", rule.buildLocation("t1"));
	}

	@Test
	void requestMatchesOnPropertyNames() {
		ITrace trace = trace("t1", "Java", pages);
		IRequestCondition condition = mock(IRequestCondition.class);
		// A fuzzy URI condition matches part of a property name, as "login" does in
		// "/app/login.jsp"; a non-fuzzy one needs the exact name. A Method condition matches only
		// once the trace itself reports a match.
		when(condition.getProperty()).thenReturn(IRequestCondition.Property.URI);
		when(condition.getValue()).thenReturn("login");
		when(condition.isFuzzy()).thenReturn(true);
		assertTrue(rule.hasMatchingRequest(trace, condition));
		when(condition.isFuzzy()).thenReturn(false);
		assertFalse(rule.hasMatchingRequest(trace, condition));
		when(condition.getValue()).thenReturn("/app/a");
		assertTrue(rule.hasMatchingRequest(trace, condition));
		when(condition.getProperty()).thenReturn(IRequestCondition.Property.Method);
		assertFalse(rule.hasMatchingRequest(trace, condition));
		when(trace.matchesRequestCondition(condition)).thenReturn(true);
		assertTrue(rule.hasMatchingRequest(trace, condition));
	}

	@Test
	void cardListsFourNames() throws Exception {
		rule.getCard(trace("t1", "Java", pages));
		ISnippet body = fixture.body();
		InOrder order = inOrder(body);
		for (ITraceProperty page : pages.subList(0, 4)) {
			// Each listed name ends with the mustache line-break marker.
			order.verify(body).text(page.getName() + "{{{nl}}}");
		}
		order.verify(body).text("...");
		order.verifyNoMoreInteractions();
	}

	@Test
	void storyShowsMarkedUpValues() throws Exception {
		IPropertiesChapter chapter = mock(IPropertiesChapter.class);
		when(fixture.chapterHelper.getNewPropertiesChapter()).thenReturn(chapter);
		when(fixture.ruleHelper.getTracePageCountByUuid("t1")).thenReturn("1 page");
		// Worked numbers: the tag is 18 characters plus a newline, followed by 1000 y's, 1019 in
		// all. Cutting at 1000 keeps the tag, the newline and 981 y's, then adds "...". Escaping
		// turns the newline into {{{nl}}}.
		ITraceProperty page = property("/app/login.jsp", "<form action=\"/x\">\n" + "y".repeat(1000));
		rule.getStory(trace("t1", "Java", List.of(page)));
		verify(chapter).setIntroText("We observed 1 page lack the setting.");
		// The value is overwritten under the same name with its escaped, truncated form.
		verify(page).set("/app/login.jsp", "&lt;form&nbsp;action=&quot;/x&quot;&gt;{{{nl}}}" + "y".repeat(981) + "...");
		verify(chapter).addProperty(page);
		verify(fixture.story).setChapters(List.of(chapter));
		fixture.verifyRisk();
	}
}
