package com.ixrorio.hsp.xdr.hsp13.request;

import XDR.Message;

/**
 * XDR spec: struct <b>ReqHeader</b> { short verMajor; short verMinor; short verProtocol; short osNo; int gameNo; hyper transactionId; hyper memberNo; string authTicket; string reserved; };
 */
public class ReqHeader extends Message {
	public final static int nMsgID = 0x090ca201;

	public short	verMajor;
	public short	verMinor;
	public short	verProtocol;
	public short	osNo;
	public int		gameNo;
	/**
	 * XDR hyper is 64 bits, hence long. XDR short maps to Java short.
	 */
	public long		transactionId;
	public long		memberNo;
	public String	authTicket;
	/** JSON text, e.g. {"timezone":...}. */
	public String	reserved;

	public ReqHeader() {
		// XDR encodes struct fields in order, so this list must follow the spec above.
		super(nMsgID, "verMajor verMinor verProtocol osNo gameNo transactionId memberNo authTicket reserved");
	}
}
