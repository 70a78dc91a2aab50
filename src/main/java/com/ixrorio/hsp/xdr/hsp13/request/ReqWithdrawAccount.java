/*
 * Reads and writes a request message whose only field is a ReqHeader, using the XDR Serializer
 * helpers. Unless the sub-message flag is set, the 4-byte nMsgID is written ahead of the header,
 * and on load it is read first and checked, with XDRException thrown on a mismatch. With the flag
 * set, the message is treated as embedded in another one, so the ID is neither written nor read.
 * The flag must therefore be set the same way on the writing and reading sides.
 */
package com.ixrorio.hsp.xdr.hsp13.request;

import XDR.IMessage;
import XDR.Translator.Serializer;
import XDR.XDRException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 
 * XDR spec file
 * 
<code>

struct <b>ReqWithdrawAccount</b> {

	ReqHeader	header;

};
<code>
 *
 */
public class ReqWithdrawAccount implements IMessage{

	/**
	 * The identifier GetID, GetLength, Save and Load write and check.
	 */
	public final static int nMsgID = 0x090ca21a;


	public ReqHeader	header;
	/**
	 * Read by GetLength, GetMaxLength, both Save methods and both Load methods to decide whether
	 * the message ID int is included.
	 */
	private boolean	bSubMessageFlag		= false;

	public
	ReqWithdrawAccount() {

		// Created here so that Load has an object to fill and Save and GetLength never see a null
		// header.
		header					= new ReqHeader();

    }




	// IMessage Implementation Methods
	//
		public int
	GetID() {
		return nMsgID;
	}

		public String
	GetName() {
		return "ReqWithdrawAccount";
	}

		public int
	GetLength() throws XDRException {
		// Size is the ID's int length (left out for a sub-message) plus the serialized length of
		// the header.
		return 0
			+ ((!bSubMessageFlag) ? (Serializer.GetIntLength(nMsgID)) : 0)
			+ Serializer.GetMessageLength(this.header)
		;
	}

		public int
	GetMaxLength() throws XDRException {
		// Gives the same sum as GetLength because the header is the only field; Save() uses it to
		// size its array.
		return 0 
			+ ((!bSubMessageFlag) ? (Serializer.GetIntLength(nMsgID)) : 0)
			+ Serializer.GetMessageLength(this.header)
		;
	}

		public void
	Save(OutputStream Stream) throws IOException, XDRException  {
		DataOutputStream SaveStream = new DataOutputStream(Stream);
		if(!bSubMessageFlag) SaveStream.writeInt(nMsgID);
		Serializer.SaveMessage(SaveStream, this.header);
	}

		public byte[]
	Save() throws IOException, XDRException  {
		// ByteBuffer.wrap gives a buffer limited to GetMaxLength bytes, so writing past that size
		// throws BufferOverflowException rather than growing the array.
		byte[] Stream = new byte[GetMaxLength()];
		ByteBuffer SaveStream = ByteBuffer.wrap(Stream);
		if(!bSubMessageFlag) SaveStream.putInt(nMsgID);
		Serializer.SaveMessage(SaveStream, this.header);
		// If fewer bytes were written than allocated, only the written prefix is copied. For
		// example, 20 bytes allocated and 16 written returns a 16-byte array.
		if (SaveStream.position() != Stream.length) {
			byte[] nStream = new byte [SaveStream.position()];
			System.arraycopy(Stream, 0, nStream, 0, SaveStream.position());
			Stream = nStream;
		}
		return Stream;
	}

		public void
	Load(InputStream Stream) throws IOException, XDRException {
		DataInputStream LoadStream = new DataInputStream(Stream);
		if(!bSubMessageFlag) {
			int nTempMsgID = LoadStream.readInt();
			if(nMsgID != nTempMsgID) {
				throw new XDRException("ReqWithdrawAccount.Load() - Invalid message identifier");
			}
		}
		Serializer.LoadMessage(LoadStream, this.header);
	}

		public int
	Load(byte[] Stream, int offset) throws IOException, XDRException {
		// The offset must point inside the array. An empty array is always rejected here because 0
		// >= 0.
		if(offset >= Stream.length || offset < 0) {
			throw new XDRException("ReqWithdrawAccount.Load() - Invalid value of offset");
		}
		ByteBuffer LoadStream = ByteBuffer.wrap(Stream);
		((Buffer) LoadStream).position(offset);
		if(!bSubMessageFlag) {
			int nTempMsgID = LoadStream.getInt();
			if(nMsgID != nTempMsgID) {
				throw new XDRException("ReqWithdrawAccount.Load() - Invalid message identifier");
			}
		}
		Serializer.LoadMessage(LoadStream, this.header);

		// Returns the number of bytes consumed, so a caller reading several messages from one
		// array can advance its offset by this value.
		return LoadStream.position() - offset;
	}

		public void
	SetSubMessageFlag(boolean bSubMessageFlag) {
		this.bSubMessageFlag	= bSubMessageFlag;
	}

		public boolean
	GetSubMessageFlag() {
		return bSubMessageFlag;
	}

}
