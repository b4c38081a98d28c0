/*
 * Exercises cloud backup, restore and the web page button against a local CloudServer that serves
 * files from a stub folder. Each test gets a fresh server before it runs and stops it afterwards.
 * One test swaps in a server over an empty folder to force a 404. The helpers drive the UI through
 * Game: they open the save or load screen from the menu, log in by doing what the login page's
 * button does, and poll frames until a dialog or a WebView appears.
 */
package syronor.dmlc.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import host.cloud.CloudServer;
import syronor.dmlc.AppTestRunner;
import syronor.dmlc.Game;
import syronor.dmlc.object.SaveData;

@RunWith(AppTestRunner.class)
public class CloudTest {
	/**
	 * The page test replaces this server partway through, so stop() shuts down whichever server is
	 * current.
	 */
	CloudServer server;

	@Before
	public void start() throws Exception {
		server = new CloudServer(CloudServer.PORT, new File("stubs/www")).start();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Frames and UI-thread turns until a dialog whose message starts with text shows. */
	static String waitForDialog(Game g, String text) throws InterruptedException {
		// Up to 300 rounds of one frame and a 10 ms sleep give the request threads real time to
		// answer; a dialog counts only while it is showing.
		for (int i = 0; i < 300; i++) {
			g.frames(1);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if (d != null && d.isShowing() && String.valueOf(Shadows.shadowOf(d).getMessage()).startsWith(text))
				return Shadows.shadowOf(d).getMessage().toString();
			Thread.sleep(10);
		}
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		throw new AssertionError("no dialog " + text + ", last: " + (d == null ? null : Shadows.shadowOf(d).getMessage()));
	}

	public static WebView lastWebView(View v) {
		// Depth-first in child order: each later match overwrites the earlier one, and a child's
		// WebView replaces the view itself.
		WebView found = v instanceof WebView ? (WebView) v : null;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = lastWebView(((ViewGroup) v).getChildAt(i));
				if (w != null)
					found = w;
			}
		return found;
	}

	/**
	 * Does what the login page's button does: hands the id in its field to webviewObject.send_info,
	 * which a WebView exposes to the page only when it is marked as a JavascriptInterface.
	 */
	public static void logIn(Game g) throws Exception {
		WebView web = lastWebView(g.activity.getWindow().getDecorView());
		String url = Shadows.shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://cloudsave.example/app/appset_location.php"));
		// The page is fetched directly with the test server's TLS context so the test can read the
		// same form the login page shows.
		HttpsURLConnection https = (HttpsURLConnection) new URL(url).openConnection();
		https.setSSLSocketFactory(CloudServer.tls().getSocketFactory());
		InputStream in = https.getInputStream();
		String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		assertTrue(page, page.contains("webviewObject.send_info("));
		// The first value attribute on the page is taken as the id the button would send.
		Matcher m = Pattern.compile("value=\"([^\"]*)\"").matcher(page);
		assertTrue(m.find());
		Object js = Shadows.shadowOf(web).getJavascriptInterface("webviewObject");
		Method send = js.getClass().getMethod("send_info", String.class);
		// Without this annotation a real WebView would not expose the method to the page.
		assertTrue(send.isAnnotationPresent(JavascriptInterface.class));
		send.invoke(js, m.group(1));
		ShadowLooper.idleMainLooper();
		// A successful send hides the login WebView.
		assertEquals(View.GONE, web.getVisibility());
	}

	/**
	 * The tests below pass button 2 for a backup and button 3 for a restore; settle lets the
	 * screen finish opening before any taps.
	 */
	static SaveLoadModel saveScreen(Game g, MainModel m, int button) {
		MenuTest.menuButton(g, m, button);
		SaveLoadModel s = g.until(SaveLoadModel.class, 40);
		g.settle();
		return s;
	}

	@Test
	public void backupThenRestoreBringsThePreferencesBack() throws Exception {
		Game g = new Game();
		MainModel m = TitleScreensTest.newGame(g);
		// 3 is the value the backup must carry.
		SaveData.bgmVolume = 3;
		saveScreen(g, m, 2);
		// The menu key on this screen, then yes in the game's dialog, opens the cloud login.
		g.key(KeyEvent.KEYCODE_MENU).tap(TitleScreensTest.YES_X, TitleScreensTest.DIALOG_Y);
		logIn(g);
		g.tap(TitleScreensTest.YES_X, TitleScreensTest.DIALOG_Y);
		// The success dialog also reports an expiry.
		assertTrue(waitForDialog(g, "バックアップしました。").contains("有効期限は"));

		// Changing and saving the volume locally makes the restore observable, because it must
		// bring back 3 over 1.
		SaveData.bgmVolume = 1;
		SaveData.saveCommon();
		g.key(KeyEvent.KEYCODE_BACK);
		g.until(MainModel.class, 40);
		g.settle();
		saveScreen(g, m, 3);
		g.key(KeyEvent.KEYCODE_MENU).tap(TitleScreensTest.YES_X, TitleScreensTest.DIALOG_Y);
		logIn(g);
		g.tap(TitleScreensTest.YES_X, TitleScreensTest.DIALOG_Y);
		waitForDialog(g, "バックアップから復元しました");
		assertEquals(3, SaveData.bgmVolume);
		// The restore writes the preference file as well as the static field.
		assertEquals(3, SaveData.getPreference().getInt("BGM_VOLUME", -1));
		g.finish();
	}

	@Test
	public void aRestoreTheServerRefusesShowsWhy() throws Exception {
		Game g = new Game();
		MainModel m = TitleScreensTest.newGame(g);
		saveScreen(g, m, 3);
		g.key(KeyEvent.KEYCODE_MENU).tap(TitleScreensTest.YES_X, TitleScreensTest.DIALOG_Y);
		logIn(g);
		g.tap(TitleScreensTest.YES_X, TitleScreensTest.DIALOG_Y);
		// Nothing has been backed up in this test, so the server refuses and its reason appears
		// inside the parentheses.
		assertEquals("ロードに失敗しました(セーブデータが存在しません。)", waitForDialog(g, "ロードに失敗しました"));
		g.finish();
	}

	static WebView asct(Game g, TitleModel title) throws InterruptedException {
		// Two taps on the button open the page; the loop then polls up to 300 frames for the
		// WebView it adds.
		g.tap(title.asctbutton).tap(title.asctbutton);
		WebView web = null;
		for (int i = 0; i < 300 && web == null; i++) {
			g.frames(1);
			Thread.sleep(10);
			web = lastWebView(g.activity.getWindow().getDecorView());
		}
		assertEquals("http://www.studio.example/asct/asct.html", Shadows.shadowOf(web).getLastLoadedUrl());
		return web;
	}

	@Test
	public void asctShowsThePageWhenItAnswersAndTheStatusWhenItDoesNot() throws Exception {
		Game g = new Game();
		TitleModel title = (TitleModel) g.toTitle();
		WebView web = asct(g, title);
		// Back hides the page.
		g.key(KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, web.getVisibility());

		server.stop();
		// A server over an empty temporary folder answers the page request with 404, and the
		// failure dialog appends that status in parentheses.
		server = new CloudServer(CloudServer.PORT, java.nio.file.Files.createTempDirectory("www").toFile()).start();
		g.tap(title.asctbutton).tap(title.asctbutton);
		assertTrue(waitForDialog(g, "通信できませんでした。").endsWith("(404)"));
		// Dismissing the dialog and restoring the stub server checks that a failure leaves the
		// button usable.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		server.stop();
		server = new CloudServer(CloudServer.PORT, new File("stubs/www")).start();
		assertEquals("a tap after the failure shows the page again", View.VISIBLE, asct(g, title).getVisibility());
		g.finish();
	}
}
