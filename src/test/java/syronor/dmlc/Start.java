/*
 * Runs the app in Robolectric and prints, frame by frame, only what changes: the scene chain, BGM,
 * web pages, toasts, dialogs and activities opened. Launcher mode builds the auth activity and
 * reports once. The other modes start local data and cloud stub servers and run DownloadActivity.
 * Game mode then replays the semicolon-separated steps and calls report after each frame and each
 * step. report compares against the values kept in fields.
 */
package syronor.dmlc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import host.cloud.CloudServer;
import host.data.DataServer;
import syronor.dmlc.model.CloudTest;

/**
 * Runs the program in Robolectric and prints what a person would see (README, "Start").
 * -Dstart=launcher (the default) starts the manifest's launcher activity; -Dstart=download starts
 * the data check and download, -Dstart=game the data check and then the game it starts, both behind
 * the licence check; -Duri=URI gives the game that data. -Dsteps="frames 200; tap 480,300; key MENU;
 * dialog positive; login; restart" is what the player does.
 */
@RunWith(AppTestRunner.class)
public class Start {
	/**
	 * Last printed values, compared by report so that only changes print. lastDialog returns to
	 * null when no dialog shows, so a reopened dialog prints again.
	 */
	String lastChain = "", lastDialog, lastBgm, lastPage;
	/**
	 * video counts consecutive frames with the video on screen, frame is the running frame number,
	 * and toasts is how many shown toasts have already been printed.
	 */
	int video, frame, toasts;

	@Test
	public void run() throws Exception {
		String start = System.getProperty("start", "launcher");
		if (start.equals("launcher")) {
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			// With no Game here, report prints only toasts and dialogs.
			Activity a = Robolectric.buildActivity(SyronorAuthActivity.class, main).setup().get();
			ShadowLooper.idleMainLooper();
			System.out.println("activity: " + a.getClass().getName());
			report(null);
			return;
		}
		// Both stub servers are stopped in finally, however the run ends.
		DataServer data = new DataServer(DataServer.PORT, new File("stubs/data")).start();
		CloudServer cloud = new CloudServer(CloudServer.PORT, new File("stubs/www")).start();
		try {
			if (start.equals("download")) {
				DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class).setup().get();
				Intent next = download(a);
				System.out.println("downloaded: " + data.gets);
				String path = a.getSharedPreferences("DMLC", 0).getString("FILE_PATH", "");
				System.out.println("FILE_PATH: " + path + " " + java.util.Arrays.toString(new File(path).list()));
				System.out.println("next activity: " + (next == null ? "none" : next.getComponent().getClassName()));
				return;
			}
			Game g = launch();
			if (g == null)
				return;
			// Without -Dsteps, the run is a single frames step of -Dframes frames, 200 by default.
			String steps = System.getProperty("steps", "frames " + Integer.getInteger("frames", 200));
			for (String step : steps.split(";")) {
				// A limit of 2 splits a step into its command and the rest, so "tap 480,300"
				// becomes tap and 480,300.
				String[] w = step.trim().split("\\s+", 2);
				System.out.println("> " + step.trim());
				if (w[0].equals("frames")) {
					for (int i = Integer.parseInt(w[1]); i > 0; i--) {
						g.frames(1);
						frame++;
						// Trace: the counter resets whenever no video shows, prints on the first
						// frame that one does, and on the 60th frame in a row completes the video.
						if (g.video() == null)
							video = 0;
						else if (++video == 1)
							System.out.println("frame " + frame + ": the opening video plays "
									+ Shadows.shadowOf(g.video()).getVideoPath());
						if (g.video() != null && video == 60) {
							System.out.println("frame " + frame + ": the opening video ends");
							g.endVideo();
						}
						report(g);
					}
				} else if (w[0].equals("tap")) {
					String[] xy = w[1].split(",");
					g.tap(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));
					// Game.tap and Game.key each run 8 frames, which the counter adds.
					frame += 8;
				} else if (w[0].equals("key")) {
					// A name such as MENU becomes KEYCODE_MENU before the lookup.
					g.key(KeyEvent.keyCodeFromString("KEYCODE_" + w[1]));
					frame += 8;
				} else if (w[0].equals("dialog")) {
					// Any word other than positive or negative presses the neutral button.
					int which = w[1].equals("positive") ? DialogInterface.BUTTON_POSITIVE
							: w[1].equals("negative") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
					((AlertDialog) topDialog()).getButton(which).performClick();
					ShadowLooper.idleMainLooper();
				} else if (w[0].equals("login")) {
					CloudTest.logIn(g);
				} else if (w[0].equals("restart")) {
					// Restart finishes the game, reports its last state, and launches again
					// through the data check; a null from launch ends the run.
					g.finish();
					report(g);
					if ((g = launch()) == null)
						return;
				}
				report(g);
			}
			// Waits up to 5 seconds before the sprite list, which marks any texture still not
			// uploaded.
			g.texturesLoaded(5000);
			System.out.println("scene: " + lastChain);
			for (ModelBase m : g.chain())
				for (Sprite s : m.getChildren())
					if (s.visible && s.getTexture() != null)
						System.out.println("  " + describe(s));
		} finally {
			data.stop();
			cloud.stop();
		}
	}

	/** Runs DownloadActivity as the launcher's next step does, answering OK; the intent it starts, or null. */
	Intent download(DownloadActivity a) throws Exception {
		// When this first run returns no intent, the latest alert's OK is pressed and the activity
		// runs again up to the second text.
		Intent next = DownloadTest.runUntil(a, "ダウンロード");
		if (next == null) {
			report(null);
			System.out.println("(OK)");
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			next = DownloadTest.runUntil(a, "エラーが発生しました");
		}
		report(null);
		// The intent returned is the shadow's next started activity, and it is null when both runs
		// gave none.
		return next == null ? null : Shadows.shadowOf(a).getNextStartedActivity();
	}

	/** The data check, then the game it starts (with -Duri's data), the downloaded media known to the players. */
	Game launch() throws Exception {
		DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		Intent next = download(a);
		if (next == null)
			return null;
		String path = a.getSharedPreferences("DMLC", 0).getString("FILE_PATH", "");
		// Each file under FILE_PATH is registered with ShadowMediaPlayer as 60-second media, so
		// the players can open the downloaded files.
		for (File f : Files.walk(new File(path).toPath()).map(Path::toFile).filter(File::isFile).toArray(File[]::new))
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		// -Duri replaces the intent's data before the game is built.
		if (System.getProperty("uri") != null)
			next.setData(Uri.parse(System.getProperty("uri")));
		System.out.println("frame " + frame + ": starts " + next.getComponent().getClassName()
				+ (next.getData() == null ? "" : " with data " + next.getData()));
		return new Game(next);
	}

	void report(Game g) throws ReflectiveOperationException {
		if (g != null) {
			// getNextStartedActivity consumes the intent, so each opened activity prints once.
			Intent opened = Shadows.shadowOf(g.activity).getNextStartedActivity();
			if (opened != null) {
				// An intent that wraps another in EXTRA_INTENT, as a chooser does, is reported by
				// the inner one.
				Intent shown = opened.hasExtra(Intent.EXTRA_INTENT) ? (Intent) opened.getParcelableExtra(Intent.EXTRA_INTENT) : opened;
				System.out.println("frame " + frame + ": opens " + shown.getAction() + " "
						+ (shown.getData() != null ? shown.getData() : shown.getType()));
				// Leaving for the opened activity and coming back is simulated by cycling the game
				// through stop, restart and resume.
				g.ac.windowFocusChanged(false).pause().stop().restart().start().resume().windowFocusChanged(true);
				ShadowLooper.idleMainLooper();
				System.out.println("frame " + frame + ": back in the game");
			}
			// The singleton, its player and the BGM number are private, so they are read by
			// reflection; no instance or no player means no BGM.
			Object sound = field(SoundResource.class, "instance", null);
			MediaPlayer mp = sound == null ? null : (MediaPlayer) field(SoundResource.class, "bgm", sound);
			String bgm = mp == null ? null : !mp.isPlaying() ? "pauses"
					: "plays " + ((SoundResource) sound).bgmPath((Integer) field(SoundResource.class, "bgmNumber", sound));
			// Losing the BGM prints a stop, and each new value, playing or paused, prints once.
			if (bgm == null && lastBgm != null)
				System.out.println("frame " + frame + ": BGM stops");
			else if (bgm != null && !bgm.equals(lastBgm))
				System.out.println("frame " + frame + ": BGM " + bgm);
			lastBgm = bgm;
			String page = page(g.activity.getWindow().getDecorView());
			if (page == null && lastPage != null)
				System.out.println("frame " + frame + ": page closed");
			else if (page != null && !page.equals(lastPage))
				System.out.println("frame " + frame + ": shows page " + page);
			lastPage = page;

			StringBuilder sb = new StringBuilder();
			// Anonymous models print as (ui). The scene line appears only when the chain is not
			// empty and differs from the last one printed.
			for (ModelBase m : g.chain())
				sb.append(sb.length() == 0 ? "" : " > ")
						.append(m.getClass().isAnonymousClass() ? "(ui)" : m.getClass().getSimpleName());
			if (sb.length() > 0 && !sb.toString().equals(lastChain))
				System.out.println("frame " + frame + ": scene " + (lastChain = sb.toString()));
		}
		List<Toast> toasts = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		// Prints the toasts beyond the count already seen, reading each toast's text from a
		// private field of its shadow.
		for (; toasts.size() > this.toasts; this.toasts++)
			System.out.println("frame " + frame + ": toast " + field(ShadowToast.class, "text", Shadow.extract(toasts.get(this.toasts))));
		Dialog d = topDialog();
		String text = null;
		if (d != null) {
			if (d instanceof AlertDialog) {
				ShadowAlertDialog sd = Shadows.shadowOf((AlertDialog) d);
				text = sd.getTitle() + " / " + sd.getMessage();
			} else {
				// A non-alert dialog is described by its message view, or by toString when it has
				// none.
				TextView tv = d.findViewById(android.R.id.message);
				text = tv == null ? d.toString() : tv.getText().toString();
			}
		}
		if (text != null && !text.equals(lastDialog))
			System.out.println("frame " + frame + ": dialog " + text);
		lastDialog = text;
	}

	/** The dialog on top: the last one shown that is still showing, or null. */
	static Dialog topDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Scans from the newest, so a dismissed later dialog does not hide an older one that is
		// still showing.
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing())
				return shown.get(i);
		return null;
	}

	/** The URL that the last WebView shown in the window loaded, or null. */
	static String page(View v) {
		// Depth-first walk: any shown WebView found later among the children overrides earlier
		// ones and the parent, so the last in layout order wins.
		String url = v instanceof WebView && v.isShown() ? Shadows.shadowOf((WebView) v).getLastLoadedUrl() : null;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String shown = page(((ViewGroup) v).getChildAt(i));
				if (shown != null)
					url = shown;
			}
		return url;
	}

	/** A private field's value: what the player hears or reads, which the classes keep to themselves. */
	static Object field(Class<?> c, String name, Object of) throws ReflectiveOperationException {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(of);
	}

	static String describe(Sprite s) {
		Texture t = s.getTexture();
		// Text sprites print their string, and other sprites their texture path and extension;
		// callers pass only sprites that have a texture.
		String what = Game.text(s) != null ? "text \"" + Game.text(s) + "\"" : t.path + "." + t.ext;
		// The size is the sprite's width and height times its scale, truncated to whole pixels.
		return String.format("%-40s at (%.0f, %.0f) %dx%d%s", what, s.x, s.y, (int) (s.width * s.scaleValueX),
				(int) (s.height * s.scaleValueY), t.isActive ? "" : " (not uploaded)");
	}
}
