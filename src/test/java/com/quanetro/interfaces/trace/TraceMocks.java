/*
 * Builds Mockito mocks of trace objects for tests: stack frames, events, properties and traces.
 * Each mock is stubbed only with the getters listed here, and any other call gets Mockito's
 * default. Events carry a stack of frames, and traces carry either events or a property list.
 */
package com.quanetro.interfaces.trace;

import static org.mockito.Mockito.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The caller's trace objects, as Mockito mocks.
 */
public final class TraceMocks {

	/**
	 * Only class, method and file name are stubbed; any other frame getter returns Mockito's
	 * default.
	 */
	public static IStackFrame frame(String className, String methodName, String fileName) {
		IStackFrame frame = mock(IStackFrame.class);
		when(frame.getClassName()).thenReturn(className);
		when(frame.getMethodName()).thenReturn(methodName);
		when(frame.getFileName()).thenReturn(fileName);
		return frame;
	}

	/** An event whose first parameter is the given value (none when null) and whose method's class is given. */
	public static IAbstractEvent event(String firstParameter, String parentClassName, IStackFrame... stack) {
		IAbstractEvent event = mock(IAbstractEvent.class);
		// With a null value getParameters stays unstubbed, so it returns Mockito's empty list, not
		// a list holding null.
		if (firstParameter != null) {
			IParameter parameter = mock(IParameter.class);
			when(parameter.getStrValue()).thenReturn(firstParameter);
			when(event.getParameters()).thenReturn(List.of(parameter));
		}
		IUniqueMethod method = mock(IUniqueMethod.class);
		when(method.getParentClassName()).thenReturn(parentClassName);
		when(event.getMethod()).thenReturn(method);
		// The varargs frames are wrapped in a fixed-size list, which is empty when none are given.
		when(event.getStack()).thenReturn(Arrays.asList(stack));
		return event;
	}

	public static ITraceProperty property(String name, String value) {
		ITraceProperty property = mock(ITraceProperty.class);
		when(property.getName()).thenReturn(name);
		when(property.getValue()).thenReturn(value);
		return property;
	}

	public static ITrace trace(String uuid, String language, IAbstractEvent... events) {
		ITrace trace = mock(ITrace.class);
		when(trace.getUuid()).thenReturn(uuid);
		when(trace.getLanguage()).thenReturn(language);
		// The events are copied into a new ArrayList, so getEvents hands back a modifiable list,
		// empty when no events are given.
		when(trace.getEvents()).thenReturn(new ArrayList<>(Arrays.asList(events)));
		return trace;
	}

	public static ITrace trace(String uuid, String language, List<ITraceProperty> properties) {
		// Uses the event overload with no events, so this trace's getEvents is empty, then adds
		// the property list.
		ITrace trace = trace(uuid, language);
		when(trace.getProperties()).thenReturn(properties);
		return trace;
	}
}
