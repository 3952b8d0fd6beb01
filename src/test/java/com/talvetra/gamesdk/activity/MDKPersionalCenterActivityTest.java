/*
 * Robolectric tests of the personal centre screen and of the floating logo, run against the shared
 * platform server. Each test logs a user in through the base class, builds the centre from the
 * intent MDKLaunch produces, then waits on views that change only after background profile loads
 * have posted back to the main looper. View ids are looked up by name through MResource, the same
 * way the SDK finds its own resources.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetra.gamesdk.SdkTestBase;
import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.MDKLaunch;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.util.MDKLogoPlaceType;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.widget.FlowView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class MDKPersionalCenterActivityTest extends SdkTestBase {

	private int id(String name) {
		// Resolves the id by resource name in the activity's package, as the SDK's own screens do.
		return MResource.getIdByName(activity, "id", name);
	}

	@Test
	public void centreShowsTheUserAndOpensItsRows() {
		loginAs("100001");
		Intent it = new MDKLaunch().getPersionalCenterActivityIntet(activity);
		MDKPersionalCenterActivity centre = Robolectric.buildActivity(MDKPersionalCenterActivity.class, it).setup().get();
		// The view is read before the wait; the test passes only once a bitmap has been decoded
		// into it.
		ImageView photo = centre.findViewById(id("mdk_persion_center_photo_imageView1"));
		// the avatar is fetched from the URL the profile names, after user/me and the audit switch
		await(() -> photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap() != null);
		// Name and age are checked only after the wait, because they come from the profile load
		// that precedes the avatar fetch.
		assertEquals("Alina", ((TextView) centre.findViewById(id("mdk_persional_center_name_textView1"))).getText().toString());
		assertEquals("24", ((TextView) centre.findViewById(id("mdk_persional_center_age_textView1"))).getText().toString());

		centre.findViewById(id("mdk_persional_center_my_question")).performClick();
		// getNextStartedActivity consumes the intent, so the check after the next click sees only
		// what that click started.
		assertEquals(MDKMyQuestionsActivity.class.getName(),
				shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
		// no Momo client is installed, so the discuss row falls back to the tips screen
		centre.findViewById(id("mdk_persional_center_discuss")).performClick();
		Intent tips = shadowOf(centre).getNextStartedActivity();
		assertEquals(MDKTipsActivity.class.getName(), tips.getComponent().getClassName());
		// The default is true, so the assertion fails when the extra is missing, not only when it
		// is true.
		assertFalse(tips.getBooleanExtra("isLoginQuick", true));
	}

	@Test
	public void centreOpensForUsersWithoutAPhoto() {
		// Creates or looks up a guest account in the server's store for this session key and reads
		// its id from the returned JSON.
		String guest = server.store().guestFor("no-photo").optString("userid");
		// Each user is logged in anew on the same base activity, so the second centre is built
		// with the guest's session.
		for (String user : new String[] { "100004", guest }) {
			String name = loginAs(user).getName();
			Intent it = new MDKLaunch().getPersionalCenterActivityIntet(activity);
			MDKPersionalCenterActivity centre = Robolectric.buildActivity(MDKPersionalCenterActivity.class, it).setup().get();
			// the audit switch hides the edit row once the profile has loaded (message 123)
			await(() -> centre.findViewById(id("mdk_persional_center_edit")).getVisibility() == View.GONE);
			assertEquals(name, ((TextView) centre.findViewById(id("mdk_persional_center_name_textView1"))).getText().toString());
		}
	}

	@Test
	public void bindResultWithAnUnreadableProfileBeforeTheProfileLoaded() {
		// a guest whose session ended: the centre's own profile load fails, so it holds no profile
		MDKAuthentication.defaultAuthentication().clearAuth();
		MDKAuthentication.defaultAuthentication().setUserType(MDKUserType.MDKUserTypeQuickLogin);
		MDKPersionalCenterActivity centre = Robolectric.buildActivity(MDKPersionalCenterActivity.class).setup().get();
		// The result carries a profile with only a name, and the bind phone row must still end up
		// hidden although the centre never loaded a profile.
		centre.onActivityResult(120, Activity.RESULT_OK, new Intent().putExtra("profile", "{\"name\":\"Eve\"}"));
		assertEquals(View.GONE, centre.findViewById(id("mdk_persional_bind_phone")).getVisibility());
	}

	@Test
	public void floatingLogoShowsOpensTheCentreAndHides() {
		loginAs("100001");
		// The logo is added through the activity's WindowManager, so its views are found through
		// that shadow rather than in the activity's view tree.
		ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
		MDKMomo.defaultMDKMomo().showUserCenterLogo(activity, MDKLogoPlaceType.MDKLogoPlaceLeftUpper);
		// Showing the logo completes asynchronously, so the test waits until a FlowView is among
		// the window manager's views.
		await(() -> logo(windows.getViews()) != null);
		FlowView logo = logo(windows.getViews());
		// a drag: the window follows the finger, so the point within the view stays the same; no panel opens
		logo.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 20, 20));
		logo.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 300, 500));
		logo.onTouchEvent(touch(MotionEvent.ACTION_UP, 300, 500));
		assertEquals(View.VISIBLE, logo.findViewById(id("mdk_drop_imageView1")).getVisibility());

		// The row in the logo's panel starts the centre from the game's activity.
		logo.findViewById(id("mdk_left_drop_persion_center")).performClick();
		assertEquals(MDKPersionalCenterActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		MDKMomo.defaultMDKMomo().hideUserCenterLogo(activity);
		// Removal is awaited as well, since the logo may leave the window manager only after the
		// call returns.
		await(() -> logo(windows.getViews()) == null);
	}

	/** A touch at raw (x, y), 20 px into the view. */
	private static MotionEvent touch(int action, float x, float y) {
		// obtain sets raw and local coordinates to (x, y); setLocation then moves only the local
		// ones to (20,20), leaving getRawX and getRawY at x and y.
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		e.setLocation(20, 20);
		return e;
	}

	private static FlowView logo(List<View> views) {
		// Returns the first FlowView in the window manager's list, or null when none is attached.
		for (View v : views) {
			if (v instanceof FlowView) {
				return (FlowView) v;
			}
		}
		return null;
	}
}
