package com.quanetro.interfaces.rule;

import com.quanetro.interfaces.application.IApplication;
import com.quanetro.interfaces.application.IServer;
import com.quanetro.interfaces.babelfish.BabelfishException;
import com.quanetro.interfaces.babelfish.ICard;
import com.quanetro.interfaces.babelfish.IChapterHelper;
import com.quanetro.interfaces.babelfish.ISnippet;
import com.quanetro.interfaces.babelfish.IStory;
import com.quanetro.interfaces.request.IRequestCondition;
import com.quanetro.interfaces.trace.ITrace;
import com.quanetro.interfaces.trace.ITraceHelper;
import com.quanetro.interfaces.trace.TraceException;

import java.util.Date;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * This is the most generic description of a security rule.
 */

public interface ISecurityRule {

	/**
	 * The <span style="font-family: monospace">IChapterHelper</span> instance.  This is used to create <span
	 * style="font-family: monospace">IChapter</span>s. It is available to be used by security rules and should
	 * be considered an implementation choice.
	 * @return the <span style="font-family: monospace">IChapterHelper</span>
	 */

	public IChapterHelper getChapterHelper();

	/**
	 * Property rules use this helper in getStory, so it must be set before a story is built.
	 */
	public void setChapterHelper(IChapterHelper chapterHelper);

	/**
	 * @return the rule helper
	 */
	public IRuleHelper getRuleHelper();

	/**
	 * Sets the rule helper for a security rule
	 * @param ruleHelper the rule helper
	 */
	public void setRuleHelper(IRuleHelper ruleHelper);

	/**
	 * The <span style="font-family: monospace">ITraceHelper</span> instance.  This is used to interact with the <span
	 * style="font-family: monospace">ITrace</span>s.
	 * @return the <span style="font-family: monospace">ITraceHelper</span>
	 */
	public ITraceHelper getTraceHelper();


	/**
	 * Sets the trace helper for a security rule
	 * @param traceHelper the trace helper
	 */

	public void setTraceHelper(ITraceHelper traceHelper);


	/**
	 * The identifier of a security rule, inlined into each
	 * <span style="font-family: monospace">ITrace</span> to identify the rule that caused the trace.  Example <span
	 * style="font-family: monospace">ruleId</span>s are <code>spring-insecure-cookie</code>,
	 * <span style="font-family: monospace">sql-injection</span>,
	 * <span style="font-family: monospace">xss-reflected-header</span>,
	 * etc.
	 * @return the rule identifier
	 */

	public String getId();

	/**
	 * The service level of the security rule.
	 * @return the service level
	 */

	public String getServiceLevel();

	/**
	 * The short name of the rule, used as the default description throughout the product.
	 * @return the rule name
	 */

	public String getName();

	/**
	 * The general category or group of rules that are related.  Example security rule categories are
	 * <span style="font-family: monospace">Injection</span>, <span style="font-family: monospace">Header Manipulation
	 * </span>, <span style="font-family: monospace">Cookies</span>, <span style="font-family: monospace">Mobile
	 * </span>, etc.
	 * @return the category
	 */

	public String getCategory();

	/**
 	 * The confidence parameter that is used in the CVSS score equation.
	 * @return A Base vector selector that corresponds to Attack Vector from the spec.
	 * The value, if not blank, will be one of NETWORK, ADJACENT_NETWORK, LOCAL, PHYSICAL
	 */

	public String getConfidence();

	/**
 	 * The likelihood parameter that is used in the CVSS score equation.
	 * @return A Base vector selector that corresponds to Access Complexity from the spec.
	 * The value, if not blank, will be one of LOW, MED, HIGH
	 */

	public String getLikelihood();

	/**
	 * The impact parameter that is used in the CVSS score equation.
	 * @return A Base vector selector that corresponds to the magnitude of CIA from the spec.
	 * The value, if not blank, will be one of NONE, PARTIAL, COMPLETE
	 */

	public String getImpact();

	/**
	 * The Common Weakness Enumeration identifier.  The CWE-id is encoded using the
	 * <span style="font-family: monospace">CWE-nnn</span> format.
	 * @return the CWE identifier
	 */

	public String getCwe();

	/**
	 * The Open Web Application Security Project (OWASP) identifier.
	 * @return the OWASP identifier
	 */

	public String getOwasp();

	/**
	 * A longer description of the rule's behavior and secure practices that is intended to be reused throughout the
	 * product.
	 * @return the long description
	 */

	public String getDescription();

	/**
	 * This is the title for the rule as well as a category for grouping similar traces together.  It must be deterministic;
	 * so any two traces containing differences <em>other than</em> their page, will have different titles.  This allows
	 * for <i>some</i> grouping, while encouraging the user to resolve an entire group at once.  This method must <em>not</em>
	 * throw an exception.
	 * @param traceUuid the trace's uuid
	 * @return the title
	 */

	public String titleFromCache(String traceUuid);
	/**
	 * Cached counterpart of getSubtitle, keyed by trace uuid like titleFromCache.
	 */
	public String subtitleFromCache(String traceUuid);

	/**
	 * Returns the severity used for display purposes in the UI for the rule. Severity is one of “Note”, “Low”, “Medium”,
	 * or “High”. Severity is calculated by multiplying together the
	 * <span style="font-family: monospace">impact</span> and
	 * <span style="font-family: monospace">likelihood</span> values.  Note that <span
	 * style="font-family: monospace">getSeverity</span> should operate on the entire <span
	 * style="font-family: monospace">impact</span> and <span style="font-family: monospace">likelihood</span>.  For
	 * example,  <span style="font-family: monospace">MALICIOUS_EXTERNAL_CODE</span> should be considered high
	 * impact.
	 * @return the severity currently one of: NOTE, LOW, MEDIUM, HIGH
	 */

	public String getSeverity();

	/**
	 * A trace evidence is a readable string which corresponds to a specific
	 * <span style="font-family: monospace">ITrace</span> of the rule. Example evidence instances include:
	 * <ul>
	 * <li><span style="font-family: monospace">/myapp/index.jsp has 13 cross-site scripting vulnerabilities and 9 header injection vulnerabilities</span></li>
	 * <li><span style="font-family: monospace">uncaughtExceptionHandler exposes 143 lines of code on page /YourApp/jsf/twcmsgview</span></li>
	 * <li><span style="font-family: monospace">The following pages return Cache-Control: no-store status: /someURL.asp</span></li>
	 * </ul>
	 * Note that evidence does not include trailing punctuation (*, ., etc.).  Evidence is used in UI displays and bug
	 * reports.
	 * @param traceUuid the uuid of the trace in question
	 * @return the evidence
	 */

	public String evidence(String traceUuid);

	/**
	 * Intended to remove (or add to) content that is server-specific.  If a replacement/deletion has occurred, then
	 * replacement markers, <span style="font-family: monospace">@@@</span> should be inserted given that this string
	 * will ultimately be used in an HTML <span style="font-family: monospace">pre</span> section. If there is no
	 * server-specific content, then this method can return the source value. The resulting values of this method
	 * should be identical for each matching
	 * <span style="font-family: monospace">ITrace</span>
	 * <span style="font-family: monospace">IEvent</span> snippet.
	 * @param stack the stack snippet
	 * @param content dif content from bug report
	 * @param server server
	 * @return string with server specific content removed
	 */

	public String preprocess(ITrace stack, String content, IServer server);

	/**
	 * Indicates whether the card list view collapses similar traces.  In certain security rules the specific base
	 * trace value is important (e.g. http-header-csp).
	 * @return whether the trace similarity matters for this security rule
	 */

	public boolean isCollapsed();

	/**
	 * Verifies that an <span style="font-family: monospace">ITrace</span> is not null and
	 * throws a <span style="font-family: monospace">BabelfishException</span> if
	 * it is.
	 * @param trace the trace
	 * @throws BabelfishException if the trace is null
	 */

	public void verifyTraceNotNull(ITrace trace) throws BabelfishException;

	/**
	 * Verifies that an <span style="font-family: monospace">ITrace</span> is not null and
	 * has events and throws a
	 * <span style="font-family: monospace">BabelfishException</span> if either condition fails.
	 * @param trace the trace
	 * @throws BabelfishException if the trace is null or has no events
	 */

	public void verifyTraceAndEventsExist(ITrace trace) throws BabelfishException;

	/**
	 * Return a <span style="font-family: monospace">ITrace</span> object corresponding to a trace UUID.
	 * @param uuid the trace UUID
	 * @return a trace object
	 */

	public ITrace getTrace(String uuid) throws TraceException;

	/**
	 * If true, then the rule can be used for unlicensed analysis and remediation guidance.
	 * @return Whether the rule is available for unlicensed customers
	 */

	public boolean isFree();

	/**
	 * If false, then the rule is not enabled and is not available in any license type.
	 * @return Whether the rule is enabled
	 */

	public boolean isEnabled();

	/**
	 * Builds a recommendation reference from the security rule based on the
	 * ID and the <span style="font-family: monospace">IApplication</span>.
	 * @param application the canonical <span style="font-family: monospace">IApplication</span>
	 * @return the rule recommendation
	 */

	public String getReportRecommendation(IApplication application);

	/**
	 * Builds an HTML chapter introduction for the rule.  If the introduction has variables, they must be replaced with variables
	 * between two curly-brackets <span style="font-family: monospace">{name}</span>.  Introductions are typically three
	 * to five paragraphs, but single-paragraph intros are acceptable if short and concise.
	 * @param lang the report language
	 * @return the story introduction
	 */

	public String getReportIntroduction(String lang);

	/**
	 * Builds the list of recommendation references.
	 * @return an array of string recommendations which are intended to be used for business reporting
	 */

	public String[] getReportReferences();

	/**
	 * Builds a trace view from the traces and application data.
	 * @param app the application
	 * @param trace the trace
	 * @return a trace view
	 */

	public ITraceView toView(IApplication app, ITrace trace);

	/**
	 * Builds the risk part of either a story or trace view.  The risk portion of the a story is a block of HTML that
	 * describes the severity of the behavior and any relevancy to the developer including the risk of non-remediation.
	 * Text in the risk portion should be generic and apply to any instance of the security rule encountered.
	 * @param trace the trace
	 * @return the risk snippet
	 */

	public String buildRisk(ITrace trace);

	/**
	 * Builds an <span style="font-family: monospace">ISnippet</span> consisting of the risk portion of a chapter.
	 * @param trace the trace
	 * @return a risk snippet
	 */

	public ISnippet buildRiskSnippet(ITrace trace);

	/**
	 * Supplies the template variables for the rule; property names become keys, so a name
	 * collision keeps one value.
	 */
	public Map<String, String> buildVMParameters(ITrace trace);

	/**
	 * Builds the recommendation part of either a story or trace view.  The recommendation portion of the a story is a
	 * block of HTML that describes remediation of the behavior for developers.  Similar to the risk, any text in the
	 * recommendation portion should be generic and thus apply to any instance of the security rule encountered.
	 * @param trace the trace
	 * @return the recommendation
	 */

	public String buildRecommendation(ITrace trace);

	/**
	 * Builds an <span style="font-family: monospace">ISnippet</span> consisting of the recommendation portion of a chapter.
	 * @param trace the trace
	 * @return a recommendation snippet
	 */

	public ISnippet buildRecommendationSnippet(ITrace trace);

	/**
	 * Returns the card representation of the rule for UI display purposes. Cards summarize multiple traces of the
	 * same type, so this method will be called for each trace of the type.
	 * @param trace the Web trace
	 * @return a card object
	 * @throws BabelfishException if the request object is bad
	 */

	public ICard getCard(ITrace trace) throws BabelfishException;

	/**
	 * Returns the <span style="font-family: monospace">IStory</span> representation of the rule for UI display
	 * purposes.
	 * @param trace the Web trace
	 * @return a story object
	 * @throws BabelfishException if babelfish throws an exception
	 */

	public IStory getStory(ITrace trace) throws BabelfishException;

	/**
	 * The remaining methods carry no contract of their own here; implementations define their
	 * meaning.
	 */
	public String getEvidenceIntro();
	public int getParameterIndex();
	/**
	 * Some implementations return null when the trace lacks a path, so callers must allow a null
	 * location.
	 */
	public String buildLocation(String uuid);
	public String buildConfig(String uuid);
	public String getTitle(ITrace trace);
	public String getSubtitle(ITrace trace);
	public String getTitleIntro();
	/**
	 * DotNet ASPX rules pass this value to String.format with one argument, so it should contain
	 * exactly one %s there.
	 */
	public String getConfigIntro();
	public String getASPXTitleIntro();
	/**
	 * Called with the trace's DOM element so that a rule can read rule-specific properties from
	 * it.
	 */
	public void processProperties(ITrace t, Element traceEl);
	public boolean hasMatchingRequest(ITrace t, IRequestCondition requestCondition);
	public boolean isAppRuleUnique();
	/**
	 * The server id and received date are supplied so that the title can reflect a particular
	 * occurrence rather than the rule alone.
	 */
	public String processTitle(ITrace trace, IApplication application, long serverId, Date received);
}
