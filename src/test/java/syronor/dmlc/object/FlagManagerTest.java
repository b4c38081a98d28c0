/*
 * Checks that FlagManager's clearLocal wipes the local and item flags but keeps global flags,
 * numbers and read lines. Also checks that flag kinds and numbers are kept apart.
 */
package syronor.dmlc.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import syronor.dmlc.object.FlagManager.FlagType;

public class FlagManagerTest {
	/**
	 * FlagManager is static and shared by every test, so each test starts from cleared state.
	 */
	@Before
	public void reset() {
		FlagManager.clear();
	}

	@Test
	public void clearLocalKeepsGlobalNumbersAndReadLines() {
		FlagManager.set(FlagType.LOCAL, 3, true);
		FlagManager.set(FlagType.ITEM, 4, true);
		FlagManager.set(FlagType.GLOBAL, 41, true);
		FlagManager.setNumber(7, 12);
		FlagManager.read("chapter_01", 10);

		FlagManager.clearLocal();

		assertFalse(FlagManager.get(FlagType.LOCAL, 3));
		assertFalse(FlagManager.get(FlagType.ITEM, 4));
		assertTrue(FlagManager.get(FlagType.GLOBAL, 41));
		assertEquals(12, FlagManager.getNumber(7));
		// A read line matches only the exact file name and line number.
		assertTrue(FlagManager.hasRead("chapter_01", 10));
		assertFalse(FlagManager.hasRead("chapter_01", 11));
		assertFalse(FlagManager.hasRead("chapter_02", 10));
	}

	@Test
	public void kindsAreSeparateAndNumbersAreNotFlags() {
		FlagManager.set(FlagType.GLOBAL, 1, true);
		// A flag set under the NUMBER kind reads back false and leaves getNumber at 0.
		FlagManager.set(FlagType.NUMBER, 1, true);
		assertFalse(FlagManager.get(FlagType.LOCAL, 1));
		assertFalse(FlagManager.get(FlagType.NUMBER, 1));
		assertEquals(0, FlagManager.getNumber(1));
		// setNumber returns the previous value, null for an unset number, while getNumber reports
		// unset as 0.
		assertEquals(null, FlagManager.setNumber(1, 5));
		assertEquals(Integer.valueOf(5), FlagManager.setNumber(1, 6));
	}
}
