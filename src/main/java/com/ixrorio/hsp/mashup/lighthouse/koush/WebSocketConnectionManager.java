package com.ixrorio.hsp.mashup.lighthouse.koush;

import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.mashup.ConnectionManager;
import com.ixrorio.hsp.util.Log;

import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * LightHouse transport: a WebSocket to the Mashup server, one binary frame per message.
 */
public class WebSocketConnectionManager extends ConnectionManager {
	private static final String TAG = "WebSocketConnectionManager";

	private final String mUrl;
	/**
	 * Set only after a connection succeeded, so a failed connect leaves isConnected false.
	 */
	private WebSocketClient mClient = null;

	/** The server named by the launching info. */
	public WebSocketConnectionManager() {
		this(LncInfoManager.getLightHouseUrl());
	}

	public WebSocketConnectionManager(String url) {
		mUrl = url;
	}

	@Override
	public synchronized boolean isConnected() {
		return mClient != null && mClient.isOpen();
	}

	@Override
	public synchronized void disconnect() {
		if (mClient != null) {
			mClient.close();
			// Dropped so the next connect builds a new client.
			mClient = null;
		}
	}

	@Override
	protected synchronized void connect() throws IOException {
		if (isConnected()) {
			return;
		}
		if (mUrl == null) {
			throw new IOException("no LightHouse server address");
		}
		// These callbacks run on the client's own thread, not the caller's.
		WebSocketClient client = new WebSocketClient(URI.create(mUrl)) {
			@Override
			public void onOpen(ServerHandshake handshake) {
				Log.d(TAG, "connected " + mUrl);
			}

			@Override
			public void onMessage(String text) {
				Log.w(TAG, "text message ignored");
			}

			@Override
			public void onMessage(ByteBuffer bytes) {
				// Copies just the remaining bytes, so the buffer's position and backing array
				// don't matter.
				byte[] message = new byte[bytes.remaining()];
				bytes.get(message);
				onReceive(message);
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				Log.d(TAG, "closed " + code + " " + reason);
			}

			@Override
			public void onError(Exception e) {
				Log.e(TAG, e.toString(), e);
			}
		};
		try {
			// Blocks up to the TCP timeout. A client that did not open is closed before the
			// failure is reported.
			if (!client.connectBlocking(getConnectTimeout(), TimeUnit.MILLISECONDS)) {
				client.close();
				throw new IOException("cannot connect to " + mUrl);
			}
		} catch (InterruptedException e) {
			client.close();
			// The interruption is reported as an IOException, like any other connect failure.
			throw new IOException(e.toString());
		}
		mClient = client;
	}

	@Override
	protected synchronized void send(byte[] message) throws IOException {
		try {
			// The client reports send failures as unchecked exceptions; they are turned into
			// IOException for the callers.
			mClient.send(message);
		} catch (RuntimeException e) {
			throw new IOException(e.toString());
		}
	}
}
