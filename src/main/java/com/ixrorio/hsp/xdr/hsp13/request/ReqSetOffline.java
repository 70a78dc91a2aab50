package com.ixrorio.hsp.xdr.hsp13.request;

import XDR.Message;

/**
 * XDR spec: struct <b>ReqSetOffline</b> { ReqHeader header; };
 */
public class ReqSetOffline extends Message {
	public final static int nMsgID = 0x090ca215;

	/**
	 * Created here, so callers set header fields without making one.
	 */
	public ReqHeader	header			= new ReqHeader();

	public ReqSetOffline() {
		super(nMsgID, "header");
	}
}
