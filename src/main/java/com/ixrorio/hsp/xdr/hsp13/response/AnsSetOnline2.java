package com.ixrorio.hsp.xdr.hsp13.response;

import XDR.Message;

/**
 * XDR spec: struct <b>AnsSetOnline2</b> { AnsHeader header; };
 */
public class AnsSetOnline2 extends Message {
	public final static int nMsgID = 0x090ca212;

	/**
	 * Carries nothing beyond its header's transactionId and status.
	 */
	public AnsHeader	header			= new AnsHeader();

	public AnsSetOnline2() {
		super(nMsgID, "header");
	}
}
