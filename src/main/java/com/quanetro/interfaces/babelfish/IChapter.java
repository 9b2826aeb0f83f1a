/*
 * Mutable section of a story, identified by a type string. Intro and body each come in three
 * parts: plain text, a format string, and the variable map for that format. Callers set each group
 * together.
 */
package com.quanetro.interfaces.babelfish;

import java.util.Map;

public interface IChapter {
	String getType();
    String getIntroText();
    void setIntroText(String introText);
    String getIntroTextFormat();
    void setIntroTextFormat(String introTextFormat);
    Map<String, String> getIntroTextVariables();
    void setIntroTextVariables(Map<String, String> introTextVariables);
    String getBody();
    void setBody(String body);
    String getBodyFormat();
    void setBodyFormat(String bodyFormat);
    Map<String, String> getBodyFormatVariables();
    void setBodyFormatVariables(Map<String, String> bodyFormatVariables);
}
