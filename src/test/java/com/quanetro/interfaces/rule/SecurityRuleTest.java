package com.quanetro.interfaces.rule;

import static com.quanetro.interfaces.trace.TraceMocks.event;
import static com.quanetro.interfaces.trace.TraceMocks.trace;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyMap;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoMoreInteractions;
import static org.mockito.Mockito.when;

import com.quanetro.interfaces.application.IApplication;
import com.quanetro.interfaces.babelfish.BabelfishException;
import com.quanetro.interfaces.babelfish.ISnippet;
import com.quanetro.interfaces.request.IRequestCondition;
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
	static class FormRule extends PropertySecurityRule {
		public String getId() { return "form-rule"; }
		public String getName() { return "Insecure Form"; }
		public String getCategory() { return "Configuration"; }
		public String getConfidence() { return "NETWORK"; }
		public String getLikelihood() { return "High"; }
		public String getImpact() { return "Medium"; }
		public String getCwe() { return "cwe"; }
		public String getOwasp() { return "owasp"; }
		public String getDescription() { return "description"; }
		public String[] getReportReferences() { return new String[0]; }
		public String getConfigIntro() { return "lack the setting."; }

		@Override
		public boolean isVulnerable(String formTag) {
			return !formTag.contains("/safe");
		}
	}

	private final IRuleHelper ruleHelper = mock(IRuleHelper.class);
	private final FormRule rule = new FormRule();

	SecurityRuleTest() {
		rule.setRuleHelper(ruleHelper);
	}

	@Test
	void startAndEndOfTheFirstVulnerableTag() {
		String html = "<p><form action='/safe'></form><form action='/login'></form></p>";
		TracePropertyJSON evidence = rule.gson.fromJson(
				"{\"html\":\"" + html + "\",\"startIdx\":0}", TracePropertyJSON.class);
		rule.calculateStartAndEnd(evidence, "<form");
		assertEquals(html.indexOf("<form action='/login'"), evidence.getStartIdx());
		assertEquals(html.indexOf("'>", evidence.getStartIdx()) + 1, evidence.getEndIdx());

		TracePropertyJSON absent = rule.gson.fromJson("{\"html\":\"" + html + "\",\"startIdx\":0}",
				TracePropertyJSON.class);
		rule.calculateStartAndEnd(absent, "<input");
		assertEquals(0, absent.getStartIdx());
		assertEquals(html.length(), absent.getEndIdx());
	}
}
