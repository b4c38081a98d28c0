package syronor.dmlc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the program in Robolectric and prints what a person would see (README, "Start").
 * -Dstart=launcher (the default) starts the manifest's launcher activity; -Dstart=game or
 * -Dstart=download starts the game or the data check behind the licence check; -Dframes=N frames.
 */
@RunWith(AppTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		String start = System.getProperty("start", "launcher");
		int frames = Integer.getInteger("frames", 200);
		if (start.equals("launcher")) {
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage("trial.syronor.dmlc");
			Class<? extends Activity> cls = SyronorAuthActivity.class;
			Activity a = Robolectric.buildActivity(cls, main).setup().get();
			ShadowLooper.idleMainLooper();
			System.out.println("activity: " + a.getClass().getName() + (a.isFinishing() ? " (finishing)" : ""));
			printDialogs();
			return;
		}
		if (start.equals("download")) {
			host.data.DataServer server = new host.data.DataServer(host.data.DataServer.PORT, new java.io.File("stubs/data")).start();
			try {
				DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class).setup().get();
				Intent next = DownloadTest.runUntil(a, "ダウンロード");
				if (next == null) {
					printDialogs();
					System.out.println("(OK pressed)");
					ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
					next = DownloadTest.runUntil(a, "エラーが発生しました");
				}
				printDialogs();
				System.out.println("downloaded: " + server.gets);
				String path = a.getSharedPreferences("DMLC", 0).getString("FILE_PATH", "");
				System.out.println("FILE_PATH: " + path + " " + java.util.Arrays.toString(new java.io.File(path).list()));
				System.out.println("next activity: " + (next == null ? "none" : next.getComponent().getClassName()));
			} finally {
				server.stop();
			}
			return;
		}
		Game g = new Game();
		String last = "", lastToast = null;
		int video = 0;
		for (int i = 0; i < frames; i++) {
			g.frames(1);
			if (g.video() != null && ++video == 1)
				System.out.println("frame " + i + ": the opening video plays");
			if (g.video() != null && video == 60) {
				System.out.println("frame " + i + ": the opening video ends");
				g.endVideo();
			}
			String chain = chainText(g.chain());
			String toast = ShadowToast.getTextOfLatestToast();
			if (toast != null && !toast.equals(lastToast))
				System.out.println("frame " + i + ": toast: " + (lastToast = toast));
			if (!chain.equals(last)) {
				System.out.println("frame " + i + ": " + chain);
				last = chain;
			}
		}
		g.texturesLoaded(5000);
		System.out.println("scene: " + last);
		for (ModelBase m : g.chain()) {
			for (Sprite s : m.getChildren()) {
				if (s.visible && s.getTexture() != null)
					System.out.println("  " + describe(s));
			}
		}
		printDialogs();
	}

	static String chainText(List<ModelBase> chain) {
		StringBuilder sb = new StringBuilder();
		for (ModelBase m : chain)
			sb.append(sb.length() == 0 ? "" : " > ").append(m.getClass().getSimpleName());
		return sb.toString();
	}

	static String describe(Sprite s) {
		Texture t = s.getTexture();
		String what = t instanceof FontTexture && ((FontTexture) t).message != null
				? "text \"" + String.join("/", ((FontTexture) t).message) + "\"" : t.path + "." + t.ext;
		return String.format("%-40s at (%.0f, %.0f) %dx%d%s", what, s.x, s.y, (int) (s.width * s.scaleValueX),
				(int) (s.height * s.scaleValueY), t.isActive ? "" : " (not uploaded)");
	}

	static void printDialogs() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			String text = "";
			if (d instanceof AlertDialog) {
				ShadowAlertDialog sd = org.robolectric.Shadows.shadowOf((AlertDialog) d);
				text = sd.getTitle() + " / " + sd.getMessage();
			} else {
				TextView tv = d.findViewById(android.R.id.message);
				text = tv == null ? d.toString() : tv.getText().toString();
			}
			System.out.println("dialog: " + text);
		}
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
	}
}
