package com.ixrorio.hsp.mashup;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A connection to the Mashup server that carries whole XDR messages (4-byte message id first).
 * It connects on first use. A message from the server goes first to the response hooker
 * registered for its id (HSPMashupService.handleResponseHooker); otherwise it answers the
 * syncCall waiting, if any. One syncCall runs at a time.
 */
public abstract class ConnectionManager {
	private static final String TAG = "ConnectionManager";

	/**
	 * Held for a whole syncCall so the answers of two calls cannot be mixed.
	 */
	private final Object mCallLock = new Object();
	/**
	 * Volatile because the connection's reader thread reads it while a caller sets it.
	 */
	private volatile BlockingQueue<byte[]> mAnswer = null;

	public abstract boolean isConnected();

	public abstract void disconnect();

	/** Opens the connection unless it is open. */
	protected abstract void connect() throws IOException;

	protected abstract void send(byte[] message) throws IOException;

	/** The TCP timeout of the configuration, in ms. */
	protected static int getConnectTimeout() {
		// The cast binds to the configured value before the multiplication: 5 seconds gives 5000
		// ms.
		return (int) HSPCore.getInstance().getConfiguration().getTimeoutTCP() * 1000;
	}

	/** Sends the message and returns the server's answer, or null when none came within timeoutMs. */
	public byte[] syncCall(byte[] message, long timeoutMs) throws IOException, InterruptedException {
		synchronized (mCallLock) {
			// Capacity 1: only the first unhooked message is kept as the answer. Another one
			// arriving while it waits is logged.
			BlockingQueue<byte[]> answer = new ArrayBlockingQueue<byte[]>(1);
			// Set before sending so an answer that arrives before poll starts is still caught.
			mAnswer = answer;
			try {
				connect();
				send(message);
				return answer.poll(timeoutMs, TimeUnit.MILLISECONDS);
			} finally {
				// Cleared so a message arriving after the timeout is logged rather than kept.
				mAnswer = null;
			}
		}
	}

	/** Sends the message without waiting for an answer. */
	public void asyncCall(byte[] message) throws IOException {
		connect();
		send(message);
	}

	/** Called by the connection's reader with each message the server sent. */
	protected void onReceive(byte[] message) {
		// The id is the first 4 bytes, big-endian: 00 00 01 02 gives 0x102. A message under 4
		// bytes gets -1.
		int msgId = message.length >= 4 ? ByteBuffer.wrap(message).getInt() : -1;
		if (HSPMashupService.handleResponseHooker(msgId, message)) {
			return;
		}
		// Read once into a local, since syncCall may clear the field meanwhile.
		BlockingQueue<byte[]> answer = mAnswer;
		if (answer == null || !answer.offer(message)) {
			Log.w(TAG, "message not awaited: " + Integer.toHexString(msgId));
		}
	}
}
