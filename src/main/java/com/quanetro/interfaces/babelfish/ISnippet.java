/*
 * Builder for a piece of display text that keeps both plain text and a formatted version with its
 * variables. Callers append text, variables or rendered code. They then read back the text, the
 * formatted text or the variables.
 */
package com.quanetro.interfaces.babelfish;

import java.util.Map;

public interface ISnippet {

    // string format, value to format
    void format(String format, String value);
    void renderTaint(String taint);
    void render(String code, String format);
    void showVariable(String name);
    void text(String text);
    void text(char character);
    String getText();
    String getFormattedText();
    Map<String, String> getFormattedTextVariables();
    void chop(int nbChar);
    void buildSnippet(String snippet);
    void buildSnippet(String snippet, Map<String, String> values);

}
