package com.ixrorio.hsp.xdr.hsp13.response;

import XDR.Message;

/**
 * XDR spec: struct <b>AnsSetOffline</b> { AnsHeader header; };
 */
public class AnsSetOffline extends Message {
	public final static int nMsgID = 0x090ca216;

	/**
	 * The whole answer is the header, so read header.status for the outcome.
	 */
	public AnsHeader	header			= new AnsHeader();

	public AnsSetOffline() {
		super(nMsgID, "header");
	}
}
