package com.daldavel.wrapper;

import android.app.Activity;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of the game view. It draws only when asked (RENDERMODE_WHEN_DIRTY); the engine draws
 * the frame on the GL thread.
 */
public class WrapperDirtyRenderer implements GLSurfaceView.Renderer {
	private final GLSurfaceView m_kView;
	public boolean m_bPaused = false;

	public WrapperDirtyRenderer(GLSurfaceView kView, Activity kActivity) {
		m_kView = kView;
		// setRenderer must come first; GLSurfaceView accepts setRenderMode only once a renderer is
		// set.
		m_kView.setRenderer(this);
		// Frames are drawn only on requestRender or a surface change.
		m_kView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	public void onPause() {
		m_bPaused = true;
		// GLSurfaceView needs the activity's pause and resume forwarded to release and recreate
		// its GL surface.
		m_kView.onPause();
	}

	public void onResume() {
		m_bPaused = false;
		m_kView.onResume();
	}

	/**
	 * Called when the game window gets the focus back, for example after a purchase screen:
	 * redraws the frame.
	 */
	public void InappPurchase() {
		m_kView.requestRender();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// The viewport covers the whole surface after each size change.
		GLES10.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
	}
}
