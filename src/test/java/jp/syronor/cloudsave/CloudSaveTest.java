package jp.syronor.cloudsave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import syronor.dmlc.AppTestRunner;

@RunWith(AppTestRunner.class)
public class CloudSaveTest {
	@Test
	public void preferencesSurviveSerializeAndWriteBack() {
		Context c = RuntimeEnvironment.getApplication();
		SharedPreferences from = c.getSharedPreferences("from", Context.MODE_PRIVATE);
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
		evil.put("LIST", new ArrayList<String>());
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		ObjectOutputStream os = new ObjectOutputStream(bs);
		os.writeObject(evil);
		os.close();

		assertTrue(CloudSave.deserializePrefs(bs.toByteArray()).isEmpty());
		assertTrue(CloudSave.deserializePrefs(new byte[] { 1, 2, 3 }).isEmpty());
	}
}
