/*
 * Drives the app's two entry points under Robolectric: the licence activity, which must stop at
 * its refusal dialog and close once that is dismissed, and the game loop from the splash to the
 * title. Game advances that loop a frame at a time, so the frame counts passed to it decide when
 * each assertion looks.
 */
package syronor.dmlc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import syronor.dmlc.model.SplashModel;
import syronor.dmlc.model.TitleModel;

@RunWith(AppTestRunner.class)
public class StartTest {
	@Test
	public void licenceGateRefusesAndGoesNoFurther() {
		// setup() takes the activity through creation and resume; idling the main looper then lets
		// the licence check post its dialog.
		SyronorAuthActivity a = Robolectric.buildActivity(SyronorAuthActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("認証失敗", Shadows.shadowOf(d).getTitle().toString());
		// No activity may be started while the refusal dialog is showing.
		assertNull(Shadows.shadowOf(a).getNextStartedActivity());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(a.isFinishing());
	}

	@Test
	public void splashChecksPurchasesThenPlaysTheOpeningAndShowsTheTitle() throws Exception {
		Game g = new Game().frames(1);
		assertTrue(g.scene() instanceof SplashModel);
		// The 34 frames after the first give the splash time to finish its purchase check and show
		// the no-update toast.
		g.frames(34);
		assertEquals("購入情報に更新はありません", ShadowToast.getTextOfLatestToast());
		g.frames(30);
		// A touch on the opening video skips it, so the title appears within the 60-frame bound
		// below.
		android.view.MotionEvent touch = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0);
		g.video().dispatchTouchEvent(touch);
		ShadowLooper.idleMainLooper();
		TitleModel title = g.until(TitleModel.class, 60);
		assertTrue(g.texturesLoaded(5000));
		int buttons = 0;
		for (Sprite s : title.getChildren())
			if (s instanceof Button && s.getTexture() != null && s.getTexture().isActive)
				buttons++;
		// A button counts as drawn only if its texture has become active, and the title must have
		// at least eight of them.
		assertTrue("buttons drawn: " + buttons, buttons >= 8);
		g.finish();
	}
}
