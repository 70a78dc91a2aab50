package com.ixrorio.hsp.xdr.hsp13.request;

import XDR.Message;

/**
 * XDR spec: struct <b>ReqHeartBeat2</b> { ReqHeader header; string extraDataInfo; };
 */
public class ReqHeartBeat2 extends Message {
	public final static int nMsgID = 0x090ca217;

	/**
	 * Created with the message, so callers fill the header fields in place.
	 */
	public ReqHeader	header			= new ReqHeader();
	public String		extraDataInfo;

	public ReqHeartBeat2() {
		super(nMsgID, "header extraDataInfo");
	}
}
