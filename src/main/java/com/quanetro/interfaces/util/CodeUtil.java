/*
 * Static helpers that turn recorded traces into display text. The stack helpers scan frames from
 * index 1, treating classes with a javaPackages prefix as platform code and a COMMON_PACKAGES
 * prefix as library code, to pick the frame most likely from the application; findProbableCaller
 * turns that frame into a file or class name. Other helpers name variables after types, format and
 * parse line-count shorthand such as "51K", strip HTML tags and fetch a trace's first or last
 * event. The lookup tables are filled once in the static initializer.
 */
package com.quanetro.interfaces.util;

import com.quanetro.interfaces.application.IApplication;
import com.quanetro.interfaces.trace.IAbstractEvent;
import com.quanetro.interfaces.trace.IStackFrame;
import com.quanetro.interfaces.trace.ITrace;
import com.quanetro.interfaces.trace.IUniqueMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Precision;

public final class CodeUtil {
	private CodeUtil() {
		// to prevent instantiation
	}

	/**
	 * Return type names, primitive and boxed, that shouldShowReturn accepts.
	 */
	private static List<String> printableReturnTypes = new ArrayList<>();
	/**
	 * Exact type name to short variable name, tried before the capital-letter fallback; keys
	 * include the JVM array form "[Ljava.lang.String;".
	 */
	private static Map<String, String> defaultVarNames;
	/**
	 * Maps "class.method" of the top stack frame to the index of the frame findProbableCallerFrame
	 * returns instead of scanning.
	 */
	private static Map<String, Integer> offsetJumps;
	/**
	 * Platform prefixes for isJavaClass; each also appears in COMMON_PACKAGES, so every platform
	 * class is a common class too.
	 */
	private static List<String> javaPackages;

	static {
		printableReturnTypes.add("boolean");
		printableReturnTypes.add("byte");
		printableReturnTypes.add("short");
		printableReturnTypes.add("int");
		printableReturnTypes.add("long");
		printableReturnTypes.add("double");
		printableReturnTypes.add("float");

		printableReturnTypes.add("java.lang.Byte");
		printableReturnTypes.add("java.lang.Boolean");
		printableReturnTypes.add("java.lang.Short");
		printableReturnTypes.add("java.lang.Integer");
		printableReturnTypes.add("java.lang.Long");
		printableReturnTypes.add("java.lang.Double");
		printableReturnTypes.add("java.lang.Float");

		defaultVarNames = new HashMap<>();
		defaultVarNames.put("java.lang.Object", "obj");
		defaultVarNames.put("java.lang.String", "str");
		defaultVarNames.put("[Ljava.lang.String;", "str[]");
		defaultVarNames.put("java.lang.Integer", "i");
		defaultVarNames.put("java.lang.Short", "sh");
		defaultVarNames.put("java.lang.Long", "l");
		defaultVarNames.put("java.lang.Double", "d");
		defaultVarNames.put("java.lang.Float", "f");
		defaultVarNames.put("java.lang.Byte", "b");
		defaultVarNames.put("java.lang.Boolean", "bool");
		defaultVarNames.put("java.lang.StringBuilder", "sb");
		defaultVarNames.put("java.lang.AbstractStringBuilder", "sb");
		defaultVarNames.put("java.lang.StringBuffer", "sb");

		defaultVarNames.put("byte", "b");
		defaultVarNames.put("short", "sh");
		defaultVarNames.put("int", "i");
		defaultVarNames.put("long", "l");
		defaultVarNames.put("float", "f");
		defaultVarNames.put("double", "d");
		defaultVarNames.put("boolean", "bool");
		defaultVarNames.put("java.sql.ResultSet", "rs");
		defaultVarNames.put("java.sql.Statement", "stmt");
		defaultVarNames.put("java.sql.Connection", "conn");
		defaultVarNames.put("SHA1CNRG", "sha1");
		defaultVarNames.put("System.Security.Cryptography.HMACMD5", "md5");
		defaultVarNames.put("String", "s");

		offsetJumps = new HashMap<>();
		offsetJumps.put("java.lang.AbstractStringBuilder.append", 2);

		javaPackages = new ArrayList<>();
		javaPackages.add("java.");
		javaPackages.add("javax.");
		javaPackages.add("sun.");
		javaPackages.add("com.sun.");
	}

	/**
	 * Produces a display variable name for a type. Known types use the table. Otherwise it takes
	 * the text from the last capital letter, lowercased with a trailing ';' removed, e.g.
	 * "com.foo.UserDao" gives "dao". Text with no capitals is returned as is, and null gives
	 * "(null)".
	 */
	public static String classToVariableName(String cls) {
		if (cls == null)
			return "(null)";
		String defaultName = defaultVarNames.get(cls);
		if (defaultName != null) {
			return defaultName;
		}
		int lastCapital = -1;
		for (int i = 0; i < cls.length(); i++) {
			if (Character.isUpperCase(cls.charAt(i)))
				lastCapital = i;
		}
		if (lastCapital == -1)
			return cls;
		String varName = cls.substring(lastCapital).toLowerCase();
		// Array descriptors end in ';': "[Lcom.foo.UserDao;" has its last capital at 'D', giving
		// "dao;" and then "dao".
		if (varName.endsWith(";")) {
			varName = varName.substring(0, varName.length() - 1);
		}
		return varName;
	}

	/**
	 * A one-frame stack returns its only frame. Otherwise the first frame after index 0 outside
	 * both prefix lists wins; failing that, the first non-platform frame, or null when all are
	 * platform code. Example: [x, java.util.A, org.apache.B, app.C] gives app.C; without app.C it
	 * gives org.apache.B.
	 */
	public static IStackFrame findProbableCustomCodeFrame(List<IStackFrame> stack) {
		if ((stack == null) || (stack.size() == 0))
			return null;
		else if (stack.size() == 1) {
			return stack.get(0);
		} else {
			int firstNonJavaCallIndex = -1;
			for (int j = 1; j < stack.size(); j++) {
				IStackFrame frame = stack.get(j);
				if (!isJavaClass(frame.getClassName())) {
					if (firstNonJavaCallIndex == -1) {
						firstNonJavaCallIndex = j;
					}
					if (!isCommonClass(frame.getClassName())) {
						return frame;
					}
				}
			}
			if (firstNonJavaCallIndex != -1) {
				return stack.get(firstNonJavaCallIndex);
			} else {
				return null;
			}
		}
	}

	/**
	 * Unlike findProbableCustomCodeFrame, only platform prefixes are skipped, so library frames
	 * such as org.apache count as callers. A top frame of java.lang.AbstractStringBuilder.append
	 * returns index 2 via offsetJumps; otherwise the first non-platform frame from index 1 wins,
	 * with stack.get(1) as fallback.
	 */
	public static IStackFrame findProbableCallerFrame(List<IStackFrame> stack) {
		if (stack.size() == 0)
			return null;
		else if (stack.size() == 1) {
			return stack.get(0);
		} else {
			IStackFrame start = stack.get(0);
			String location = start.getClassName() + "." + start.getMethodName();
			Integer i = offsetJumps.get(location);
			if (i != null) {
				return stack.get(i);
			}
			for (int j = 1; j < stack.size(); j++) {
				IStackFrame frame = stack.get(j);
				if (!isJavaClass(frame.getClassName())) {
					return frame;
				}
			}
			return stack.get(1);
		}
	}

	/**
	 * Prefers the chosen frame's file name, e.g. "Foo.java"; an empty name per StringUtil or the
	 * literal "unknown" falls back to the simple class name, e.g. "com.x.Foo" gives "Foo".
	 */
	public static String findProbableCaller(List<IStackFrame> stack) {
		IStackFrame frame = findProbableCallerFrame(stack);
		if (frame == null)
			return null;
		if ((!StringUtil.isEmpty(frame.getFileName())) && (!"unknown".equals(frame.getFileName()))) {
			return frame.getFileName();
		}
		return toSimpleClassName(frame.getClassName());
	}

	public static boolean isJavaClass(String cls) {
		for (String pkg : javaPackages) {
			if (cls.startsWith(pkg))
				return true;
		}
		return false;
	}

	/**
	 * Package and class-name prefixes that findProbableCustomCodeFrame passes over when looking
	 * for application code.
	 */
	public static final String[] COMMON_PACKAGES = { "java.", "javax.", "com.sun.", "$Proxy", "com.apple.java",
			"com.apple.crypto", "sun.", "org.apache", "org.springframework.", "com.aspectsecurity.contrast.",
			"com.quanetro.agent", "org.objectweb.", "org.jsoup", "com.opensymphony.", "org.aspectj",
			"aj.org.objectweb", "freemarker.", "com.dwr", "com.mysql.", "org.sqlite.", "org.gjt.mm.mysql.", "oracle.jdbc",
			"org.hsqldb.", "org.postgresql.", "ognl.", "org.dom4j.", "nu.xom", "org.junit.", "org.ietf", "org.osgi", "junit.",
			"org.jaxen.", "org.jdom.", "org.sl4j.", "org.w3c.", "org.xml.", "com.ctc", "org.eclipse", "javassist.",
			"javolution.", "com.google.", "antlr.", "org.antlr.", "bsh.", "org.quartz.", "org.htmlparser.", "org.owasp.",
			"com.ibm.", "org.omg.", "org.hibernate.", "com.thoughtworks.", "org.xerial.snappy", "org.joda", "jva_cup.",
			"org.cyberneko.", "org.stringtemplate.", "org.aopalliance.", "net.sf.cglib.", "net.sf.ehcache.",
			"net.sf.beanlib.", "net.jcip", "org.codehaus.", "edu.emory.", "com.atlassian.jira", "com.ocpsoft", "org.jboss",
			"io.netty", "com.mchange", "org.egothor.", "com.jcraft.", "org.jruby", "org.yecht", "org.mortbay",
			"net.sf.jasperreports", "com.fasterxml", "org.bouncycastle", "com.fasterxml", "org.python", "groovy",
			"coldfusion", "jrun", "jrunx.", "ch.qos.", "org.gradle.", "org.openxmlformats.", "com.mongodb.", "macromedia.",
			"org.grails", "org.h2", "org.primefaces", "serp.", "nanoxml", "grails.", "sl.org.objectweb.asm",
			"org.directwebremoting", "play.", "ch.qos", "System.", "Microsoft.", "PipelineStepManager.",
			"CallHandlerExecutionStep.", "MySql.", "Routes$$", "scala.", "akka.", "sbt.", "weblogic.", "io.dropwizard.",
			"com.github.mustachejava.", "org.glassfish","com.codahale.metrics"
	};

	/**
	 * Plain prefix match; entries without a trailing dot, such as "org.h2", also match any class
	 * name that merely begins with those characters.
	 */
	public static boolean isCommonClass(String className) {
		for (String pkg : COMMON_PACKAGES) {
			if (className.startsWith(pkg))
				return true;
		}
		return false;
	}

	/**
	 * Only the listed boolean and numeric primitives and their boxed types qualify; char,
	 * Character, String and any other type give false.
	 */
	public static boolean shouldShowReturn(IUniqueMethod method) {
		if (printableReturnTypes.contains(method.getReturnTypeName())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * From main: 51234 is 51.234 thousand, rounded to 51, giving "51K"; 1234567 is 1234.567
	 * thousand, over 1000, so 1.234567 million rounds to 1.23, giving "1.23M". Zero gives "0k";
	 * other values below 1000 give "< 1K".
	 */
	public static String calculateWeightShorthand(double loc) {
		if (loc == 0) {
			return "0k";
		} else {
			double kloc = loc / 1000.0;
			if (kloc < 1) {
				return "< 1K";
			} else if (kloc > 1000) {
				double mloc = kloc / 1000.0;
				mloc = Precision.round(mloc, 2);
				return formatWeight(mloc, false, "M");
			} else {
				// Precision.round rounds half up, so 999600 lines give 999.6, then 1000, printing
				// "1000K"; M needs more than 1000 thousand before rounding.
				kloc = Precision.round(kloc, 0);
				return formatWeight(kloc, true, "K");
			}
		}
	}

	/**
	 * The scale letter is found case-insensitively, K before M, and the last character is always
	 * dropped before parsing: "1.23M" gives 1230000, "51K" gives 51000. Text not numeric after
	 * that makes Double.valueOf throw NumberFormatException.
	 */
	public static long calculateWeightFromShorthand(String loc) {
		int multiplier = 1;
		if (loc.toUpperCase().contains("K"))
			multiplier = 1000;
		else if (loc.toUpperCase().contains("M"))
			multiplier = 1000000;
		loc = loc.substring(0, loc.length() - 1);
		double temp = Double.valueOf(loc);
		temp *= multiplier;
		return Math.round(temp);
	}

	/**
	 * Keeps the text after the last '.', so "com.x.Foo" gives "Foo" and a name without dots is
	 * returned whole.
	 */
	public static String toSimpleClassName(String clsName) {
		int idx = clsName.lastIndexOf('.');
		return clsName.substring(idx + 1);
	}

	public static void main(String[] args) {
		System.out.println(calculateWeightShorthand(51234));
		System.out.println(calculateWeightShorthand(1234567));
	}

	/**
	 * With chop the value is cast to long, dropping any fraction; otherwise Double.toString is
	 * used, so 2.0 prints as "2.0M".
	 */
	private static String formatWeight(double loc, boolean chop, String scale) {
		if (chop) {
			return ((long) loc) + scale;
		} else
			return loc + scale;
	}

	public static String[] IGNORABLE_METHODS = { "java.lang.String java.lang.String.toString()" };

	/**
	 * False when StringUtil.contains finds the method's toString among IGNORABLE_METHODS, which
	 * holds the String.toString() signature.
	 */
	public static boolean isDisplayWorthyEvent(IAbstractEvent event) {
		String method = event.getMethod().toString();
		return !StringUtil.contains(IGNORABLE_METHODS, method);
	}

	public static boolean isDisplayWorthyEvent(String eventMethod) {
		return !StringUtil.contains(IGNORABLE_METHODS, eventMethod);
	}

	/**
	 * Drops everything from '<' through the next '>', both included; an unclosed '<' drops the
	 * rest. "a<b>c" gives "ac".
	 */
	public static String stripHtmlTags(String dirty) {
		String clean = "";
		boolean print = true;
		for (int count = 0; count < dirty.length(); count++) {
			char ch = dirty.charAt(count);
			if (ch == '<')
				print = false;
			else if (ch == '>')
				print = true;
			else if (print)
				clean = clean + ch;
		}
		clean = clean.replace("Remediation tab", "Recommended Solution(s) from above");
		return clean;
	}

	/**
	 * Both this and getLastEvent return null rather than throw when the trace has no events.
	 */
	public static IAbstractEvent getFirstEvent(ITrace trace) {
		List<IAbstractEvent> events = trace.getEvents();
		if (events == null || events.isEmpty())
			return null;
		return events.get(0);
	}

	public static IAbstractEvent getLastEvent(ITrace trace) {
		List<IAbstractEvent> events = trace.getEvents();
		if (events == null || events.size() == 0)
			return null;
		return events.get(events.size() - 1);
	}

	/**
	 * Uses only the last event's stack: for language "Node" the top frame, otherwise the first
	 * frame whose file name ends in ".jsp"; else null.
	 */
	public static IStackFrame getCallingFile(ITrace trace) {
		List<IAbstractEvent> events = trace.getEvents();
		if (events == null || events.size() == 0)
			return null;

		IAbstractEvent lastEvent = events.get(events.size() - 1);
		if (lastEvent != null) {
			List<IStackFrame> eventStack = lastEvent.getStack();
			IApplication application = trace.getApplication();
			if (application != null && "Node".equals(application.getLanguage())) {
				return eventStack.get(0);
			} else {
				for (IStackFrame frame : eventStack) {
					String fileName = frame.getFileName();
					if (fileName != null) {
						if (fileName.endsWith(".jsp")) {
							return frame;
						}
					}
				}
			}
		}
		return null;
	}

	public static final String[] EXCEPTIONS = { "org.owasp.webgoat" };
	/**
	 * Node.js core module file names.
	 */
	public static final String[] NATIVE_NODE_MODULES = { "module.js", "node.js", "_debugger.js", "_http_agent.js",
			"_http_client.js", "_http_common.js", "_http_incoming.js", "_http_outgoing.js", "_http_server.js",
			"_linklist.js", "_stream_duplex.js", "_stream_passthrough.js", "_stream_readable.js", "_stream_transform.js",
			"_stream_writable.js", "_tls_common.js", "_tls_legacy.js", "_tls_wrap.js", "assert.js", "buffer.js",
			"child_process.js", "cluster.js", "console.js", "constants.js", "crypto.js", "dgram.js", "dns.js", "domain.js",
			"events.js", "freelist.js", "fs.js", "http.js", "https.js", "module.js", "net.js", "os.js", "path.js",
			"punycode.js", "querystring.js", "readline.js", "repl.js", "smalloc.js", "stream.js", "string_decoder.js",
			"sys.js", "timers.js", "tls.js", "tty.js", "url.js", "util.js", "vm.js", "zlib.js" };

}
