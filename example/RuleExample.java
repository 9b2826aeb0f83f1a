/*
 * Runs one concrete crypto rule against a hand-built trace using no mocking library. Every
 * collaborator is a java.lang.reflect.Proxy whose handler answers a few method names and returns
 * null for anything else. main builds the parameter, method and stack frames first, nests them
 * into an event and the event into a trace, then wires a helper whose getSeverity multiplies two
 * rating scores. It then asks the rule for its title, subtitle, severity and duplicate check,
 * printing each result.
 */
import com.quanetro.interfaces.application.IApplication;
import com.quanetro.interfaces.rule.CryptoSecurityRule;
import com.quanetro.interfaces.rule.IRuleHelper;
import com.quanetro.interfaces.rule.RuleSeverity;
import com.quanetro.interfaces.trace.IAbstractEvent;
import com.quanetro.interfaces.trace.IParameter;
import com.quanetro.interfaces.trace.IStackFrame;
import com.quanetro.interfaces.trace.ITrace;
import com.quanetro.interfaces.trace.IUniqueMethod;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.List;

/**
 * One concrete crypto rule, run on one trace as the analysis server would hand it in: the server's
 * helper, trace, event, frames and application are proxies answering the few calls the rule makes.
 */
public class RuleExample {

	/**
	 * Fixes the metadata values reported for the rule; buildTitle is the one hook overridden, and
	 * it formats whatever algorithm and caller strings it is handed.
	 */
	static class BadCiphersRule extends CryptoSecurityRule {
		public String getId() { return "crypto-bad-ciphers"; }
		public String getName() { return "Weak Cryptographic Algorithm"; }
		public String getConfidence() { return "NETWORK"; }
		/**
		 * These two ratings are what the helper proxy in main scores and multiplies to pick a
		 * severity.
		 */
		public String getLikelihood() { return RuleSeverity.RATING_HIGH; }
		public String getImpact() { return RuleSeverity.RATING_MEDIUM; }
		public String getDescription() { return "A weak cipher protects sensitive data."; }
		public String[] getReportReferences() { return new String[0]; }

		@Override
		protected String buildTitle(String algo, String caller) {
			return "Weak cipher '" + algo + "' used at " + caller;
		}
	}

	/**
	 * Builds a proxy implementing only the given interface, loaded by that interface's own class
	 * loader; a method the handler does not name returns null.
	 */
	static <T> T fake(Class<T> type, InvocationHandler handler) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler));
	}

	/**
	 * A stack frame that answers its class, method and file names and returns null for any other
	 * query.
	 */
	static IStackFrame frame(String className, String methodName, String fileName) {
		return fake(IStackFrame.class, (p, m, a) -> switch (m.getName()) {
			case "getClassName" -> className;
			case "getMethodName" -> methodName;
			case "getFileName" -> fileName;
			default -> null;
		});
	}

	public static void main(String[] args) {
		// The event's first parameter carries the algorithm name, here "DES", that the rule
		// reports.
		IParameter algorithm = fake(IParameter.class, (p, m, a) -> "getStrValue".equals(m.getName()) ? "DES" : null);
		IUniqueMethod getInstance = fake(IUniqueMethod.class,
				(p, m, a) -> "getParentClassName".equals(m.getName()) ? "javax.crypto.Cipher" : null);
		// Frame order matters: the Cipher call comes first and the calling code below it, so the
		// caller is expected to be Billing.java, as the matching rule test also asserts.
		List<IStackFrame> stack = List.of(frame("javax.crypto.Cipher", "getInstance", "Cipher.java"),
				frame("com.acme.Billing", "charge", "Billing.java"), frame("java.lang.Thread", "run", "Thread.java"));
		IAbstractEvent event = fake(IAbstractEvent.class, (p, m, a) -> switch (m.getName()) {
			case "getParameters" -> List.of(algorithm);
			case "getMethod" -> getInstance;
			case "getStack" -> stack;
			default -> null;
		});
		ITrace trace = fake(ITrace.class, (p, m, a) -> switch (m.getName()) {
			case "getEvents" -> List.of(event);
			case "getUuid" -> "trace-1";
			// updateTitle is the only write this trace accepts; printing its three arguments shows
			// the title, subtitle and checksum that processTitle stores.
			case "updateTitle" -> {
				System.out.println("updateTitle: " + a[0] + " | " + a[1] + " | " + a[2]);
				yield null;
			}
			default -> null;
		});
		IApplication application = fake(IApplication.class, (p, m, a) -> "getId".equals(m.getName()) ? "billing-app" : null);
		// Scores both ratings and uses their product as the index into SEVERITY_LEVELS; because
		// multiplication commutes, swapping likelihood and impact gives the same level.
		IRuleHelper helper = fake(IRuleHelper.class, (p, m, a) -> "getSeverity".equals(m.getName())
				? RuleSeverity.SEVERITY_LEVELS.get(RuleSeverity.getScore((String) a[0]) * RuleSeverity.getScore((String) a[1]))
				: null);

		BadCiphersRule rule = new BadCiphersRule();
		// Set before the queries below; the helper proxy is the only object here that can produce
		// a severity.
		rule.setRuleHelper(helper);
		System.out.println("title: " + rule.getTitle(trace));
		System.out.println("subtitle: " + rule.getSubtitle(trace));
		System.out.println("severity: " + rule.getSeverity());
		// The trace proxy answers getTraceTitleConflict with null, so this is the no-duplicate
		// path: the title is stored through updateTitle and "duplicate of: null" is printed.
		String duplicateOf = rule.processTitle(trace, application, 1L, new Date());
		System.out.println("duplicate of: " + duplicateOf);
	}
}
