package XDR;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One XDR message or struct. Unless the sub-message flag is set, the encoding starts with the
 * four-byte big-endian message identifier; the fields follow in their declared order.
 */
public interface IMessage {
	int GetID();

	String GetName();

	/**
	 * Byte count Save writes, including the identifier unless the sub-message flag is set.
	 */
	int GetLength() throws XDRException;

	int GetMaxLength() throws XDRException;

	void Save(OutputStream Stream) throws IOException, XDRException;

	byte[] Save() throws IOException, XDRException;

	void Load(InputStream Stream) throws IOException, XDRException;

	/** Returns the number of bytes read from offset on. */
	int Load(byte[] Stream, int offset) throws IOException, XDRException;

	/**
	 * When set, Save and Load skip the identifier.
	 */
	void SetSubMessageFlag(boolean bSubMessageFlag);

	boolean GetSubMessageFlag();
}
