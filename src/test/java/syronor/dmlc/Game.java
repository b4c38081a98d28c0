package syronor.dmlc;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.VideoView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import host.gl.FrameDriver;

/** The game as a player has it: NovelGameActivity launched, its renderer driven frame by frame. */
public class Game {
	public final ActivityController<NovelGameActivity> ac;
	public final NovelGameActivity activity;
	public final ViewController view;
	public final FrameDriver driver;

	public Game(Intent intent) {
		// Each Game starts from a fresh resource singleton.
		Resource.close();
		// setup() takes the activity through create, start and resume; window focus is then given
		// as a device would.
		ac = Robolectric.buildActivity(NovelGameActivity.class, intent).setup().windowFocusChanged(true);
		activity = ac.get();
		view = activity.controller;
		driver = new FrameDriver(view);
	}

	public Game() {
		this(new Intent());
	}

	/** Draws n frames, letting the UI thread run between them. */
	public Game frames(int n) {
		for (int i = 0; i < n; i++) {
			driver.frames(1);
			// Runs work posted to the UI thread during the frame before the next one.
			ShadowLooper.idleMainLooper();
		}
		return this;
	}

	/** The scene now shown, and the models chained on it. */
	public List<ModelBase> chain() {
		List<ModelBase> list = new ArrayList<ModelBase>();
		try {
			// The current model is a private field of ViewController. The chain follows
			// getNextModel() until null.
			Field f = ViewController.class.getDeclaredField("model");
			f.setAccessible(true);
			for (ModelBase m = (ModelBase) f.get(view); m != null; m = m.getNextModel())
				list.add(m);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		return list;
	}

	public ModelBase scene() {
		List<ModelBase> c = chain();
		return c.isEmpty() ? null : c.get(0);
	}

	/** Runs frames until the scene is of the given class; fails after max frames. */
	@SuppressWarnings("unchecked")
	public <T extends ModelBase> T until(Class<T> type, int max) {
		for (int i = 0; i < max; i++) {
			// Checked before each frame, so this returns at once if the scene is already there. A
			// max of 0 always fails.
			if (type.isInstance(scene()))
				return (T) scene();
			frames(1);
		}
		throw new AssertionError("no " + type.getSimpleName() + " after " + max + " frames, scene " + scene());
	}

	/** A finger down and up at a point of the game screen, then frames for the debounce to pass. */
	public Game tap(double x, double y) {
		long t = SystemClock.uptimeMillis();
		// Screen x is game x plus 88, the same offset the letterbox mapping uses.
		float sx = (float) x + 88, sy = (float) y;
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, sx, sy, 0);
		// The finger lifts 50 ms after it went down.
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, sx, sy, 0);
		view.onTouchEvent(down);
		view.onTouchEvent(up);
		ShadowLooper.idleMainLooper();
		return frames(8);
	}

	public Game tap(Sprite s) {
		// Taps the middle of the hit box scaled by hitScaleValueX/Y, measured from the sprite's
		// origin.
		return tap(s.x + s.width * s.hitScaleValueX / 2, s.y + s.height * s.hitScaleValueY / 2);
	}

	/** Waits for the GL thread to upload every texture of the visible sprites. */
	public boolean texturesLoaded(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			boolean all = true;
			for (ModelBase m : chain())
				for (Sprite s : m.getChildren())
					if (s.visible && s.getTexture() != null && !s.getTexture().isActive)
						all = false;
			if (all)
				return true;
			Thread.sleep(20);
		}
		// False once the deadline passes with some texture still not uploaded.
		return false;
	}

	/** From the start to the title screen, the opening video played to its end. */
	public ModelBase toTitle() {
		for (int i = 0; i < 400; i++) {
			frames(1);
			// The video is ended as soon as it appears, so no frames are spent waiting for it to
			// play.
			if (video() != null)
				endVideo();
			// A chain of one means no other model is laid over the title.
			if (scene() instanceof syronor.dmlc.model.TitleModel && chain().size() == 1)
				return settle().scene();
		}
		throw new AssertionError("no title, scene " + scene());
	}

	/** Frames until a scene change has faded out and input is taken again. */
	public Game settle() {
		return frames(20);
	}

	/** The text a sprite shows, when it is one. */
	public static String text(Sprite s) {
		return s.getTexture() instanceof FontTexture ? String.join("", ((FontTexture) s.getTexture()).message) : null;
	}

	/** The texts of the sprites on screen, all models of the chain. */
	public List<String> texts() {
		try {
			// A timeout is ignored: the texts are read anyway, uploaded or not.
			texturesLoaded(3000);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		List<String> list = new ArrayList<String>();
		for (ModelBase m : chain())
			for (Sprite s : m.getChildren())
				if (s.visible && text(s) != null)
					list.add(text(s));
		return list;
	}

	/** A key press as the device sends it to the activity. */
	public Game key(int keyCode) {
		activity.onKeyDown(keyCode, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, keyCode));
		ShadowLooper.idleMainLooper();
		return frames(8);
	}

	/** The store reports these items bought, through the billing callback the game registered. */
	public Game purchased(String... items) {
		// Calls the registered billing callback directly with code 0 and the response "purchased".
		activity.billingMain.item_Get(0, items, "purchased", null);
		ShadowLooper.idleMainLooper();
		return frames(2);
	}

	/** A downloaded data folder holding BGM n, which Robolectric's MediaPlayer can then play. */
	public static void downloadedBgm(int n) throws java.io.IOException {
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		java.io.File dir = app.getFilesDir();
		// The game looks for downloaded data under FILE_PATH, with a trailing slash.
		app.getSharedPreferences("DMLC", android.content.Context.MODE_PRIVATE).edit().putString("FILE_PATH", dir + "/").commit();
		// For n = 11 the file is bgm/bgm_11.ogg.
		java.io.File bgm = new java.io.File(dir, String.format("bgm/bgm_%02d.ogg", n));
		bgm.getParentFile().mkdirs();
		bgm.createNewFile();
		// Without media info registered for the path, Robolectric's MediaPlayer cannot prepare the
		// file. This gives it a duration of 1000 ms.
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(bgm.getPath()),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** The opening video on screen, or null. */
	public VideoView video() {
		for (int i = 0; i < activity.layout.getChildCount(); i++) {
			View v = activity.layout.getChildAt(i);
			// The video sits as the first child of a LinearLayout in the activity's layout.
			if (v instanceof LinearLayout && ((LinearLayout) v).getChildAt(0) instanceof VideoView)
				return (VideoView) ((LinearLayout) v).getChildAt(0);
		}
		return null;
	}

	/** The opening video plays to its end. */
	public Game endVideo() {
		// Fires the game's completion listener as the player would at the end. The listener gets
		// null for the player.
		Shadows.shadowOf(video()).getOnCompletionListener().onCompletion(null);
		ShadowLooper.idleMainLooper();
		return this;
	}

	public void finish() {
		ac.pause().stop().destroy();
	}
}
