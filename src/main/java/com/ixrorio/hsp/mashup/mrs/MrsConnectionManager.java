package com.ixrorio.hsp.mashup.mrs;

import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.mashup.ConnectionManager;
import com.ixrorio.hsp.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * MRS transport: one TCP connection to the Mashup server, each message framed by its length
 * (4 bytes, big-endian). A reader thread hands every message received to the manager.
 */
public class MrsConnectionManager extends ConnectionManager {
	private static final String TAG = "MrsConnectionManager";

	private final String mHost;
	private final int mPort;
	private Socket mSocket = null;
	private DataOutputStream mOutput = null;

	/** The server named by the launching info. */
	public MrsConnectionManager() {
		this(LncInfoManager.getMrsServerUrl());
	}

	/** address: "host:port". */
	public MrsConnectionManager(String address) {
		// Split at the last ':' so a host holding colons keeps them: "host:9000" gives "host" and
		// 9000. An address without ':' or with a non-numeric port throws here.
		mHost = address == null ? null : address.substring(0, address.lastIndexOf(':'));
		mPort = address == null ? -1 : Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
	}

	@Override
	public synchronized boolean isConnected() {
		return mSocket != null && !mSocket.isClosed();
	}

	@Override
	public synchronized void disconnect() {
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				Log.w(TAG, e.toString());
			}
			mSocket = null;
		}
	}

	@Override
	protected synchronized void connect() throws IOException {
		if (isConnected()) {
			return;
		}
		if (mHost == null) {
			throw new IOException("no MRS server address");
		}
		// The socket is stored only after it has connected, so a failed connect leaves the old
		// state.
		final Socket socket = new Socket();
		socket.connect(new InetSocketAddress(mHost, mPort), getConnectTimeout());
		mSocket = socket;
		mOutput = new DataOutputStream(socket.getOutputStream());
		Thread reader = new Thread(new Runnable() {
			public void run() {
				read(socket);
			}
		}, "mrs-reader");
		// Daemon, so the reader does not keep the process alive.
		reader.setDaemon(true);
		reader.start();
		Log.d(TAG, "connected " + mHost + ":" + mPort);
	}

	private void read(Socket socket) {
		try {
			DataInputStream input = new DataInputStream(socket.getInputStream());
			while (true) {
				// Each frame is a 4-byte big-endian length followed by that many bytes. readFully
				// waits for the whole body.
				byte[] message = new byte[input.readInt()];
				input.readFully(message);
				onReceive(message);
			}
		} catch (IOException e) {
			// The loop ends only through an IOException: end of stream or a closed socket.
			Log.d(TAG, "connection ended: " + e);
		}
		synchronized (this) {
			// Only the reader of the current socket clears it, so the reader of an older
			// connection cannot close a newer one.
			if (mSocket == socket) {
				disconnect();
			}
		}
	}

	@Override
	protected synchronized void send(byte[] message) throws IOException {
		mOutput.writeInt(message.length);
		mOutput.write(message);
		// Flushed so each frame goes out now: a 10-byte message is sent as 00 00 00 0A followed by
		// its 10 bytes.
		mOutput.flush();
	}
}
