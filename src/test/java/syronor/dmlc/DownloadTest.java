/*
 * Runs DownloadActivity under Robolectric against a DataServer serving stubs/data. A first start
 * must download, unzip and open NovelGameActivity, and a second must open it with no request.
 * Corrupted and missing files must end at their error dialogs. A partial temporary file must be
 * resumed with a range, or restarted when the range is ignored. An existing bgm folder must be
 * overwritten. The uncaught-exception handler set before must still be reached.
 */
package syronor.dmlc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import host.data.DataServer;

@RunWith(AppTestRunner.class)
public class DownloadTest {
	static final File DATA = new File("stubs/data");
	DataServer server;
	ActivityController<DownloadActivity> ac;

	@After
	public void stop() {
		if (server != null)
			server.stop();
	}

	/** Runs the UI thread until the activity starts another, shows a dialog titled title, or time runs out. */
	static Intent runUntil(DownloadActivity a, String title) throws InterruptedException {
		// About ten seconds: 500 passes of idling then sleeping 20 ms. peekNextStartedActivity
		// leaves the intent in place, and String.valueOf turns a missing title into the text null
		// instead of throwing.
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			Intent next = Shadows.shadowOf(a).peekNextStartedActivity();
			if (next != null)
				return next;
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if (d != null && d.isShowing() && title.equals(String.valueOf(Shadows.shadowOf(d).getTitle())))
				return null;
			Thread.sleep(20);
		}
		throw new AssertionError("neither a new activity nor the dialog " + title);
	}

	static String message() {
		return Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	DownloadActivity start(File data) throws Exception {
		return start(new DataServer(DataServer.PORT, data));
	}

	DownloadActivity start(DataServer data) throws Exception {
		server = data.start();
		// Clears the dialogs recorded so far, so getLatestAlertDialog cannot return one from an
		// earlier step.
		ShadowAlertDialog.reset();
		ac = Robolectric.buildActivity(DownloadActivity.class).setup();
		return ac.get();
	}

	/** Asks, downloads and ends in the game, or at an error dialog (returned as null). */
	static Intent download(DownloadActivity a) throws Exception {
		// Nothing may start before the confirmation dialog. Its positive button begins the
		// download, which ends either in the game or at the error dialog.
		assertNull(runUntil(a, "ダウンロード"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return runUntil(a, "エラーが発生しました");
	}

	static File copyData(String... leaveOut) throws Exception {
		File dir = Files.createTempDirectory("data").toFile();
		// Copies only the entries directly under stubs/data, skipping those named in leaveOut.
		for (File f : DATA.listFiles())
			if (!Arrays.asList(leaveOut).contains(f.getName()))
				Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
		return dir;
	}

	@Test
	public void aFirstStartDownloadsUnzipsAndStartsTheGameAndASecondDownloadsNothing() throws Exception {
		DownloadActivity a = start(DATA);
		Intent game = download(a);
		assertEquals(NovelGameActivity.class.getName(), game.getComponent().getClassName());
		// The chosen folder is read from the DMLC preferences, and op.mp4 there must match the
		// source byte for byte.
		String path = a.getSharedPreferences("DMLC", Context.MODE_PRIVATE).getString("FILE_PATH", "");
		assertTrue(Arrays.equals(Files.readAllBytes(new File(DATA, "op.mp4").toPath()),
				Files.readAllBytes(new File(path, "op.mp4").toPath())));
		assertTrue(new File(path, "bgm/bgm_11.ogg").isFile());
		assertTrue(new File(path, "bgm/bgm_01.ogg").isFile());
		server.stop();

		server = new DataServer(DataServer.PORT, DATA).start();
		DownloadActivity again = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		// An intent back from runUntil means the game opened without the confirmation dialog, and
		// empty gets means the server saw no request.
		Intent next = runUntil(again, "ダウンロード");
		assertEquals(NovelGameActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(server.gets.isEmpty());
	}

	@Test
	public void aCorruptedFileShowsItsDialog() throws Exception {
		File data = copyData();
		// The copy's op.mp4 is now one byte longer than the stub, and the message must start with
		// the text that names op.mp4.
		FileOutputStream out = new FileOutputStream(new File(data, "op.mp4"), true);
		out.write(1);
		out.close();
		assertNull(download(start(data)));
		assertTrue(message(), message().startsWith("ファイルop.mp4が壊れています。"));
	}

	@Test
	public void aMissingFileShowsItsDialog() throws Exception {
		assertNull(download(start(copyData("op.mp4"))));
		assertEquals("ダウンロードするためのファイルが見つかりません。しばらく時間をおいてお試しください。", message());
		// After recreate the same message must again be on a showing AlertDialog.
		ac.recreate();
		List<String> shown = new ArrayList<String>();
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d instanceof AlertDialog)
				shown.add(String.valueOf(Shadows.shadowOf((AlertDialog) d).getMessage()));
		assertTrue(shown.toString(), shown.contains("ダウンロードするためのファイルが見つかりません。しばらく時間をおいてお試しください。"));
	}

	/** op.mp4, whose first 40000 bytes an interrupted download left in its temporary file. */
	static byte[] partlyDownloadedVideo() throws IOException {
		byte[] video = Files.readAllBytes(new File(DATA, "op.mp4").toPath());
		FileOutputStream part = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), "temp"));
		part.write(video, 0, 40000);
		part.close();
		return video;
	}

	@Test
	public void anInterruptedFileResumesFromTheLengthOnDisk() throws Exception {
		byte[] video = partlyDownloadedVideo();
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		Intent game = download(start(DATA));
		assertEquals(NovelGameActivity.class.getName(), game.getComponent().getClassName());
		assertTrue(Arrays.equals(video, Files.readAllBytes(new File(dir, "op.mp4").toPath())));
		// The request must start at byte 40000, the length found on disk, and the finished file
		// must equal the whole video.
		assertTrue(server.gets.toString(), server.gets.contains("/op.mp4 bytes=40000-98304"));
	}

	@Test
	public void aServerThatIgnoresTheRangeStartsTheFileAgain() throws Exception {
		byte[] video = partlyDownloadedVideo();
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		Intent game = download(start(new DataServer(DataServer.PORT, DATA) {
			@Override
			protected void serve(HttpExchange ex) throws IOException {
				if (!ex.getRequestMethod().equals("GET")) {
					super.serve(ex);
					return;
				}
				// A GET ignores any Range header and gets status 200 with the whole file, while
				// other methods keep the default handling.
				byte[] whole = Files.readAllBytes(file(ex).toPath());
				ex.sendResponseHeaders(200, whole.length);
				ex.getResponseBody().write(whole);
			}
		}));
		assertEquals(NovelGameActivity.class.getName(), game.getComponent().getClassName());
		// Had the 40000 bytes on disk been kept and the full body appended, the file would be
		// 40000 bytes too long.
		assertTrue(Arrays.equals(video, Files.readAllBytes(new File(dir, "op.mp4").toPath())));
	}

	@Test
	public void aNewDownloadUnzipsIntoTheFolderThatIsThere() throws Exception {
		File bgm = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bgm");
		bgm.mkdirs();
		// This one-byte bgm_01.ogg must be replaced by the entry from bgm.zip.
		Files.write(new File(bgm, "bgm_01.ogg").toPath(), new byte[] { 1 });
		Intent game = download(start(DATA));
		assertEquals(NovelGameActivity.class.getName(), game.getComponent().getClassName());
		ZipFile zip = new ZipFile(new File(DATA, "bgm.zip"));
		byte[] ogg = zip.getInputStream(zip.getEntry("bgm_01.ogg")).readAllBytes();
		zip.close();
		assertTrue(Arrays.equals(ogg, Files.readAllBytes(new File(bgm, "bgm_01.ogg").toPath())));
	}

	@Test
	public void anUncaughtExceptionStillReachesTheHandlerBeforeTheGame() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		final List<Throwable> seen = new ArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				seen.add(e);
			}
		});
		try {
			start(DATA);
			// After the activity starts and a Game is finished, the current default handler must
			// deliver the crash exactly once to the test's handler, and finally restores the
			// handler set before.
			new Game().finish();
			RuntimeException crash = new RuntimeException("crash");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertEquals(Arrays.asList(crash), seen);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
