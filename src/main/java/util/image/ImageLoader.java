package util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import base.net.HttpUtil;

/**
 * Fetches an image off the UI thread and sets it on the target through the container's thread.
 * A failed fetch leaves the target as it was.
 */
public final class ImageLoader {
	public static void load(final String url, final ImageView target, final View container) {
		new Thread() {
			@Override
			public void run() {
				// Runs on its own thread so the network read never blocks the UI thread.
				final Bitmap bitmap = BitmapFactory.decodeStream(HttpUtil.openStream(url));
				// A stream that cannot be decoded yields null, and the post is skipped.
				if (bitmap != null) {
					// The view may only be touched on its UI thread, so the bitmap is handed over
					// by a post.
					container.post(new Runnable() {
						public void run() {
							target.setImageBitmap(bitmap);
						}
					});
				}
			}
		}.start();
	}
}
