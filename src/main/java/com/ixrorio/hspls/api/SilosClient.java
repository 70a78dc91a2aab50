/*
 * Turns bytes arriving on a socket into typed XDR messages. At class load, reflection maps the
 * static nMsgID of each public nested class of HSPLSXDRClientAppMessage_v1_004 to that class.
 * readBuffer wraps the socket stream in a PushbackInputStream, reads the 4-byte ID and pushes it
 * back, then looks up the class, instantiates it and calls Load on the same stream. As a result,
 * Load starts at the message's first byte, ID included. Every failure is logged and returned as
 * null.
 */
package com.ixrorio.hspls.api;

import android.content.Context;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hspls.model.XDR.HSPLSXDRClientAppMessage_v1_004;
import com.ixrorio.hspls.model.XDR.IMessage;
import com.ixrorio.hspls.util.ByteUtil;
import com.ixrorio.hspls.util.socket.SocketManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.HashMap;

class SilosClient {

    // Constants
    //
    private final static String TAG = "SilosClient";

    private final static int BUFFER_SIZE = 1024;
    /**
     * The configured TCP timeout is multiplied by 1000, so a setting of 30 becomes 30000. It is
     * read once, when the class is initialized.
     */
    private final static int SILOS_TIMEOUT = (int) HSPCore.getInstance().getConfiguration().getTimeoutTCP() * 1000;

    // Instance Variables
    //
    protected final SocketManager client;

    /**
     * Static and shared by all instances. If two classes have the same ID, the one reflected later
     * replaces the earlier entry.
     */
    protected final static HashMap<Integer, Class> xdrClassMap = new HashMap<Integer, Class>();
    static {
        try {
            Class[] xdrClasses = HSPLSXDRClientAppMessage_v1_004.class.getClasses();
            for (Class xdrClass : xdrClasses) {
                // The try surrounds the whole loop. A nested class without a readable static
                // nMsgID therefore ends the scan, and the map keeps only the classes added before
                // it.
                int id = ((Integer) xdrClass.getField("nMsgID").get(null));
                xdrClassMap.put(id, xdrClass);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    protected SilosClient(Context context, String host, int port) {
        Log.i(TAG, "Silos Server : "+host+":"+port);
        client = new SocketManager(context, host, port, SILOS_TIMEOUT);
    }

    protected void destroy() {
        client.destroy();
    }

    protected IMessage readBuffer(Socket s) {
        // The buffer is used only for its capacity, which sets the pushback size to 1024 bytes,
        // more than the 4 bytes unread later.
        ByteBuffer buf = ByteBuffer.allocateDirect(BUFFER_SIZE);
        PushbackInputStream pushBackInputStream = null;
        try {
            pushBackInputStream = new PushbackInputStream(s.getInputStream(), buf.remaining());
        } catch ( Exception e ) {
            Log.i(TAG, "readBuffer cannot make pushBackInputStream", e);
        }
        // Returns null when the socket's input stream could not be wrapped.
        return (pushBackInputStream != null)? this.readBuffer(pushBackInputStream) : null;
    }


    private IMessage readBuffer(PushbackInputStream pushBackInputStream ){

        int MessageID = -1;
        try {
            // readMessageId gives -1 when no bytes were waiting. That value normally has no entry
            // in the map, so null is returned.
            MessageID = this.readMessageId(pushBackInputStream);
            Log.i(TAG, "Message ID : "+MessageID);

            Class xdrClass = xdrClassMap.get(MessageID);
            if( xdrClass == null ) {
                Log.i(TAG, "Illegal MessageId : "+MessageID);
                return null;
            }

            IMessage msg = null;
            try{
                // newInstance needs an accessible no-argument constructor. If it fails, msg stays
                // null and null is returned.
                msg = (IMessage)xdrClass.newInstance();
            } catch ( NoClassDefFoundError e) {
                Log.e(TAG, e.toString(), e);
            } catch ( IllegalAccessException e) {
                Log.e(TAG, e.toString(), e);
            } catch ( InstantiationException e) {
                Log.e(TAG, e.toString(), e);
            }

            if( msg != null ){
                try {
                    // A message that fails to load is not returned: the caller gets null.
                    msg.Load(pushBackInputStream);
                } catch ( Exception e ) {
                    Log.e(TAG, e.toString(), e);
                    msg = null;
                }
            }
            return msg;

        } catch ( IOException e ){
            Log.e(TAG, e.toString(), e);
        }

        return null;
    }


    private int readMessageId(PushbackInputStream pushBackInputStream ) throws IOException {

        int result = -1;
        byte[] msgIdInBytes = new byte[4];

        // Returns -1 without blocking when no bytes are waiting yet.
        if( pushBackInputStream.available() > 0 ) {
            int byteCount = 0;
            try {
                // Once part of the ID is there, waits (up to the socket timeout) for the rest of it.
                new DataInputStream(pushBackInputStream).readFully(msgIdInBytes);
                // readFully either fills all 4 bytes or throws EOFException. That IOException
                // propagates to readBuffer, which returns null.
                byteCount = msgIdInBytes.length;
            }catch(IndexOutOfBoundsException e) {
                Log.e(TAG, e.toString(), e);
                byteCount = -1;
            }
            if ( byteCount == 4 ) {
                result = ByteUtil.toInt(msgIdInBytes);
                // The ID bytes are pushed back so that the message's Load reads its input from the
                // first byte.
                pushBackInputStream.unread(msgIdInBytes);
            }
        }
        return result;
    }

}
