package XDR;

import XDR.Translator.Serializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

/**
 * The IMessage of every generated message: a message only names its identifier and its fields in
 * wire order ("header extraDataInfo"); Serializer saves and loads them.
 */
public abstract class Message implements IMessage {
	private final int nID;
	private final Field[] aFields;
	private boolean bSubMessageFlag = false;

	/**
	 * fields names public fields in wire order. Serializer caches them per class, so only the
	 * first instance's string counts.
	 */
	protected Message(int nID, String fields) {
		this.nID = nID;
		this.aFields = Serializer.GetFields(getClass(), fields);
	}

	public int GetID() {
		return nID;
	}

	public String GetName() {
		return getClass().getSimpleName();
	}

	public int GetLength() throws XDRException {
		// Example: identifier, one int and a 5-byte string give 4 + 4 + 12 = 20 bytes.
		return ((!bSubMessageFlag) ? Serializer.GetIntLength(nID) : 0) + Serializer.GetFieldsLength(this, aFields);
	}

	public int GetMaxLength() throws XDRException {
		return GetLength();
	}

	public void Save(OutputStream Stream) throws IOException, XDRException {
		DataOutputStream SaveStream = new DataOutputStream(Stream);
		if (!bSubMessageFlag) SaveStream.writeInt(nID);
		Serializer.SaveFields(SaveStream, this, aFields);
	}

	public byte[] Save() throws IOException, XDRException {
		ByteArrayOutputStream Stream = new ByteArrayOutputStream();
		Save(Stream);
		return Stream.toByteArray();
	}

	public void Load(InputStream Stream) throws IOException, XDRException {
		DataInputStream LoadStream = new DataInputStream(Stream);
		// Checked only when not a sub-message; a wrong identifier throws before any field is read.
		if (!bSubMessageFlag && LoadStream.readInt() != nID) {
			throw new XDRException(GetName() + ".Load() - Invalid message identifier");
		}
		Serializer.LoadFields(LoadStream, this, aFields);
	}

	public int Load(byte[] Stream, int offset) throws IOException, XDRException {
		// offset must point inside the array, so an empty array always throws.
		if (offset >= Stream.length || offset < 0) {
			throw new XDRException(GetName() + ".Load() - Invalid value of offset");
		}
		ByteArrayInputStream LoadStream = new ByteArrayInputStream(Stream, offset, Stream.length - offset);
		Load(LoadStream);
		// Bytes consumed. Example: 20-byte array, offset 4 and a 12-byte message leave 4
		// available, so 20 - 4 - 4 = 12.
		return Stream.length - offset - LoadStream.available();
	}

	public void SetSubMessageFlag(boolean bSubMessageFlag) {
		this.bSubMessageFlag = bSubMessageFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}
}
