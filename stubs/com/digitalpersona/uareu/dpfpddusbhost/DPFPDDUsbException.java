// Stand-in for the DigitalPersona U.are.U USB host exception (vendor SDK not available here).
package com.digitalpersona.uareu.dpfpddusbhost;

public class DPFPDDUsbException extends Exception {
	public DPFPDDUsbException(String message) {
		super(message);
	}
}
