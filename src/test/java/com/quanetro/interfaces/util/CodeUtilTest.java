/*
 * Tests CodeUtil's helpers that turn trace data into display text: weight shorthands, variable and
 * simple class names, filtering of events and HTML, and choosing frames from a stack. Stacks are
 * built top first from TraceMocks frames. Each case checks which frame, name or event comes back,
 * including the null results for empty input.
 */
package com.quanetro.interfaces.util;

import static com.quanetro.interfaces.trace.TraceMocks.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import com.quanetro.interfaces.application.IApplication;
import com.quanetro.interfaces.trace.IAbstractEvent;
import com.quanetro.interfaces.trace.IStackFrame;
import com.quanetro.interfaces.trace.ITrace;
import com.quanetro.interfaces.trace.IUniqueMethod;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.Test;

class CodeUtilTest {

	@Test
	void mainPrintsSampleWeights() {
		// System.out is swapped for a buffer and restored in finally, so a failing main cannot
		// leave later tests printing into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			CodeUtil.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("51K" + System.lineSeparator() + "1.23M" + System.lineSeparator(), printed.toString());
	}

	@Test
	void weightShorthandBothWays() {
		// Zero gives a lower-case "0k", values under 1000 give "< 1K", and a million stays in K as
		// "1000K".
		assertEquals("0k", CodeUtil.calculateWeightShorthand(0));
		assertEquals("< 1K", CodeUtil.calculateWeightShorthand(999));
		assertEquals("1000K", CodeUtil.calculateWeightShorthand(1000000));
		// Parsing is case-insensitive: K multiplies by a thousand and M by a million, so "1.23m"
		// is 1.23 × 1,000,000 = 1,230,000.
		assertEquals(51000, CodeUtil.calculateWeightFromShorthand("51K"));
		assertEquals(1230000, CodeUtil.calculateWeightFromShorthand("1.23m"));
	}

	@Test
	void namesForDisplay() {
		// Names come from the simple class name. UserDao gives "dao", String gives "str" and the
		// JVM array form [Lcom.foo.Bar; gives "bar", while "int[]" stays as written and null gives
		// "(null)".
		assertEquals("dao", CodeUtil.classToVariableName("com.foo.UserDao"));
		assertEquals("str", CodeUtil.classToVariableName("java.lang.String"));
		assertEquals("bar", CodeUtil.classToVariableName("[Lcom.foo.Bar;"));
		assertEquals("int[]", CodeUtil.classToVariableName("int[]"));
		assertEquals("(null)", CodeUtil.classToVariableName(null));
		assertEquals("Billing", CodeUtil.toSimpleClassName("com.acme.Billing"));

		IUniqueMethod method = mock(IUniqueMethod.class);
		when(method.getReturnTypeName()).thenReturn("java.lang.Integer");
		assertTrue(CodeUtil.shouldShowReturn(method));
		when(method.getReturnTypeName()).thenReturn("java.lang.String");
		assertFalse(CodeUtil.shouldShowReturn(method));

		String toString = "java.lang.String java.lang.String.toString()";
		// A String.toString event is filtered out both by its signature text and by an event whose
		// method's toString is that signature.
		assertFalse(CodeUtil.isDisplayWorthyEvent(toString));
		IUniqueMethod toStringMethod = mock(IUniqueMethod.class);
		when(toStringMethod.toString()).thenReturn(toString);
		IAbstractEvent event = mock(IAbstractEvent.class);
		when(event.getMethod()).thenReturn(toStringMethod);
		assertFalse(CodeUtil.isDisplayWorthyEvent(event));

		// Tags are removed and "Remediation tab" is replaced by "Recommended Solution(s) from
		// above".
		assertEquals("See Recommended Solution(s) from above now", CodeUtil.stripHtmlTags("<b>See</b> Remediation tab <i>now"));
		// An unclosed tag is dropped through the end of the string, leaving "a ".
		assertEquals("a ", CodeUtil.stripHtmlTags("a <unclosed b"));
	}

	@Test
	void probableCustomCodeFrameSkipsJdkAndCommonPackages() {
		IStackFrame top = frame("com.acme.Top", "run", "Top.java");
		IStackFrame jdk = frame("java.lang.Thread", "run", "Thread.java");
		IStackFrame common = frame("org.apache.catalina.Valve", "invoke", "Valve.java");
		IStackFrame custom = frame("com.acme.Billing", "charge", "Billing.java");
		// With a custom-code frame below the top it is chosen. Failing that, a common-package
		// frame is returned, and with only JDK frames below the top the result is null. A
		// one-frame stack returns that frame.
		assertSame(custom, CodeUtil.findProbableCustomCodeFrame(List.of(top, jdk, common, custom)));
		assertSame(common, CodeUtil.findProbableCustomCodeFrame(List.of(top, jdk, common)));
		assertNull(CodeUtil.findProbableCustomCodeFrame(List.of(top, jdk)));
		assertSame(top, CodeUtil.findProbableCustomCodeFrame(List.of(top)));
		assertNull(CodeUtil.findProbableCustomCodeFrame(null));
		assertTrue(CodeUtil.isJavaClass("javax.crypto.Cipher"));
		assertTrue(CodeUtil.isCommonClass("org.springframework.web.Servlet"));
	}

	@Test
	void probableCallerFrame() {
		IStackFrame append = frame("java.lang.AbstractStringBuilder", "append", "AbstractStringBuilder.java");
		IStackFrame builder = frame("java.lang.StringBuilder", "append", "StringBuilder.java");
		IStackFrame custom = frame("com.acme.Billing", "charge", "unknown");
		IStackFrame afterJump = frame("java.lang.Thread", "run", "Thread.java");
		// the offset jump takes frame 2 whatever it is
		assertSame(afterJump, CodeUtil.findProbableCallerFrame(List.of(append, custom, afterJump)));

		IStackFrame cipher = frame("javax.crypto.Cipher", "getInstance", "Cipher.java");
		// Below a javax.crypto frame, the custom frame is chosen past StringBuilder. When every
		// frame below is a JDK frame, the one right under the top is returned.
		assertSame(custom, CodeUtil.findProbableCallerFrame(List.of(cipher, builder, custom)));
		assertSame(builder, CodeUtil.findProbableCallerFrame(List.of(cipher, builder, afterJump)));
		assertNull(CodeUtil.findProbableCallerFrame(List.of()));

		// The custom frame, whose file name is "unknown", is reported by its simple class name,
		// while the StringBuilder frame is reported by its file name.
		assertEquals("Billing", CodeUtil.findProbableCaller(List.of(cipher, custom)));
		assertEquals("StringBuilder.java", CodeUtil.findProbableCaller(List.of(cipher, builder)));
		assertNull(CodeUtil.findProbableCaller(List.of()));
	}

	@Test
	void firstLastEventsAndCallingFile() {
		IStackFrame servlet = frame("com.acme.Servlet", "doGet", "Servlet.java");
		IStackFrame jsp = frame("org.apache.jsp.index_jsp", "_jspService", "index.jsp");
		IAbstractEvent first = event(null, "java.lang.String", servlet);
		IAbstractEvent last = event(null, "java.io.PrintWriter", servlet, jsp);
		ITrace trace = trace("t1", "Java", first, last);
		assertSame(first, CodeUtil.getFirstEvent(trace));
		assertSame(last, CodeUtil.getLastEvent(trace));
		// For a Java trace, the calling file is the jsp frame from the last event's stack.
		assertSame(jsp, CodeUtil.getCallingFile(trace));

		IApplication node = mock(IApplication.class);
		when(node.getLanguage()).thenReturn("Node");
		// getApplication was null until now; once it reports Node, the servlet frame is chosen
		// instead.
		when(trace.getApplication()).thenReturn(node);
		assertSame(servlet, CodeUtil.getCallingFile(trace));

		ITrace empty = trace("t2", "Java");
		// A trace with no events gives null for all three lookups instead of failing.
		assertNull(CodeUtil.getFirstEvent(empty));
		assertNull(CodeUtil.getLastEvent(empty));
		assertNull(CodeUtil.getCallingFile(empty));
		// A Java trace whose only stack holds just the servlet frame yields no calling file.
		assertNull(CodeUtil.getCallingFile(trace("t3", "Java", event(null, "x", servlet))));
	}
}
