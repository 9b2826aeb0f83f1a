/*
 * Declares a recorded trace: its ordered events, request, application, language, evidence and
 * properties, with operations that persist titles, duplicates and property changes.
 * TriggerSecurityRule.processTitle calls getTraceTitleConflict, then either updateTraceOnDuplicate
 * with updateInstanceUri, or updateTitle.
 */
package com.quanetro.interfaces.trace;

import com.quanetro.interfaces.application.IApplication;
import com.quanetro.interfaces.request.IHttpRequest;
import com.quanetro.interfaces.request.IRequestCondition;

import java.util.Date;
import java.util.List;

public interface ITrace {

	void createNewProperty(String name, String value);

	IApplication getApplication();

	/**
	 * TriggerSecurityRule and CodeUtil take the last element as the reported event and read its
	 * stack.
	 */
	List<IAbstractEvent> getEvents();

	String getEvidence();

	void clearEvidence();

	Long getHash();

	long getId();

	String lookForUriHashMatch(String appId, long serverId);

	String getLanguage();
	
	Long getLastTimeSeen();

	String getModule();

	IHttpRequest getRequest();

	boolean matchesRequestCondition(IRequestCondition requestCondition);

	/**
	 * TriggerSecurityRule passes the CRC32 of its title and treats a non-null result as the uuid
	 * of an earlier trace to merge into.
	 */
	String getTraceTitleConflict(String ruleId, String applicationId, long crc32);

	String processTitle(String ruleId, String applicationId, long serverId, Date received, String title, String subtitle);

	String getUuid();

	void update();

	void updateInstanceUri(String traceUuid, String uri);

	void updateTitle(String title, String subtitle, long hash);

	/**
	 * Folds a repeat report into the existing trace identified by traceUuid.
	 */
	void updateTraceOnDuplicate(String traceUuid, long serverId, Date received, Long hash);

	ITraceProperty convertHtmlPropertiesToJSONProperty();

	List<ITraceProperty> getProperties();

	ITraceProperty addNewProperty(String name, String value);

	ITraceProperty addProperty(ITraceProperty tp);

	void setEvidence(String evidence);

	void incrementReceived();
}
