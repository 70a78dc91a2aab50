package com.daldavel.wrapper;

import android.app.Activity;
import android.opengl.GLSurfaceView;

/**
 * The objects the engine calls back into: the activity, its game view and the renderer.
 */
public class WrapperJinterface {
	public Activity m_kActivity = null;
	public GLSurfaceView m_kView = null;
	public WrapperDirtyRenderer m_kRenderer = null;

	/**
	 * The fields stay null until this runs with the created view and renderer.
	 */
	public void initialize(Activity kActivity, GLSurfaceView kView, WrapperDirtyRenderer kRenderer) {
		m_kActivity = kActivity;
		m_kView = kView;
		m_kRenderer = kRenderer;
	}
}
