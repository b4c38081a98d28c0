/*
 * Checks SoundResource against Robolectric's media shadows: BGM played from a downloaded file, its
 * volume as option times fade level, pause and resume, and sound effects from raw resources. setUp
 * registers a fake bgm_11.ogg before the singleton is taken, and tearDown clears the singleton.
 */
package syronor.dmlc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.media.SoundPool;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSoundPool;

import syronor.dmlc.object.SaveData;
import trial.syronor.dmlc.R;

@RunWith(AppTestRunner.class)
public class SoundResourceTest {
	SoundResource sound;

	@Before
	public void setUp() throws Exception {
		Game.downloadedBgm(11);
		sound = SoundResource.getInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		SoundResource.clear();
	}

	/**
	 * Reads a private SoundResource field of the instance under test.
	 */
	Object field(String name) throws Exception {
		Field f = SoundResource.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(sound);
	}

	@Test
	public void bgmVolumeIsTheOptionTimesTheFadeLevel() throws Exception {
		SaveData.bgmVolume = 3;
		SoundResource.playLoopBGM(11);
		MediaPlayer mp = (MediaPlayer) field("bgm");
		assertTrue(SoundResource.isPlaying());
		// Asking for the BGM that is already playing keeps the same MediaPlayer.
		SoundResource.playLoopBGM(11);
		assertSame(mp, field("bgm"));

		// The asserts expect option 3 at level 0.5 to give 0.3, option 5 at level 0.5 to give 0.5,
		// and level 1 to give 1.0, so the volume is option / 5 × level. A level of -1 keeps the
		// previous level.
		SoundResource.setVolume(0.5f);
		assertEquals(0.3f, Shadows.shadowOf(mp).getLeftVolume(), 1e-6);
		SaveData.bgmVolume = 5;
		SoundResource.setVolume(-1);
		assertEquals(0.5f, Shadows.shadowOf(mp).getLeftVolume(), 1e-6);
		SoundResource.setVolume(0);
		assertEquals(0.0f, Shadows.shadowOf(mp).getLeftVolume(), 1e-6);
		SoundResource.fadeBGM(1);
		assertEquals(1.0f, Shadows.shadowOf(mp).getLeftVolume(), 1e-6);

		SoundResource.onSuspend();
		assertFalse(SoundResource.isPlaying());
		SoundResource.onResume();
		assertTrue(SoundResource.isPlaying());
		SoundResource.stopBGM();
		assertFalse(SoundResource.isPlaying());
		// No file was registered for BGM 12, so nothing plays.
		SoundResource.playLoopBGM(12);
		assertFalse(SoundResource.isPlaying());
	}

	@Test
	public void bgmStillPlaysTheDownloadedFileAfterClearAll() {
		Game g = new Game();
		// After SaveData.clear, the BGM is still found through the downloaded folder.
		SaveData.clear();
		SoundResource.playLoopBGM(11);
		assertTrue(SoundResource.isPlaying());
		g.finish();
	}

	@Test
	public void scriptSeNumbersPlayTheirRawFileAtTheOptionVolume() throws Exception {
		SaveData.seVolume = 2;
		// Script SE number 8 maps to the heartbeat raw file, and option 2 gives it a volume of
		// 0.4.
		SoundResource.playSE(sound.se.get(8));
		ShadowSoundPool pool = Shadows.shadowOf((SoundPool) field("pool"));
		assertTrue(pool.wasResourcePlayed(R.raw.se_heartbeat_single));
		assertFalse(pool.wasResourcePlayed(R.raw.se_chime));
		assertEquals(0.4f, pool.getResourcePlaybacks(R.raw.se_heartbeat_single).get(0).leftVolume, 1e-6);
	}
}
