package com.quanetro.interfaces.rule;

import com.quanetro.interfaces.babelfish.IBabelfish;
import com.quanetro.interfaces.trace.IAbstractEvent;
import com.quanetro.interfaces.trace.IParameter;
import com.quanetro.interfaces.trace.ITrace;
import com.quanetro.interfaces.util.HttpUtil;

import java.util.List;

/**
 * A header data flow based security rule is a particular type of data flow security rule whose insecure behaviors
 * occur using data flows from HTTP request headers.
 */

public abstract class HeaderDataFlowSecurityRule extends DataFlowSecurityRule {

	@Override
	public String getSubtitle(ITrace trace) {
		// The language selects which description helper is used, so the source text is in that
		// language's terms.
		IBabelfish babelfish = ruleHelper.getBabelfish(trace.getLanguage());
		String source = babelfish.toSourceDescription(trace).getText();
		// Without a source description no subtitle can be built, so an empty string is returned
		// rather than null.
		if (source == null) {
			return "";
		}

		List<IAbstractEvent> events = trace.getEvents();
		if (events == null || events.isEmpty()) {
			return "";
		}

		// the last event is the trigger
		IAbstractEvent trigger = events.get(events.size() - 1);
		if (trigger == null) {
			return "";
		}

		// the page is the last segment of the request URI
		String page = "unknown";
		// Assumes the trace always has a request; a null request throws here.
		String uri = trace.getRequest().getUri();
		if (uri != null && !uri.isEmpty()) {
			// Example: "/app/admin/login.aspx" becomes "login.aspx" before normalization; a URI
			// ending in '/' leaves an empty page.
			int lastSlash = uri.lastIndexOf('/');
			if (lastSlash != -1) {
				uri = uri.substring(lastSlash + 1);
			}
			page = HttpUtil.toNormalizedURI(uri);
		}

		// the header name is the first parameter of the trigger event
		String headerName = "";
		List<IParameter> parameters = trigger.getParameters();
		if (parameters != null && !parameters.isEmpty()) {
			// The value is quoted as it stands, so a null value prints as "null".
			IParameter parameter = trigger.getParameters().get(0);
			if (parameter != null) {
				headerName = " with name \"" + parameter.getStrValue() + "\"";
			}
		}

		return "from " + source + " on \"" + page + "\" page" + headerName;
	}
}
