/*
 * Supplies the mocked collaborators a rule needs and verifies the shapes that rule families share.
 * The constructor stubs the helper to hand out one card and one story per fixture, a fresh snippet
 * mock on each call and this fixture's babelfish for any trace. It also stubs HIGH severity for
 * the arguments Medium and High, and "risk text" from the risk mustache template. join wires both
 * helpers into a rule and must run before that rule is used. header, body and verifyRisk capture
 * the snippet handed to the card or story, so tests can check what was written into it.
 */
package com.quanetro.interfaces.rule;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import com.quanetro.interfaces.application.IApplication;
import com.quanetro.interfaces.babelfish.IBabelfish;
import com.quanetro.interfaces.babelfish.ICard;
import com.quanetro.interfaces.babelfish.IChapter;
import com.quanetro.interfaces.babelfish.IChapterHelper;
import com.quanetro.interfaces.babelfish.ISnippet;
import com.quanetro.interfaces.babelfish.IStory;
import com.quanetro.interfaces.request.IHttpRequest;
import com.quanetro.interfaces.trace.ITrace;

import java.util.Date;
import java.util.List;
import java.util.zip.CRC32;

import org.mockito.ArgumentCaptor;

/**
 * The caller's part for rule tests: helpers, babelfish and the objects they hand out, as mocks.
 */
final class RuleFixture {

	/** What every sample rule answers alike; the rule families' own members are what is tested. */
	interface Sample extends ISecurityRule {
		/**
		 * The id names the resources tests stub, such as "risk-web.vm" under "sample-rule"; the
		 * name is the card title expected when no cached title is stubbed.
		 */
		default String getId() { return "sample-rule"; }
		default String getName() { return "Sample Rule"; }
		default String getCategory() { return "Injection"; }
		default String getConfidence() { return "NETWORK"; }
		/**
		 * Likelihood and impact are the exact pair stubbed for getSeverity in the constructor.
		 */
		default String getLikelihood() { return "High"; }
		default String getImpact() { return "Medium"; }
		default String getCwe() { return "cwe"; }
		default String getOwasp() { return "owasp"; }
		default String getDescription() { return "description"; }
		default String[] getReportReferences() { return new String[0]; }
	}

	/**
	 * Each fixture owns its mocks; with JUnit's default of one test instance per method, every
	 * test starts with fresh stubs and call counts.
	 */
	final IRuleHelper ruleHelper = mock(IRuleHelper.class);
	final IChapterHelper chapterHelper = mock(IChapterHelper.class);
	final IBabelfish babelfish = mock(IBabelfish.class);
	/**
	 * A single card and a single story receive every call a rule makes on them, which lets
	 * verify(card) and verify(story) see it all.
	 */
	final ICard card = mock(ICard.class);
	final IStory story = mock(IStory.class);

	RuleFixture() {
		when(ruleHelper.getNewCard()).thenReturn(card);
		when(ruleHelper.getNewStory()).thenReturn(story);
		// thenAnswer makes a new mock on each call, so snippets are reachable only through captors
		// such as those in header and body.
		when(ruleHelper.getNewSnippet()).thenAnswer(i -> mock(ISnippet.class));
		when(ruleHelper.getBabelfish(any())).thenReturn(babelfish);
		when(ruleHelper.getSeverity("Medium", "High")).thenReturn(RuleSeverity.HIGH);
		when(ruleHelper.processResource(eq("sample-rule"), eq("risk-mustache.vm"), any())).thenReturn("risk text");
	}

	<T extends SecurityRule> T join(T rule) {
		rule.setRuleHelper(ruleHelper);
		rule.setChapterHelper(chapterHelper);
		return rule;
	}

	void verifyRisk() {
		ArgumentCaptor<ISnippet> risk = ArgumentCaptor.forClass(ISnippet.class);
		// Fails unless exactly one risk snippet reached the story, and that snippet must have been
		// built from "risk text".
		verify(story).setRisk(risk.capture());
		verify(risk.getValue()).buildSnippet("risk text");
	}

	ISnippet header() {
		ArgumentCaptor<ISnippet> header = ArgumentCaptor.forClass(ISnippet.class);
		verify(card).setHeader(header.capture());
		return header.getValue();
	}

	ISnippet body() {
		ArgumentCaptor<ISnippet> body = ArgumentCaptor.forClass(ISnippet.class);
		verify(card).setBody(body.capture());
		return body.getValue();
	}

	/** A card of the babelfish's caller and code snippets, as code-based rules build it. */
	void verifyCodeCard(SecurityRule rule, ITrace trace, String title) throws Exception {
		ISnippet caller = mock(ISnippet.class);
		ISnippet code = mock(ISnippet.class);
		// The card's header and body are expected to be these babelfish snippets, passed through
		// unchanged.
		when(babelfish.getProbableCallerCode(trace, Integer.MAX_VALUE)).thenReturn(caller);
		when(babelfish.getCodeRecreationContent(trace, Integer.MAX_VALUE)).thenReturn(code);
		rule.getCard(trace);
		verify(card).setTitle(title);
		verify(card).setTraceId(trace.getUuid());
		// "High" matches the RuleSeverity.HIGH stubbed for the Sample's ratings.
		verify(card).setSeverity("High");
		verify(card).setHeader(caller);
		verify(card).setBody(code);
	}

	/** A story of the location and code-recreation chapters, as trigger and crypto rules build it. */
	void verifyCodeStory(SecurityRule rule, ITrace trace) throws Exception {
		IChapter location = mock(IChapter.class);
		IChapter code = mock(IChapter.class);
		when(chapterHelper.getLocationChapter(trace, Integer.MAX_VALUE)).thenReturn(location);
		when(chapterHelper.getCodeRecreationChapter(trace, 0)).thenReturn(code);
		rule.getStory(trace);
		verify(location).setIntroText("The code:");
		verify(code).setIntroText(rule.getEvidenceIntro());
		// The match uses equals, so any empty map passes.
		verify(code).setIntroTextVariables(SecurityRule.EMPTY_MAP);
		verify(story).setChapters(List.of(location, code));
		verify(story).setTraceId(trace.getUuid());
		verifyRisk();
	}

	/**
	 * processTitle stores a new title with its CRC32 and returns null; when the caller knows that
	 * title already, it folds this trace into the existing one and returns its uuid.
	 */
	static void verifyTitleDeduplication(SecurityRule rule, ITrace trace, String title, String subtitle) {
		IApplication application = mock(IApplication.class);
		when(application.getId()).thenReturn("app");
		// A trace with no request gets one whose URI is "/app/pay", so the duplicate path has a
		// URI to copy; traces that bring their own request keep it.
		if (trace.getRequest() == null) {
			IHttpRequest request = mock(IHttpRequest.class);
			when(request.getUri()).thenReturn("/app/pay");
			when(trace.getRequest()).thenReturn(request);
		}
		String uri = trace.getRequest().getUri();
		// The expected checksum is CRC32 over title.getBytes() in the default charset, so the rule
		// must hash the same bytes.
		CRC32 crc = new CRC32();
		crc.update(title.getBytes());
		Date received = new Date();

		// First call: no conflict is stubbed, so the title, subtitle and checksum are stored and
		// null comes back.
		assertNull(rule.processTitle(trace, application, 3L, received));
		verify(trace).updateTitle(title, subtitle, crc.getValue());

		// Second call: a conflict on rule id, application id and checksum yields "old-uuid". The
		// trace is then folded into it with the count 3, the received date and hash 7, and the
		// request URI is copied over.
		when(trace.getTraceTitleConflict("sample-rule", "app", crc.getValue())).thenReturn("old-uuid");
		when(trace.getHash()).thenReturn(7L);
		assertEquals("old-uuid", rule.processTitle(trace, application, 3L, received));
		verify(trace).updateTraceOnDuplicate("old-uuid", 3L, received, 7L);
		verify(trace).updateInstanceUri("old-uuid", uri);
		// Still one updateTitle in total: the duplicate path writes no title.
		verify(trace, times(1)).updateTitle(anyString(), anyString(), anyLong());
	}
}
