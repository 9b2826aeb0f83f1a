/*
 * Holds the rendered parts of one trace for display: risk and recommendation HTML, references,
 * OWASP and CWE values, title, subtitle, and flags for showing evidence and events.
 * PropertySecurityRule.toView fills it and turns both flags off.
 */
package com.quanetro.interfaces.rule;

import java.util.List;

public interface ITraceView {

	public String getRiskHtml();
	public void setRiskHtml(String risk);

	public String getRecommendationHtml();
	public void setRecommendationHtml(String recommendation);

	public List<String> getReferences();
	public void setReferences(List<String> references);

	public String getOWASPLink();
	public void setOWASPLink(String owasp);

	public String getCWELink();
	public void setCWELink(String cwe);

	public boolean isShowEvidence();
	public void setShowEvidence(boolean showEvidence);

	public boolean isShowEvents();
	public void setShowEvents(boolean showEvents);

	public String getTitle();
	public void setTitle(String title);

	public String getSubtitle();
	public void setSubtitle(String subtitle);
}
