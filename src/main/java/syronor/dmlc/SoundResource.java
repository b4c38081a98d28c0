package syronor.dmlc;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.io.File;
import java.util.HashMap;

import syronor.dmlc.object.SaveData;
import trial.syronor.dmlc.R;

/**
 * The game's sound: one looping BGM, numbered, from the downloaded data folder
 * (FILE_PATH/bgm/bgm_NN.ogg), and the sound effects of res/raw in a SoundPool. Volumes are the
 * option bars' 0 to 5 steps; the BGM's is further multiplied by the fade level the story sets.
 */
public class SoundResource {
	/**
	 * The option bars run 0 to 5, so a bar value divided by this gives a volume from 0 to 1.
	 */
	private static final int VOLUME_STEPS = 5;
	/** The SE files, in the script's SE numbers 1 to 8. */
	private static final int[] SE_FILES = { R.raw.se_chime, R.raw.se_explosion_01, R.raw.se_explosion_02,
			R.raw.se_explosion_03, R.raw.se_explosion_04, R.raw.se_explosion_05, R.raw.se_explosion_06,
			R.raw.se_heartbeat_single };

	/**
	 * Held by the static methods; while it is null, all of them do nothing.
	 */
	private static SoundResource instance;

	/** The script's SE number to the loaded sound. */
	public final HashMap<Integer, Integer> se = new HashMap<Integer, Integer>();

	/** The data folder that the data check found when the game started. */
	private final String dir;
	private SoundPool pool;
	private MediaPlayer bgm;
	/**
	 * -1 means no BGM loaded; script numbers are 0 or more.
	 */
	private int bgmNumber = -1;
	private float fade = 1.0f;
	/**
	 * While set, a newly loaded BGM is prepared but not started, and SEs are dropped; onResume
	 * starts the BGM.
	 */
	private boolean suspended;

	private SoundResource(Context context) {
		// dir is joined to "bgm/..." with no separator added, so it must end with one; the
		// fallback "/" gives "/bgm/bgm_NN.ogg".
		dir = context.getSharedPreferences(DownloadActivity.SAVE_NAME, Context.MODE_PRIVATE)
				.getString(DownloadActivity.FILE_PATH, "/");
		// At most 4 sound effects sound at once.
		pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		for (int i = 0; i < SE_FILES.length; i++) {
			// The key is one above the array index, so SE number 1 is SE_FILES[0].
			se.put(i + 1, pool.load(context, SE_FILES[i], 1));
		}
	}

	public static synchronized SoundResource getInstance(Context context) {
		if (instance == null && context != null) {
			// The application context keeps the singleton from holding an activity. A null context
			// with no instance returns null.
			instance = new SoundResource(context.getApplicationContext());
		}
		return instance;
	}

	String bgmPath(int n) {
		// n = 3 gives "bgm/bgm_03.ogg"; n = 11 gives "bgm/bgm_11.ogg".
		return dir + "bgm/bgm_" + String.format("%02d", n) + ".ogg";
	}

	/** Plays BGM n in a loop; asking for the one already playing changes nothing. */
	public static synchronized void playLoopBGM(int n) {
		SoundResource s = instance;
		if (s == null)
			return;
		// The same number while it is loaded keeps the track going from where it is.
		if (s.bgm != null && s.bgmNumber == n)
			return;
		// The old track stops before the file check, so a missing file leaves silence, not the old
		// track.
		stopBGM();
		String path = s.bgmPath(n);
		if (!new File(path).exists()) {
			Log.e("SoundResource", path + " does not exist");
			return;
		}
		try {
			MediaPlayer mp = new MediaPlayer();
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.setDataSource(path);
			mp.setLooping(true);
			mp.prepare();
			// bgm must be set before applyVolume, which reads it.
			s.bgm = mp;
			s.bgmNumber = n;
			s.applyVolume();
			if (!s.suspended)
				mp.start();
		} catch (Exception e) {
			Log.e("SoundResource", "BGM " + n + " cannot be played", e);
		}
	}

	public static synchronized void stopBGM() {
		SoundResource s = instance;
		// Safe to call with nothing loaded; bgmNumber returns to -1 afterwards.
		if (s == null || s.bgm == null)
			return;
		try {
			s.bgm.stop();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		s.bgm.release();
		s.bgm = null;
		s.bgmNumber = -1;
	}

	/** Brings the BGM to the given fade level (0 silent, 1 full). */
	public static void fadeBGM(int level) {
		setVolume(level);
	}

	public static synchronized boolean isPlaying() {
		SoundResource s = instance;
		return s != null && s.bgm != null && s.bgm.isPlaying();
	}

	/** The BGM's fade level, 0 to 1, times the BGM volume of the options. */
	public static synchronized void setVolume(float level) {
		SoundResource s = instance;
		if (s == null)
			return;
		s.fade = Math.max(0f, Math.min(1f, level));
		s.applyVolume();
	}

	/** A level of 0 or more sets the fade level; a negative one re-applies the option's volume as it is. */
	public static synchronized void setVolume(int level) {
		if (level >= 0) {
			// As a float, any level above 1 clamps to 1, so fadeBGM only means 0 (silent) or 1
			// (full).
			setVolume((float) level);
		} else if (instance != null) {
			instance.applyVolume();
		}
	}

	float bgmVolume() {
		// Fade 0.5 with bar 3 gives 0.5 * 3 / 5 = 0.3.
		return fade * SaveData.bgmVolume / VOLUME_STEPS;
	}

	static float seVolume() {
		// The 1.0f keeps the division in floating point; bar 3 gives 0.6.
		return 1.0f * SaveData.seVolume / VOLUME_STEPS;
	}

	private void applyVolume() {
		if (bgm != null) {
			float v = bgmVolume();
			bgm.setVolume(v, v);
		}
	}

	/** Plays a loaded sound (a value of se) at the option's SE volume. */
	public static synchronized void playSE(int soundId) {
		SoundResource s = instance;
		if (s == null || s.suspended)
			return;
		float v = seVolume();
		// Priority 1, no loop, normal rate.
		s.pool.play(soundId, v, v, 1, 0, 1.0f);
	}

	/** The app lost focus or paused: the BGM and the sounds pause. */
	public static synchronized void onSuspend() {
		SoundResource s = instance;
		if (s == null)
			return;
		s.suspended = true;
		// Only a playing track is paused.
		if (s.bgm != null && s.bgm.isPlaying())
			s.bgm.pause();
		s.pool.autoPause();
	}

	public static synchronized void onResume() {
		SoundResource s = instance;
		if (s == null)
			return;
		s.suspended = false;
		// Also starts a track that was loaded while suspended.
		if (s.bgm != null && !s.bgm.isPlaying())
			s.bgm.start();
		s.pool.autoResume();
	}

	/** Releases everything; the next getInstance loads anew. */
	public static synchronized void clear() {
		SoundResource s = instance;
		if (s == null)
			return;
		// stopBGM reads instance, so it runs before instance is cleared.
		stopBGM();
		s.pool.release();
		instance = null;
	}
}
