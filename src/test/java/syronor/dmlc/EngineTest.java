/*
 * Exercises the engine pieces one at a time: sprite order and touch dispatch in a ModelBase,
 * colour buffers, Tween motion chains, frame animation, texture rounding and upload, text wrapping
 * and the mapping from screen touches to game points. Most tests build sprites by hand against a
 * fresh Resource singleton. The texture, text and screen tests start a Game so that a renderer
 * exists.
 */
package syronor.dmlc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import syronor.dmlc.tween.Easing;
import syronor.dmlc.tween.FadeTo;
import syronor.dmlc.tween.Motion;
import syronor.dmlc.tween.MoveTo;
import syronor.dmlc.tween.Tween;

@RunWith(AppTestRunner.class)
public class EngineTest {
	ModelBase model;
	/**
	 * Names of the clicked test buttons, in click order; the button helper appends to it.
	 */
	ArrayList<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		// Closing first drops any Resource left by an earlier test, so getInstance binds a new one
		// to this application.
		Resource.close();
		Resource.getInstance(RuntimeEnvironment.getApplication());
		model = new ModelBase(RuntimeEnvironment.getApplication(), null) {
		};
	}

	/**
	 * Builds a button whose click only records its name, so the dispatch order can be read back
	 * from events.
	 */
	Button button(final String name, double x, double y, String tex, int priority) {
		return new Button(x, y, Resource.texture(tex), priority) {
			@Override
			public void onClicked() {
				events.add(name);
			}
		};
	}

	@Test
	public void higherPriorityButtonsGetTheTapFirstAndABreakableOneStopsIt() {
		Button back = button("back", -88, 0, "black", 0);
		back.hitScaleValueX = 71;
		back.hitScaleValueY = 40;
		Button yes = button("yes", 100, 100, "b02_off", 10);
		yes.setPressedImage(Resource.texture("b02_on"));
		Sprite deco = new Sprite(0, 0, Resource.texture("white"), 5);
		model.add(yes);
		model.add(back);
		model.add(deco);
		// Children are kept in ascending priority, not insertion order: back 0, deco 5, yes 10.
		assertEquals(Arrays.asList(back, deco, yes), new ArrayList<Sprite>(model.getChildren()));

		// Pressing swaps in the pressed image, and releasing brings back the normal texture.
		model.onPressed(110, 110);
		assertEquals("b02_on", yes.getTexture().path);
		model.onReleased(110, 110);
		assertEquals("b02_off", yes.getTexture().path);

		// Trace: the first tap hits yes, which is breakable and stops the tap there. The far tap
		// reaches only back, whose hit scale of 71 by 40 stretches its area. With both buttons
		// unbreakable, the last tap goes to yes and then to back.
		model.onClicked(110, 110);
		model.onClicked(1000, 600);
		back.breakable = false;
		yes.breakable = false;
		model.onClicked(110, 110);
		assertEquals(Arrays.asList("yes", "back", "yes", "back"), events);
		// A point 160 to the right of yes's x lies outside its hit area.
		assertFalse(yes.hitCheckPoint(100 + 160, 110));
	}

	@Test
	public void colourAndAlphaArePremultipliedIntoTheBuffer() {
		Sprite s = new Sprite(0, 0, null, 0);
		s.setColor(1.0f, 0.5f, 0.0f);
		s.setAlpha(0.5f);
		// Each of the four vertices has four floats, and the colour is multiplied by alpha, so (1,
		// 0.5, 0) at 0.5 becomes 0.5, 0.25, 0, 0.5.
		for (int v = 0; v < 4; v++) {
			assertEquals(0.5f, s.colorBuffer.get(v * 4), 1e-6);
			assertEquals(0.25f, s.colorBuffer.get(v * 4 + 1), 1e-6);
			assertEquals(0.0f, s.colorBuffer.get(v * 4 + 2), 1e-6);
			assertEquals(0.5f, s.colorBuffer.get(v * 4 + 3), 1e-6);
		}
		// A negative alpha is clamped to zero in the buffer.
		s.setAlpha(-0.3f);
		assertEquals(0.0f, s.colorBuffer.get(3), 1e-6);
	}

	@Test
	public void aMotionChainRunsInTurnAndLeavesItsTween() {
		Sprite s = new Sprite(0, 0, null, 0);
		Tween t = new Tween();
		Motion first = new FadeTo(s, 0, 1, 10, new Easing.Linear()).setNext(new MoveTo(s, 100, 50, 5, new Easing.Linear()))
				.create();
		t.add(first);
		// The fade takes 10 frames and the eleventh hands over, which leaves only the MoveTo
		// queued.
		for (int i = 0; i < 11; i++)
			t.internalFrame();
		assertEquals(1.0f, s.alpha, 1e-6);
		assertEquals(1, t.getQuakeArray().size());
		assertTrue(t.getQuakeArray().iterator().next() instanceof MoveTo);
		for (int i = 0; i < 6; i++)
			t.internalFrame();
		assertEquals(100.0, s.x, 1e-6);
		assertEquals(50.0, s.y, 1e-6);
		assertTrue(t.getQuakeArray().isEmpty());

		Motion loop = new FadeTo(s, 1, 0, 2, new Easing.Linear()).setNext(new FadeTo(s, 0, 1, 2, new Easing.Linear()))
				.repeat().create();
		t.add(loop);
		// Six frames run both 2-frame fades and restart the pair, so the first motion is queued
		// again.
		for (int i = 0; i < 6; i++)
			t.internalFrame();
		assertSame(loop, t.getQuakeArray().iterator().next());

		Motion alone = new FadeTo(s, 0, 1, 2, new Easing.Linear()).create();
		// A motion run past its end with no Tween to leave must not throw.
		for (int i = 0; i < 4; i++)
			alone.internalFrame(); // past its end, with no Tween to leave
	}

	@Test
	public void animationStepsFollowTheirDurationsAndVelocityMoves() {
		Texture open = Resource.texture("01rumiko/0_eyes"), shut = Resource.texture("01rumiko/1_eyes");
		Sprite eye = new Sprite(0, 0, open, 0);
		eye.setAnimation(new Texture[] { open, shut }, 0);
		// Per-texture durations: open for 3 frames, shut for 1.
		eye.animationArray = new ArrayList<Integer>(Arrays.asList(3, 1));
		eye.vx = 2;
		String seen = "";
		for (int i = 0; i < 8; i++) {
			eye.internalFrame();
			seen += eye.getTexture() == open ? "o" : "s";
		}
		// The trace shows two open frames at the start, then cycles of three open frames and one
		// shut.
		assertEquals("oosoooso", seen);
		// A vx of 2 over 8 frames moves x from 0 to 16.
		assertEquals(16.0, eye.x, 1e-6);
		eye.restoreInitialPoint();
		assertEquals(0.0, eye.x, 1e-6);
	}

	@Test
	public void texturesRoundToPowersOfTwoAndUploadOnTheGlThread() throws Exception {
		// One frame starts the renderer, whose GL thread uploads textures asynchronously, so the
		// loops below poll isActive for up to 5 seconds.
		Game g = new Game().frames(1);
		Texture t = Resource.texture("c02_off");
		assertEquals(420, t.getWidth());
		// A width of 420 rounds up to 512, and a height of 110 (as the texcoord check shows)
		// rounds up to 128.
		assertEquals(512, t.roundWidth);
		assertEquals(128, t.roundHeight);
		long end = System.currentTimeMillis() + 5000;
		while (!t.isActive && System.currentTimeMillis() < end)
			Thread.sleep(10);
		assertTrue(t.textureId > 0);
		// The texture coordinates stop at 420/512 and 110/128, so only the image's share of the
		// rounded texture is sampled.
		assertEquals(420f / 512f, t.texcoordsBuffer.get(2), 1e-6);
		assertEquals(110f / 128f, t.texcoordsBuffer.get(7), 1e-6);

		Texture whole = Resource.splitTexture("c02_off", 1, 1)[0];
		end = System.currentTimeMillis() + 5000;
		while (!whole.isActive && System.currentTimeMillis() < end)
			Thread.sleep(10);
		assertTrue("a 1 by 1 split uploads the image itself", whole.isActive);
		g.finish();
	}

	@Test
	public void wrappedTextLinesFitTheWidthMeasuredFromTheirOwnStart() {
		Game g = new Game().frames(1);
		Paint p = new Paint();
		p.setTextSize(30);
		// w is the width of exactly ten i's, so the i's fill one line and the W's must wrap onto
		// further lines.
		int w = (int) p.measureText("iiiiiiiiii");
		Sprite s = Resource.splitTextSprite(0, 0, 0, "iiiiiiiiiiWWWWWWWWWW", 30, 0xffffffff, w, 100, Resource.TextAlign.LEFT);
		// Width is measured from each line's own start, so no wrapped line may exceed w.
		assertTrue(s.width + " > " + w, s.width <= w);
		g.finish();
	}

	@Test
	public void aTouchOnAWideScreenMapsToTheSpriteDrawnThere() {
		Game g = new Game();
		g.view.onSurfaceChanged(host.gl.FakeGL.create(), 2000, 800);
		// scale 1.25 and 290 px of letterbox on the left: game x 100 is drawn at 290 + (100 + 88) * 1.25
		PointF p = g.view.displayToScreen(525, 125);
		// The y maps the same way: 125 / 1.25 = 100, with no vertical letterbox.
		assertEquals(100f, p.x, 1e-3);
		assertEquals(100f, p.y, 1e-3);
		g.finish();
	}
}
