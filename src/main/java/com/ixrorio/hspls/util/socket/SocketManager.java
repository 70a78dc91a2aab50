package com.ixrorio.hspls.util.socket;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixrorio.hsp.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The TCP connection to the login server. It is opened on first use (and again after it was
 * lost); connect and read wait at most the timeout.
 */
public class SocketManager {
    private static final String TAG = "SocketManager";

    private final Context mContext;
    private final String mHost;
    private final int mPort;
    private final int mTimeout;
    private Socket mSocket = null;

    public SocketManager(Context context, String host, int port, int timeout) {
        mContext = context;
        mHost = host;
        mPort = port;
        mTimeout = timeout;
    }

    public synchronized Socket getSocket() throws IOException {
        if (mSocket == null || mSocket.isClosed()) {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                throw new IOException("no network");
            }
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(mHost, mPort), mTimeout);
                socket.setSoTimeout(mTimeout);
                socket.setTcpNoDelay(true);
            } catch (IOException e) {
                socket.close();
                throw e;
            }
            Log.d(TAG, "connected " + mHost + ":" + mPort);
            mSocket = socket;
        }
        return mSocket;
    }

    /** A failed send drops the connection; the next use opens a new one. */
    public synchronized void send(byte[] data) throws IOException {
        try {
            OutputStream out = getSocket().getOutputStream();
            out.write(data);
            out.flush();
        } catch (IOException e) {
            destroy();
            throw e;
        }
    }

    public synchronized void destroy() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                Log.w(TAG, e.toString());
            }
            mSocket = null;
        }
    }
}
