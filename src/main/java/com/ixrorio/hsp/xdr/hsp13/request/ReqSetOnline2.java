package com.ixrorio.hsp.xdr.hsp13.request;

import XDR.Message;

/**
 * XDR spec: struct <b>ReqSetOnline2</b> { ReqHeader header; string extraDataInfo; };
 */
public class ReqSetOnline2 extends Message {
	public final static int nMsgID = 0x090ca211;

	public ReqHeader	header			= new ReqHeader();
	/** BI data as JSON text. */
	public String		extraDataInfo;

	public ReqSetOnline2() {
		// XDR encodes fields in declared order, so this list must follow the spec.
		super(nMsgID, "header extraDataInfo");
	}
}
