/*
 * Checks that Script parses a Shift_JIS file, keeping every line in order, label lines included,
 * and mapping each label to the index of its first line.
 */
package syronor.dmlc.model;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import syronor.dmlc.AppTestRunner;

@RunWith(AppTestRunner.class)
public class ScriptTest {
	@Test
	public void labelsAreIndexedInFileOrderFromShiftJis() throws Exception {
		File f = File.createTempFile("script", ".txt");
		FileOutputStream out = new FileOutputStream(f);
		// #L(start) appears twice; the second one, at index 4, must neither be listed again nor
		// move start away from 0.
		out.write("#L(start)\n春が来た\n#L(二日目)\n#MesEnd()\n#L(start)\n".getBytes("SJIS"));
		out.close();

		Script s = new Script(RuntimeEnvironment.getApplication());
		s.parseData(s.openFileAbsolutePath(f.getPath()));

		assertEquals(f.getPath(), s.getPath());
		assertEquals("春が来た", s.parsedData.get(1));
		assertEquals(Arrays.asList("start", "二日目"), s.labelTitle);
		assertEquals(Integer.valueOf(0), s.labelList.get("start"));
		assertEquals(Integer.valueOf(2), s.labelList.get("二日目"));

		// A missing file still records its path, but it leaves data and labels empty and clears
		// the previous parse.
		s.parseData(s.openFile("no_such_script"));
		assertEquals("no_such_script", s.getPath());
		assertEquals(0, s.parsedData.size());
		assertEquals(0, s.labelTitle.size());
	}
}
