/*
 * Checks how a crypto rule names the algorithm and the calling code. The algorithm is the event's
 * first parameter value; when it is blank or null, the simple name of the method's class is used
 * instead. The caller is the file of the frame below the crypto call. The file also checks the
 * shared deduplication, getAlgo's trimming of values fetched through the helper, the risk model,
 * the card and the story.
 */
package com.quanetro.interfaces.rule;

import static com.quanetro.interfaces.trace.TraceMocks.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.*;

import com.quanetro.interfaces.trace.IStackFrame;
import com.quanetro.interfaces.trace.ITrace;
import com.quanetro.interfaces.util.StringUtil;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

class CryptoSecurityRuleTest {

	static class Rule extends CryptoSecurityRule implements RuleFixture.Sample {
		@Override
		protected String buildTitle(String algo, String caller) {
			return "Weak '" + algo + "' at " + caller;
		}
	}

	private final RuleFixture fixture = new RuleFixture();
	private final Rule rule = fixture.join(new Rule());
	/**
	 * Frame 0 is the Cipher call itself; the expected caller is frame 1's file, Billing.java.
	 */
	private final IStackFrame[] stack = { frame("javax.crypto.Cipher", "getInstance", "Cipher.java"),
			frame("com.acme.Billing", "charge", "Billing.java"), frame("java.lang.Thread", "run", "Thread.java") };
	private final ITrace trace = trace("t1", "Java", event("DES", "javax.crypto.Cipher", stack));

	@Test
	void titleAndSubtitleNameTheAlgorithmAndCaller() {
		assertEquals("Weak 'DES' at Billing.java", rule.getTitle(trace));
		assertEquals("'DES' used at Billing.java", rule.getSubtitle(trace));
		// A single-space value counts as blank, so the title falls back to "Cipher", the last
		// segment of javax.crypto.Cipher; a null value does the same for the subtitle.
		ITrace blank = trace("t2", "Java", event(" ", "javax.crypto.Cipher", stack));
		assertEquals("Weak 'Cipher' at Billing.java", rule.getTitle(blank));
		assertEquals("'Cipher' used at Billing.java", rule.getSubtitle(trace("t3", "Java", event(null, "javax.crypto.Cipher", stack))));
	}

	@Test
	void processTitleDeduplicates() {
		RuleFixture.verifyTitleDeduplication(rule, trace, "Weak 'DES' at Billing.java", "'DES' used at Billing.java");
	}

	@Test
	void algoDropsHmacAndProviderSuffixes() {
		// Worked cases: "HMACSHA256" loses its HMAC prefix to give SHA256, and
		// "SHA1CryptoServiceProvider" loses its provider suffix to give SHA1. For uuid c only the
		// parent class is stubbed, so "System.Security.Cryptography.MD5Cng" is cut to its last
		// segment and then loses "Cng", giving MD5.
		when(fixture.ruleHelper.getLastEventFirstparameterValueByTraceUuid("a")).thenReturn("HMACSHA256");
		when(fixture.ruleHelper.getLastEventFirstparameterValueByTraceUuid("b")).thenReturn("SHA1CryptoServiceProvider");
		when(fixture.ruleHelper.getLastEventUniqueMethodParentClassName("c")).thenReturn("System.Security.Cryptography.MD5Cng");
		assertEquals("SHA256", rule.getAlgo("a"));
		assertEquals("SHA1", rule.getAlgo("b"));
		assertEquals("MD5", rule.getAlgo("c"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void riskCardAndStory() throws Exception {
		when(fixture.ruleHelper.getLastEventFirstparameterValueByTraceUuid("t1")).thenReturn("DES");
		rule.buildRisk(trace);
		// The risk template model must carry algo, the trace's language and a StringUtil instance
		// under "enc".
		ArgumentCaptor<Map<String, Object>> model = ArgumentCaptor.forClass(Map.class);
		verify(fixture.ruleHelper).processResource(eq("sample-rule"), eq("risk-web.vm"), model.capture());
		assertEquals("DES", model.getValue().get("algo"));
		assertEquals("Java", model.getValue().get("language"));
		assertEquals(StringUtil.class, model.getValue().get("enc").getClass());

		// With no cached title stubbed, the expected card title is the rule's name.
		fixture.verifyCodeCard(rule, trace, "Sample Rule");
		fixture.verifyCodeStory(rule, trace);
	}
}
