package com.ixrorio.hsp.ui;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base of every view HSPUiLauncher shows: a subclass builds its content in its constructor
 * (taking the HSPUiUri it was launched with) and puts it in place with setView.
 */
public abstract class ContentViewContainer {
	private final HSPUiUri mUri;
	private final FrameLayout mContainer;

	public ContentViewContainer(HSPUiUri uri) {
		mUri = uri;
		// Built with the activity, not the application context, so the views inside take its
		// theme. The override forwards device turns to onRotate.
		mContainer = new FrameLayout(ResourceUtil.getActivity()) {
			@Override
			protected void onConfigurationChanged(Configuration newConfig) {
				super.onConfigurationChanged(newConfig);
				onRotate(newConfig.orientation);
			}
		};
	}

	public HSPUiUri getUri() {
		return mUri;
	}

	/** Shows view as this container's content, in place of the one shown before. */
	protected void setView(View view) {
		// Showing the view already in place leaves it untouched.
		if (view.getParent() == mContainer) {
			return;
		}
		mContainer.removeAllViews();
		// view must not belong to another parent; addView throws for a view that has one.
		mContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * HSPUiLauncher adds this into the shell layout's content area.
	 */
	View getContentView() {
		return mContainer;
	}

	/** Called when the view comes to the front: when it is shown and when the view over it closes. */
	protected void onResume() {
	}

	/**
	 * Called when the shown view's configuration changes (the device turns); orientation is
	 * Configuration.ORIENTATION_*.
	 */
	protected void onRotate(int orientation) {
	}
}
