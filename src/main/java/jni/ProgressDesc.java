package jni;

/**
 * Carried in the message that shows the progress window: centred, or at the bottom right.
 */
public class ProgressDesc {
	public boolean bCenter = false;
}
