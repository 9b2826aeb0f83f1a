/*
 * Exercises the behaviour PropertySecurityRule shares with its subclasses through FormRule, a
 * minimal subclass joined to a RuleFixture whose IRuleHelper is a mock. Trace objects come from
 * TraceMocks. Each test drives one rule method and checks the resulting evidence indexes, the
 * trace calls, the helper calls or the exception.
 */
package com.quanetro.interfaces.rule;

import static com.quanetro.interfaces.trace.TraceMocks.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import com.quanetro.interfaces.application.IApplication;
import com.quanetro.interfaces.babelfish.BabelfishException;
import com.quanetro.interfaces.babelfish.ISnippet;
import com.quanetro.interfaces.trace.ITrace;
import com.quanetro.interfaces.trace.ITraceHelper;
import com.quanetro.interfaces.trace.ITraceProperty;
import com.quanetro.interfaces.trace.TracePropertyJSON;
import com.quanetro.interfaces.util.StringUtil;

import java.io.StringReader;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

class SecurityRuleTest {

	/** A property rule as a rule author writes one, whose vulnerable forms are those not posting to /safe. */
	static class FormRule extends PropertySecurityRule implements RuleFixture.Sample {
		@Override
		public String getConfigIntro() {
			return "lack the setting.";
		}

		@Override
		public boolean isVulnerable(String formTag) {
			return !formTag.contains("/safe");
		}
	}

	/**
	 * JUnit builds a new test instance per test, so every test gets a fresh fixture and stubbings
	 * on ruleHelper do not carry over.
	 */
	private final RuleFixture fixture = new RuleFixture();
	private final IRuleHelper ruleHelper = fixture.ruleHelper;
	/**
	 * The rule is taken from fixture.join, and the later verify on ruleHelper shows that its
	 * helper calls reach the fixture's mock.
	 */
	private final FormRule rule = fixture.join(new FormRule());

	@Test
	void startAndEndOfTheFirstVulnerableTag() {
		String html = "<p><form action='/safe'></form><form action='/login'></form></p>";
		TracePropertyJSON evidence = rule.gson.fromJson(
				"{\"html\":\"" + html + "\",\"startIdx\":0}", TracePropertyJSON.class);
		// The search starts at startIdx for tags with the given prefix and keeps the first one
		// isVulnerable accepts. The /safe form is skipped, so startIdx moves to the /login form
		// and endIdx lands on the '>' that closes its opening tag.
		rule.calculateStartAndEnd(evidence, "<form");
		assertEquals(html.indexOf("<form action='/login'"), evidence.getStartIdx());
		assertEquals(html.indexOf("'>", evidence.getStartIdx()) + 1, evidence.getEndIdx());

		TracePropertyJSON absent = rule.gson.fromJson("{\"html\":\"" + html + "\",\"startIdx\":0}",
				TracePropertyJSON.class);
		// With no tag of that prefix, the evidence spans the whole html: startIdx stays 0 and
		// endIdx becomes the html length.
		rule.calculateStartAndEnd(absent, "<input");
		assertEquals(0, absent.getStartIdx());
		assertEquals(html.length(), absent.getEndIdx());
	}

	@Test
	void propertiesFromTheTraceElement() throws Exception {
		// The element mixes a text node, a comment and whitespace with two child elements. Only
		// the elements should become properties, each named by its tag with its text as the value.
		String xml = "<properties>text<!-- note --><cookieName>auth</cookieName> <path>web.config</path></properties>";
		Element properties = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		ITrace trace = mock(ITrace.class);
		rule.processProperties(trace, properties);
		verify(trace).createNewProperty("cookieName", "auth");
		verify(trace).createNewProperty("path", "web.config");
		// No other trace calls are allowed, so the text, comment and whitespace nodes must have
		// produced no createNewProperty call.
		verifyNoMoreInteractions(trace);
	}

	@Test
	@SuppressWarnings("unchecked")
	void snippetsFromTemplatesWithTheStringHelper() {
		// A mocked trace with uuid t1, language Java and no events.
		ITrace trace = trace("t1", "Java");
		ISnippet risk = rule.buildRiskSnippet(trace);
		// The returned snippet is a mock, and verify shows it was given the rendered risk text.
		verify(risk).buildSnippet("risk text");
		rule.buildRecommendationSnippet(trace);
		ArgumentCaptor<Map<String, Object>> model = ArgumentCaptor.forClass(Map.class);
		// The recommendation template is rendered through the rule helper under the rule name
		// sample-rule. The captured model must carry a StringUtil under "enc" and the trace's
		// language.
		verify(ruleHelper).processResource(eq("sample-rule"), eq("recommendation-mustache.vm"), model.capture());
		assertInstanceOf(StringUtil.class, model.getValue().get("enc"));
		assertEquals("Java", model.getValue().get("language"));
		// makeMap on its own already puts a StringUtil under "enc".
		assertInstanceOf(StringUtil.class, rule.makeMap().get("enc"));
	}

	@Test
	void traceChecks() throws Exception {
		// verifyTraceNotNull rejects only null. verifyTraceAndEventsExist also rejects a trace
		// with no events, whether built that way (t1) or a bare mock whose getEvents gives
		// Mockito's empty list.
		assertThrows(BabelfishException.class, () -> rule.verifyTraceNotNull(null));
		assertThrows(BabelfishException.class, () -> rule.verifyTraceAndEventsExist(null));
		assertThrows(BabelfishException.class, () -> rule.verifyTraceAndEventsExist(trace("t1", "Java")));
		ITrace noEvents = mock(ITrace.class);
		assertThrows(BabelfishException.class, () -> rule.verifyTraceAndEventsExist(noEvents));
		rule.verifyTraceNotNull(noEvents);
		rule.verifyTraceAndEventsExist(trace("t2", "Java", event(null, "x")));
	}

	@Test
	void helperLookUps() throws Exception {
		ITraceHelper traceHelper = mock(ITraceHelper.class);
		rule.setTraceHelper(traceHelper);
		// property reads through the rule helper by uuid and name, while traceProperty goes
		// through the trace helper set just above. Both are stubbed to yield web.config.
		when(ruleHelper.getTracePropertyByUuid("t1", "path")).thenReturn("web.config");
		ITraceProperty path = mock(ITraceProperty.class);
		when(path.getValue()).thenReturn("web.config");
		when(traceHelper.getTracePropertyByTraceAndName("t1", "path")).thenReturn(path);

		assertEquals("web.config", rule.property("path", "t1"));
		assertEquals("web.config", rule.getPropValue(rule.traceProperty("path", "t1")));
		// The unstubbed name makes the trace helper mock return null, and getPropValue hands that
		// null back instead of failing.
		assertNull(rule.getPropValue(rule.traceProperty("missing", "t1")));
	}

	@Test
	void defaultTitleAndSeverityThroughTheCaller() {
		ITrace trace = trace("t1", "Java", List.of());
		IApplication application = mock(IApplication.class);
		when(application.getId()).thenReturn("app");
		Date received = new Date();
		// The rule must pass the trace's processTitle its name, the application id, 3L, the date,
		// the title "Sample Rule on 1 page" and the subtitle "1 page", then return whatever that
		// call yields.
		when(trace.processTitle("sample-rule", "app", 3L, received, "Sample Rule on 1 page", "1 page")).thenReturn("old");
		assertEquals("old", rule.processTitle(trace, application, 3L, received));
		assertEquals("High", rule.getSeverity());
	}
}
