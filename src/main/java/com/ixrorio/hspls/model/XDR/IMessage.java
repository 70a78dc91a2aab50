package com.ixrorio.hspls.model.XDR;

/**
 * The Silos library's name for the XDR message type (see XDR.IMessage).
 */
public interface IMessage extends XDR.IMessage {
}
