package com.ixrorio.hsp.xdr.hsp13.request;

import XDR.Message;

/**
 * XDR spec: struct <b>ReqSetOnline4</b> { ReqHeader header; string extraDataInfo; string endpoint; hyper memberNo; short osNo; int gameNo; };
 */
public class ReqSetOnline4 extends Message {
	public final static int nMsgID = 0x090ca213;

	public ReqHeader	header			= new ReqHeader();
	public String		extraDataInfo;
	public String		endpoint;
	/**
	 * memberNo, osNo and gameNo also appear in the header, and the spec carries both copies.
	 */
	public long			memberNo;
	public short		osNo;
	public int			gameNo;

	public ReqSetOnline4() {
		super(nMsgID, "header extraDataInfo endpoint memberNo osNo gameNo");
	}
}
