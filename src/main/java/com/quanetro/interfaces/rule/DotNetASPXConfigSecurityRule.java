/*
 * Produces location text, risk and recommendation inputs and story intros for .NET configuration
 * findings that may come from an ASPX page instead of a configuration file. Each location and
 * intro method checks the "aspx" trace property first. When it is non-empty, the location is just
 * "in <page>". Otherwise the method falls back to the locationPath/path pair the parent class
 * uses, and returns null when path is empty. The risk and recommendation parameter maps are passed
 * to ruleHelper.processResource together with the rule id.
 */
package com.quanetro.interfaces.rule;

import com.quanetro.interfaces.trace.ITrace;
import com.quanetro.interfaces.trace.ITraceProperty;
import com.quanetro.interfaces.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An ASPX configuration based security rule is a particular type of configuration security rule that extends the
 * <span style="font-family: monospace">DotNetConfigSecurityRule</span>.  For .NET servers, it is
 * possible to have security configuration rules written either in an XML web.config file or an ASPX web page.
 */

public abstract class DotNetASPXConfigSecurityRule extends DotNetConfigSecurityRule {

	/**
	 * Trace property name for the ASPX page. It is also the key under which that value is placed
	 * in the risk and recommendation maps.
	 */
	protected static final String ASPX = "aspx";
	protected static final String CONTROLLER = "controller";

	@Override
	public String buildLocation(String uuid) {
		String aspx = property(ASPX, uuid);
		if (!StringUtil.isEmpty(aspx)) {
			return "in " + aspx;
		}
		String locationPath = property(LOC_PATH, uuid);
		String path = property(PATH, uuid);
		if (StringUtil.isEmpty(path)) {
			return null;
		}
		// locationPath is only checked for null, not emptiness. For example, locationPath "admin"
		// and path "web.config" give "under location admin in web.config".
		return (locationPath != null ? "under location " + locationPath + " " : "") + "in " + path;
	}

	@Override
	public String buildLocation(ITrace t) {
		List<ITraceProperty> properties = t.getProperties();
		String aspx = null;
		String locationPath = null;
		String path = null;
		// A later property with a repeated name overwrites the earlier value, so the last
		// occurrence wins.
		for (ITraceProperty prop : properties) {
			String name = prop.getName();
			if (ASPX.equals(name)) {
				aspx = prop.getValue();
			} else if (LOC_PATH.equals(name)) {
				locationPath = prop.getValue();
			} else if (PATH.equals(name)) {
				path = prop.getValue();
			}
		}

		// A non-empty aspx value takes priority even when path is also set, and it drops any
		// locationPath.
		if (!StringUtil.isEmpty(aspx)) {
			return "in " + aspx;
		}

		if (StringUtil.isEmpty(path)) {
			return null;
		}
		return (locationPath != null ? "under location " + locationPath + " " : "") + "in " + path;
	}

	@Override
	public String buildRisk(ITrace trace) {
		Map<String, Object> map = makeMap();
		String id = trace.getUuid();
		map.put(LOC_PATH, property(LOC_PATH, id));
		map.put(PATH, property(PATH, id));
		// The map carries the three keys the parent's buildRisk uses, plus the ASPX page, so the
		// risk resource can refer to either source.
		map.put(ASPX, property(ASPX, id));
		map.put(SNIPPET, property(SNIPPET, id));
		return ruleHelper.processResource(getId(), "risk-web.vm", map);
	}

	@Override
	public Map<String, String> buildVMParameters(ITrace trace) {
		Map<String, String> map = new HashMap<String, String>();
		List<ITraceProperty> properties = trace.getProperties();
		// Unlike the parent, which copies only three keys, this copies every trace property by
		// name. A duplicate name keeps the last value.
		for (ITraceProperty prop : properties) {
			map.put(prop.getName(), prop.getValue());
		}
		return map;
	}

	@Override
	public String buildRecommendation(ITrace trace) {
		Map<String, Object> map = makeMap();
		map.put(PATH, property(PATH, trace.getUuid()));
		map.put(ASPX, property(ASPX, trace.getUuid()));
		return ruleHelper.processResource(getId(), "recommendation-web.vm", map);
	}

	@Override
	public String getIntro(String uuid) {
		String loc = null;
		String conf = null;
		String aspx = property(ASPX, uuid);
		if (!StringUtil.isEmpty(aspx)) {
			loc = "in " + aspx;
			// This wording is substituted into getConfigIntro() below. It names where in the page
			// the setting lives, as opposed to the pages section of a configuration file.
			conf = "section of the page directive"; 
		} else {
			String locationPath = property(LOC_PATH, uuid);
			String path = property(PATH, uuid);
			if (StringUtil.isEmpty(path)) {
				return null;
			}
			loc = (locationPath != null ? "under location " + locationPath + " " : "") + "in " + path;
			conf = "segment of the pages section"; 
		}
		// The config intro is treated as a format string with one argument. For example, page
		// "Default.aspx" gives getSourceIntro() + "in Default.aspx " followed by the intro with
		// "section of the page directive" filled in.
		return getSourceIntro() + loc + ' ' + String.format(getConfigIntro(), conf);
	}
}
