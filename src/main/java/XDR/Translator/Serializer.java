package XDR.Translator;

import XDR.IMessage;
import XDR.XDRException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * XDR encoding (big-endian, four-byte units) of message fields by their Java type:
 * int and short as int, long as hyper, String as UTF-8 string, Vector of Byte as variable opaque,
 * Map of String to String as a count and key/value strings, IMessage as a sub-message (its
 * fields without identifier). A null String, Vector or Map is saved empty.
 */
public final class Serializer {
	/** Longest string, opaque or map accepted when loading. */
	private static final int MAX_LENGTH = 1 << 20;

	private static final Map<Class<?>, Field[]> sFields = new HashMap<Class<?>, Field[]>();

	private Serializer() {
	}

	/** The public fields named (space separated, in wire order) of a message class. */
	public static synchronized Field[] GetFields(Class<?> messageClass, String names) {
		// Cached per class: names is read only on the first call for a class, and later calls get
		// that first list.
		Field[] fields = sFields.get(messageClass);
		if (fields == null) {
			// A blank names string gives no fields, so the message saves as its identifier alone.
			String[] list = names.trim().length() == 0 ? new String[0] : names.trim().split("\\s+");
			fields = new Field[list.length];
			try {
				for (int i = 0; i < list.length; i++) {
					// getField finds public fields only, inherited ones included; any other name
					// throws IllegalArgumentException.
					fields[i] = messageClass.getField(list[i]);
					fields[i].setAccessible(true);
				}
			} catch (NoSuchFieldException e) {
				throw new IllegalArgumentException(messageClass.getName() + ": no field " + e.getMessage());
			}
			sFields.put(messageClass, fields);
		}
		return fields;
	}

	public static int GetIntLength(int value) {
		return 4;
	}

	/** Length of a message saved as a sub-message. */
	public static int GetMessageLength(IMessage message) throws XDRException {
		// Sets the flag on the message itself, which stays a sub-message afterwards.
		message.SetSubMessageFlag(true);
		return message.GetLength();
	}

	public static int GetFieldsLength(Object message, Field[] fields) throws XDRException {
		// Discards the bytes and only counts them, so the length is exactly what SaveFields
		// writes; the fields are encoded twice.
		DataOutputStream counter = new DataOutputStream(new OutputStream() {
			@Override
			public void write(int b) {
			}
		});
		try {
			SaveFields(counter, message, fields);
		} catch (IOException e) {
			throw new XDRException(e.toString());
		}
		return counter.size();
	}

	public static void SaveMessage(DataOutputStream stream, IMessage message) throws IOException, XDRException {
		message.SetSubMessageFlag(true);
		message.Save(stream);
	}

	public static void SaveMessage(final ByteBuffer buffer, IMessage message) throws IOException, XDRException {
		SaveMessage(new DataOutputStream(new OutputStream() {
			@Override
			public void write(int b) {
				// put throws BufferOverflowException once the buffer is full.
				buffer.put((byte) b);
			}
		}), message);
	}

	public static void LoadMessage(DataInputStream stream, IMessage message) throws IOException, XDRException {
		message.SetSubMessageFlag(true);
		message.Load(stream);
	}

	public static void LoadMessage(final ByteBuffer buffer, IMessage message) throws IOException, XDRException {
		LoadMessage(new DataInputStream(new InputStream() {
			@Override
			public int read() {
				// Returning -1 at the end of the buffer makes DataInputStream throw EOFException
				// for a short message.
				return buffer.hasRemaining() ? buffer.get() & 0xff : -1;
			}
		}), message);
	}

	public static void SaveFields(DataOutputStream stream, Object message, Field[] fields) throws IOException, XDRException {
		try {
			for (Field field : fields) {
				Class<?> type = field.getType();
				Object value = field.get(message);
				if (type == int.class || type == short.class) {
					// A short is widened to a four-byte int; LoadFields casts it back.
					stream.writeInt(((Number) value).intValue());
				} else if (type == long.class) {
					stream.writeLong((Long) value);
				} else if (type == String.class) {
					// null and "" both save as length 0, so a null String loads back as "".
					SaveOpaque(stream, value == null ? new byte[0] : ((String) value).getBytes("UTF-8"));
				} else if (Vector.class.isAssignableFrom(type)) {
					Vector<?> bytes = value == null ? new Vector<Byte>() : (Vector<?>) value;
					byte[] data = new byte[bytes.size()];
					for (int i = 0; i < data.length; i++) {
						// Every element must be a Byte; a null element or another type throws.
						data[i] = (Byte) bytes.get(i);
					}
					SaveOpaque(stream, data);
				} else if (Map.class.isAssignableFrom(type)) {
					Map<?, ?> map = value == null ? new HashMap<String, String>() : (Map<?, ?>) value;
					// Entries follow the map's iteration order, so equal maps may save in
					// different byte orders. A null key saves as "null", a null value as "".
					stream.writeInt(map.size());
					for (Map.Entry<?, ?> entry : map.entrySet()) {
						SaveOpaque(stream, String.valueOf(entry.getKey()).getBytes("UTF-8"));
						SaveOpaque(stream, entry.getValue() == null ? new byte[0] : entry.getValue().toString().getBytes("UTF-8"));
					}
				} else if (IMessage.class.isAssignableFrom(type)) {
					// A null sub-message saves a fresh instance's fields, which needs a public
					// no-argument constructor, as loading does.
					SaveMessage(stream, value == null ? (IMessage) type.newInstance() : (IMessage) value);
				} else {
					throw new XDRException(field.getName() + ": no XDR type for " + type.getName());
				}
			}
		} catch (IllegalAccessException e) {
			throw new XDRException(e.toString());
		} catch (InstantiationException e) {
			throw new XDRException(e.toString());
		}
	}

	public static void LoadFields(DataInputStream stream, Object message, Field[] fields) throws IOException, XDRException {
		try {
			for (Field field : fields) {
				Class<?> type = field.getType();
				if (type == int.class) {
					field.setInt(message, stream.readInt());
				} else if (type == short.class) {
					// Keeps the low 16 bits, so a short saved by SaveFields round-trips.
					field.setShort(message, (short) stream.readInt());
				} else if (type == long.class) {
					field.setLong(message, stream.readLong());
				} else if (type == String.class) {
					field.set(message, new String(LoadOpaque(stream), "UTF-8"));
				} else if (Vector.class.isAssignableFrom(type)) {
					Vector<Byte> bytes = new Vector<Byte>();
					for (byte b : LoadOpaque(stream)) {
						bytes.add(b);
					}
					field.set(message, bytes);
				} else if (Map.class.isAssignableFrom(type)) {
					int count = LoadLength(stream);
					HashMap<String, String> map = new HashMap<String, String>();
					for (int i = 0; i < count; i++) {
						// Arguments run left to right, so the key is read before the value; a
						// duplicate key keeps the last value.
						map.put(new String(LoadOpaque(stream), "UTF-8"), new String(LoadOpaque(stream), "UTF-8"));
					}
					field.set(message, map);
				} else if (IMessage.class.isAssignableFrom(type)) {
					IMessage sub = (IMessage) type.newInstance();
					LoadMessage(stream, sub);
					field.set(message, sub);
				} else {
					throw new XDRException(field.getName() + ": no XDR type for " + type.getName());
				}
			}
		} catch (IllegalAccessException e) {
			throw new XDRException(e.toString());
		} catch (InstantiationException e) {
			throw new XDRException(e.toString());
		}
	}

	private static void SaveOpaque(DataOutputStream stream, byte[] data) throws IOException {
		// Example: 5 bytes give 4 for the length, 5 of data and 3 of padding, 12 in all; a
		// multiple of 4 gets no padding.
		stream.writeInt(data.length);
		stream.write(data);
		stream.write(new byte[(4 - data.length % 4) % 4]);
	}

	private static byte[] LoadOpaque(DataInputStream stream) throws IOException, XDRException {
		byte[] data = new byte[LoadLength(stream)];
		stream.readFully(data);
		// Padding bytes are read and discarded whatever their value.
		stream.readFully(new byte[(4 - data.length % 4) % 4]);
		return data;
	}

	private static int LoadLength(DataInputStream stream) throws IOException, XDRException {
		int length = stream.readInt();
		// Checked before allocating: a negative length or one above MAX_LENGTH (1048576) throws.
		if (length < 0 || length > MAX_LENGTH) {
			throw new XDRException("Invalid length " + length);
		}
		return length;
	}
}
