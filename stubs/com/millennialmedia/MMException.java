// Stand-in for the Millennial Media SDK's MMException (com.millennialmedia), which can't be had
// here. Own code, written from the app's calls.
package com.millennialmedia;

public class MMException extends Exception {
	public MMException(String message) {
		super(message);
	}
}
