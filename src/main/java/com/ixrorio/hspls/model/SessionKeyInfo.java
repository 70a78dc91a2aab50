package com.ixrorio.hspls.model;

import java.util.Vector;

/**
 * The client session key and IV as they are registered with the server (XDR byte vectors).
 */
public class SessionKeyInfo {
    /**
     * The vectors are stored, not copied, so changes made by a holder show through. The key is
     * RSA-sealed and the IV plain.
     */
    private final Vector keyVector;
    private final Vector ivVector;

    public SessionKeyInfo(Vector keyVector, Vector ivVector) {
        this.keyVector = keyVector;
        this.ivVector = ivVector;
    }

    public Vector getKeyVector() {
        return keyVector;
    }

    public Vector getIvVector() {
        return ivVector;
    }
}
