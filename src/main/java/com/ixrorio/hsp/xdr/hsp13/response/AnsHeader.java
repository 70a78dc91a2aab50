package com.ixrorio.hsp.xdr.hsp13.response;

import XDR.Message;

/**
 * XDR spec: struct <b>AnsHeader</b> { hyper transactionId; int status; };
 */
public class AnsHeader extends Message {
	public final static int nMsgID = 0x090ca202;

	/** The transactionId of the request answered. */
	public long		transactionId;
	/** 0 on success, else the server's error code. */
	public int		status;

	/**
	 * Each answer shown carries only this header, so status is the whole result.
	 */
	public AnsHeader() {
		super(nMsgID, "transactionId status");
	}
}
