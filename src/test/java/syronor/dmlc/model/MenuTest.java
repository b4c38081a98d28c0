/*
 * Checks that the in-story menu opens and closes with the menu key, that each of its buttons
 * reaches its screen and returns to the same MainModel, and that the last button goes back to the
 * title through a confirmation dialog.
 */
package syronor.dmlc.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;

import syronor.dmlc.AppTestRunner;
import syronor.dmlc.Game;
import syronor.dmlc.ModelBase;

@RunWith(AppTestRunner.class)
public class MenuTest {
	/** The menu's buttons, 140 wide from x = 20 every 160, slide up to y = 500 when it opens. */
	static void menuButton(Game g, MainModel m, int i) {
		// The 12 frames let the menu slide in. Button i is centred at 20 + 70 + 160 i, so button 2
		// is at 410.
		g.tap(m.buttonMenu).frames(12);
		g.tap(90 + 160 * i, 530);
	}

	static void visit(Game g, MainModel m, int i, Class<? extends ModelBase> screen, double backX, double backY) {
		menuButton(g, m, i);
		g.until(screen, 40);
		g.settle().tap(backX, backY);
		// assertSame proves that the story scene is resumed, not rebuilt.
		assertSame(m, g.until(MainModel.class, 40));
		g.settle();
	}

	@Test
	public void eachMenuButtonReachesItsScreenAndBackAndTitleReturnsThroughItsDialog() {
		Game g = new Game();
		MainModel m = TitleScreensTest.newGame(g);
		StoryTest.advanceTo(g, m, "春の朝");
		g.frames(10);
		g.key(KeyEvent.KEYCODE_MENU).frames(12);
		assertEquals(MainModel.State.MENU, m.status);
		g.key(KeyEvent.KEYCODE_MENU).frames(12);
		assertEquals("the menu key closes the menu it opened", MainModel.State.NORMAL, m.status);

		visit(g, m, 0, TipsModel.class, 870, 40);
		visit(g, m, 1, HelpModel.class, 100, 50);
		visit(g, m, 2, SaveLoadModel.class, 90, 40);
		visit(g, m, 3, SaveLoadModel.class, 90, 40);
		visit(g, m, 4, OptionModel.class, 120, 40);

		menuButton(g, m, 5);
		// Button 5 puts the game's own yes/no dialog on top of the scene chain.
		assertTrue(g.chain().get(g.chain().size() - 1) instanceof DialogModel);
		// 320, 350 is the dialog's yes button; afterwards only the title is left in the chain.
		g.tap(320, 350);
		g.until(TitleModel.class, 60);
		assertEquals(1, g.chain().size());
		g.finish();
	}

	@Test
	public void aShortLineOfTheTipsFileIsNoTip() {
		Game g = new Game().frames(1);
		TipsModel tips = new TipsModel(g.activity, g.view);
		// An empty tips line gives an entry that is not visible.
		assertFalse(tips.new TipsElement("").visible);
		g.finish();
	}
}
