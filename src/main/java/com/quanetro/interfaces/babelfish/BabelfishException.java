/*
 * Checked exception carrying only a message, thrown by the card, story and chapter builders.
 */
package com.quanetro.interfaces.babelfish;

public class BabelfishException extends Exception {

	public BabelfishException (String message) {
		super(message);
	}
	
}
