package com.ixrorio.hsp.xdr.hsp13.response;

import XDR.Message;

/**
 * XDR spec: struct <b>AnsSetOnline4</b> { AnsHeader header; };
 */
public class AnsSetOnline4 extends Message {
	public final static int nMsgID = 0x090ca214;

	/**
	 * Same shape as AnsSetOnline4's siblings, so only nMsgID tells them apart.
	 */
	public AnsHeader	header			= new AnsHeader();

	public AnsSetOnline4() {
		super(nMsgID, "header");
	}
}
