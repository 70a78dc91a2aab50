package testsupport;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's ShadowActivity creates managed dialogs with onCreateDialog(int) and drops the
 * bundle; Android calls onCreateDialog(int, Bundle). This shadow runs Android's own showDialog and
 * removeDialog, so the game's dialogs are created and dropped as on a device. Set for every test
 * in robolectric.properties.
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {
	@RealObject
	Activity realActivity;

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		// A @Direct call reaches Activity's own showDialog rather than ShadowActivity's, so
		// onCreateDialog(int, Bundle) receives the bundle.
		return reflector(ActivityReflector.class, realActivity).showDialog(id, args);
	}

	@Implementation
	protected void removeDialog(int id) {
		reflector(ActivityReflector.class, realActivity).removeDialog(id);
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void removeDialog(int id);
	}
}
