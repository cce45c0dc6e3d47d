// Stand-in for the DigitalPersona U.are.U SDK exception (vendor SDK not available here).
package com.digitalpersona.uareu;

public class UareUException extends Exception {
	private final int code;

	public UareUException(int code) {
		super("U.are.U error " + code);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
