/*
 * Round-trips a save slot through SaveData and checks how SaveLoadModel chooses the page that
 * holds the newest save.
 */
package syronor.dmlc.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import syronor.dmlc.AppTestRunner;
import syronor.dmlc.Game;
import syronor.dmlc.object.FlagManager;
import syronor.dmlc.object.FlagManager.FlagType;
import syronor.dmlc.object.SaveData;

@RunWith(AppTestRunner.class)
public class SlotTest {
	@Test
	public void aSlotRoundTripsAndTheNewestSaveChoosesThePage() throws Exception {
		Game g = new Game().frames(1);
		// defSlot resets the slot fields and the local flags, so the later asserts can pass only
		// if loadSlot restores them.
		SaveData.defSlot();
		SaveData.scriptName = "chapter_03";
		SaveData.index = 42;
		SaveData.imgBack = "#ImgBack(7)";
		SaveData.imgBust[9] = "#ImgBust(9,2,100,0)";
		SaveData.tips.put(12, 2);
		FlagManager.set(FlagType.LOCAL, 5, true);
		SaveData.saveSlot(8);
		SaveData.defSlot();
		assertFalse(FlagManager.get(FlagType.LOCAL, 5));

		SaveData.loadSlot(8);
		assertEquals("chapter_03", SaveData.scriptName);
		assertEquals(42, SaveData.index);
		assertEquals("#ImgBack(7)", SaveData.imgBack);
		assertEquals("#ImgBust(9,2,100,0)", SaveData.imgBust[9]);
		assertEquals(Integer.valueOf(2), SaveData.tips.get(12));
		assertTrue(FlagManager.get(FlagType.LOCAL, 5));

		// Slot 20 was never saved, so loading it gives the defaults and a saved time of 0.
		SaveData.loadSlot(20);
		assertEquals("chapter_01", SaveData.scriptName);
		assertEquals(0, SaveData.index);
		assertFalse(SaveData.isActive(20));
		assertEquals(0L, SaveData.getSavedTime(20));

		SaveLoadModel screen = new SaveLoadModel(g.activity, g.view, false, null);
		// With slot 8 as the newest save, page 1 is chosen.
		assertEquals(1, screen.newestPage());
		SaveData.saveSlot(0);
		assertEquals("the auto save does not choose the page", 1, screen.newestPage());
		// The sleep makes slot 29's saved time later than the others, so it is the newest save and
		// page 4 is chosen.
		Thread.sleep(5);
		SaveData.saveSlot(29);
		assertEquals(4, screen.newestPage());
		g.finish();
	}
}
