/*
 * Describes .NET XML configuration findings through three trace properties: locationPath, path and
 * snippet. Location text joins an optional locationPath with the path and returns null when the
 * path is empty. Risk and template parameters carry the same three values, and buildConfig returns
 * the raw snippet.
 */
package com.quanetro.interfaces.rule;

import com.quanetro.interfaces.trace.ITrace;
import com.quanetro.interfaces.trace.ITraceProperty;
import com.quanetro.interfaces.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A configuration based security rule is a particular type of property security rule whose insecure behavior occurs
 * because of server configuration through an XML file format.  Examples of XML configuration files are web.xml,
 * web.config, spring.xml, etc.
 */

public abstract class DotNetConfigSecurityRule extends ConfigSecurityRule{

	/**
	 * Property names shared by the .NET rule subclasses. They serve both as lookup keys on the
	 * trace and as keys in the maps given to resources.
	 */
	protected static final String LOC_PATH = "locationPath";
	protected static final String SNIPPET = "snippet";
	protected static final String PATH = "path";

	@Override
	public String buildRisk(ITrace trace) {
		Map<String, Object> map = makeMap();
		map.put(LOC_PATH, property(LOC_PATH, trace.getUuid()));
		map.put(PATH, property(PATH, trace.getUuid()));
		map.put(SNIPPET, property(SNIPPET, trace.getUuid()));
		return ruleHelper.processResource(getId(), "risk-web.vm", map);
	}

	@Override
	public Map<String, String> buildVMParameters(ITrace trace) {
		Map<String, String> map = new HashMap<String, String>();
		// Values are read through property(..., uuid), not from trace.getProperties(), so only
		// these three keys reach the template.
		map.put(LOC_PATH, property(LOC_PATH, trace.getUuid()));
		map.put(PATH, property(PATH, trace.getUuid()));
		map.put(SNIPPET, property(SNIPPET, trace.getUuid()));
		return map;
	}

	@Override
	public String buildLocation(String uuid) {
		String locationPath = property(LOC_PATH, uuid);
		String path = property(PATH, uuid);
		if (StringUtil.isEmpty(path)) {
			return null;
		}
		return (locationPath != null ? "under location " + locationPath + " " : "") + "in " + path;
	}

	@Override
	public String buildLocation(ITrace t) {
		List<ITraceProperty> properties = t.getProperties();
		String locationPath = null;
		String path = null;
		// When a name appears more than once, the last value found is kept.
		for (ITraceProperty prop : properties) {
			String name = prop.getName();
			if (LOC_PATH.equals(name)) {
				locationPath = prop.getValue();
			} else if (PATH.equals(name)) {
				path = prop.getValue();
			}
		}

		// Without a path there is no location at all, even when locationPath is set.
		if (StringUtil.isEmpty(path)) {
			return null;
		}
		return (locationPath != null ? "under location " + locationPath + " " : "") + "in " + path;
	}

	@Override
	public String buildConfig(String id) {
		// The configuration shown for a trace is its snippet property, looked up by id.
		return property(SNIPPET, id);
	}
}
