/*
 * Tests CloudSave's preference round trip and its failure paths. Preferences of five types that
 * are written out and back must compare equal. Bytes that are not a plain preference map must
 * decode to an empty map. An upload that the local HTTP server answers with status 500 must reach
 * the callback as NOT_CONNECT.
 */
package jp.syronor.cloudsave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import syronor.dmlc.AppTestRunner;

@RunWith(AppTestRunner.class)
public class CloudSaveTest {
	@Test
	public void preferencesSurviveSerializeAndWriteBack() {
		Context c = RuntimeEnvironment.getApplication();
		SharedPreferences from = c.getSharedPreferences("from", Context.MODE_PRIVATE);
		// assertEquals on getAll compares boxed values, so an int that came back as a Long, or a
		// float as a Double, would fail.
		from.edit().putInt("BGM_VOLUME", 3).putBoolean("ACTIVATE", true).putString("SLOT_1_SCRIPTNAME", "chapter_02")
				.putLong("SLOT_1_TIME", 1234L).putFloat("F", 0.5f).commit();

		Map<String, ?> map = CloudSave.deserializePrefs(CloudSave.serializePrefs(from));
		SharedPreferences to = c.getSharedPreferences("to", Context.MODE_PRIVATE);
		CloudSave.writeAllPrefs(to, map);

		assertEquals(from.getAll(), to.getAll());
	}

	@Test
	public void unexpectedClassInDataGivesAnEmptyMap() throws Exception {
		HashMap<String, Object> evil = new HashMap<String, Object>();
		// A serialized HashMap holding an ArrayList, and three bytes that are no serialized stream
		// at all, must both give an empty map rather than throw.
		evil.put("LIST", new ArrayList<String>());
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		ObjectOutputStream os = new ObjectOutputStream(bs);
		os.writeObject(evil);
		os.close();

		assertTrue(CloudSave.deserializePrefs(bs.toByteArray()).isEmpty());
		assertTrue(CloudSave.deserializePrefs(new byte[] { 1, 2, 3 }).isEmpty());
	}

	@Test
	public void anUploadTheServerFailsIsAnError() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 80), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				boolean info = ex.getRequestURI().getPath().equals("/app/savedata_info.php");
				// The info path answers 200 and every other path answers 500, each with the same
				// three-byte body, so any request other than the info one fails.
				ex.sendResponseHeaders(info ? 200 : 500, 3);
				ex.getResponseBody().write("0:0".getBytes());
				ex.close();
			}
		});
		server.start();
		try {
			CloudSave cloud = new CloudSave(Robolectric.buildActivity(Activity.class).setup().get());
			cloud.setSyronorID("player");
			// One-element arrays let the anonymous callback write its results back, since captured
			// locals must stay final.
			final CloudSaveError[] result = { null };
			final boolean[] done = { false };
			cloud.cloudSave("1", new byte[] { 1 }, cloud.new CloudSaveCallback() {
				@Override
				public void onSaveComplete(String version, CloudSaveError error) {
					result[0] = error;
					done[0] = true;
				}
			});
			// Up to 500 passes of idling the main looper and sleeping 10 ms, about five seconds,
			// for the callback to arrive.
			for (int i = 0; i < 500 && !done[0]; i++) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(10);
			}
			assertEquals(CloudSaveError.NOT_CONNECT, result[0].error);
		} finally {
			server.stop(0);
		}
	}
}
