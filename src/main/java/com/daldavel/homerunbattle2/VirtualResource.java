package com.daldavel.homerunbattle2;

/**
 * Resource ids used by code outside the generated R class; each value must match that resource's
 * id in the build.
 */
public class VirtualResource
{
    /**
     * Values must stay equal to the generated ids, or lookups hit the wrong view or fail.
     */
    public static final class id {
        public static final int gcwebview = 0x7f090000;
        public static final int gcwv = 0x7f090001;
        public static final int glsurfaceview = 0x7f090012;
        public static final int main = 0x7f090011;
        public static final int progress = 0x7f09001a;
        public static final int progressView = 0x7f09001b;
        public static final int textinput = 0x7f09001c;
        public static final int imageViewTextinput = 0x7f09001d;
        public static final int textinputview = 0x7f09001e;
        
    };
    public static final class drawable {

        public static final int hb2icon = 0x7f020006;
        public static final int alert_dialog_icon = 0x7f020000;
    };

    public static final class layout {
        public static final int googlecheckoutwebview = 0x7f030000;
        public static final int main = 0x7f03000e;
        public static final int progress = 0x7f030010;
        public static final int textinput = 0x7f030011;
    };
    public static final class string {

        public static final int device_is_rooted_context = 0x7f060067;

        public static final int DaldaVel_URL = 0x7f06006e;

        public static final int util_context = 0x7f060070;

        public static final int app_name = 0x7f060071;
    };
	
}
