package com.ixrorio.hspls.model.XDR;

/**
 * The Silos library's name for an XDR failure (see XDR.XDRException).
 */
public class XDRException extends XDR.XDRException {
	public XDRException(String message) {
		super(message);
	}
}
