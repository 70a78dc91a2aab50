package base.ui;

import android.widget.LinearLayout;

public final class LayoutParamsFactory {
    /**
     * Each side matches the parent when its flag is set, else wraps the content.
     */
    public static LinearLayout.LayoutParams create(boolean matchWidth, boolean matchHeight) {
        // Weight stays 0 and gravity unset; meant for a LinearLayout parent.
        return new LinearLayout.LayoutParams(
                matchWidth ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT,
                matchHeight ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT);
    }
}
