/*
 * Walks the title screen and the screens reached from it: key navigation and the exit prompt, save
 * and continue, options and their reset, purchased extras, the ending album and gallery, help,
 * tips, and the review, survey and share dialogs. The game's own dialogs are tapped at YES_X or
 * NO_X on DIALOG_Y. Platform AlertDialogs are read and pressed through Robolectric shadows after
 * the main looper is idled. Other tests use newGame as their way into the story.
 */
package syronor.dmlc.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import syronor.dmlc.AppTestRunner;
import syronor.dmlc.Game;
import syronor.dmlc.NovelGameActivity;
import syronor.dmlc.object.FlagManager;
import syronor.dmlc.object.FlagManager.FlagType;
import syronor.dmlc.object.SaveData;

@RunWith(AppTestRunner.class)
public class TitleScreensTest {
	/** The yes and no buttons of the game's own dialogs (syronor.dmlc.object.Dialog). */
	static final int YES_X = 320, NO_X = 640, DIALOG_Y = 350;

	/**
	 * Idling first lets a dialog posted to the main looper appear before it is fetched.
	 */
	static AlertDialog alert() {
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	static MainModel newGame(Game g) {
		TitleModel title = (TitleModel) g.toTitle();
		// The begin button takes two taps; the story must then reach its first line within 20
		// taps.
		g.tap(title.beginButton).tap(title.beginButton);
		MainModel m = g.until(MainModel.class, 60);
		StoryTest.advanceTo(g, m, "春の朝");
		return m;
	}

	@Test
	public void arrowAndCentreKeysOpenAScreenAndBackAsksBeforeExit() {
		Game g = new Game();
		TitleModel title = (TitleModel) g.toTitle();
		// Returning from the title must leave the title in place.
		g.view.returnScene();
		assertTrue("nothing lies behind the title", g.frames(40).scene() == title);
		// Two rights and then centre open the options screen.
		g.key(KeyEvent.KEYCODE_DPAD_RIGHT).key(KeyEvent.KEYCODE_DPAD_RIGHT).key(KeyEvent.KEYCODE_DPAD_CENTER);
		g.until(OptionModel.class, 40);
		g.settle().key(KeyEvent.KEYCODE_BACK);
		g.until(TitleModel.class, 40);
		g.settle().key(KeyEvent.KEYCODE_BACK);
		// Back on the title asks in the game's own dialog, and no closes it.
		assertTrue(g.texts().toString(), g.texts().contains("終了しますか？"));
		g.tap(NO_X, DIALOG_Y).frames(2);
		assertFalse(g.texts().contains("終了しますか？"));

		g.tap(title.contactButton);
		// The contact button uses a platform AlertDialog.
		assertEquals("お問い合わせ", Shadows.shadowOf(alert()).getTitle().toString());
		g.finish();
	}

	@Test
	public void saveFromTheMenuThenContinueLoadsIt() {
		Game g = new Game();
		MainModel m = newGame(g);
		MenuTest.menuButton(g, m, 2);
		SaveLoadModel save = g.until(SaveLoadModel.class, 40);
		// 705, 145 is slot 1 on the first page, as isActive(1) confirms.
		g.settle().tap(705, 145);
		g.tap(YES_X, DIALOG_Y);
		assertEquals("セーブしました", ShadowToast.getTextOfLatestToast());
		assertTrue(SaveData.isActive(1));
		// A leftward fling of 2000 moves the page marker ball to x = 360.
		g.view.onFling(null, null, -2000f, 0f);
		g.frames(10);
		assertEquals(360.0, save.ball.x, 1e-6);
		g.key(KeyEvent.KEYCODE_BACK);
		g.until(MainModel.class, 40);
		StoryTest.advanceTo(g, m, "おはよう");
		MenuTest.menuButton(g, m, 5);
		g.tap(YES_X, DIALOG_Y);
		TitleModel title = g.until(TitleModel.class, 60);

		g.settle().tap(title.continueButton).tap(title.continueButton);
		g.until(SaveLoadModel.class, 40);
		g.settle().tap(705, 145);
		g.tap(YES_X, DIALOG_Y);
		MainModel loaded = g.until(MainModel.class, 80);
		g.frames(20);
		// The loaded story resumes at the line that was saved, not at the later line reached
		// before returning to the title.
		assertEquals("春の朝。校舎の屋上には、まだ誰もいなかった。\n", StoryTest.lastLog(loaded));
		g.finish();
	}

	@Test
	public void optionsTakeEffectPersistAndClearAllResetsThem() {
		Game g = new Game();
		TitleModel title = (TitleModel) g.toTitle();
		g.tap(title.optionButton).tap(title.optionButton);
		g.until(OptionModel.class, 40);
		// These taps set volume 2, speed 1 and the opening off, and each one takes effect at once.
		g.settle().tap(220, 360).tap(340, 160).tap(819, 208);
		assertEquals(2, SaveData.bgmVolume);
		assertEquals(1, SaveData.messageSpeed);
		assertFalse(SaveData.opening);
		g.tap(120, 40);
		g.until(TitleModel.class, 40);
		// The values reached the DMLC preference file under these keys.
		SharedPreferences p = g.activity.getSharedPreferences("DMLC", Context.MODE_PRIVATE);
		assertEquals(2, p.getInt("BGM_VOLUME", -1));
		assertEquals(1, p.getInt("MESSAGE_SPEED", -1));
		assertFalse(p.getBoolean("OPENING", true));

		g.settle().tap(title.optionButton).tap(title.optionButton);
		g.until(OptionModel.class, 40);
		// 840, 590 is clear all; after yes, the volume goes back to 4 and the opening back on.
		g.settle().tap(840, 590).tap(YES_X, DIALOG_Y);
		g.until(TitleModel.class, 40);
		assertEquals("初期化しました", ShadowToast.getTextOfLatestToast());
		assertEquals(4, SaveData.bgmVolume);
		assertTrue(SaveData.opening);
		g.finish();
	}

	/** The extras, after the store reported the items bought. */
	static Game extras(String... bought) {
		// The purchases are reported after the title shows and before the extras screen opens.
		Game g = new Game();
		TitleModel title = (TitleModel) g.toTitle();
		g.purchased(bought);
		g.tap(title.extraButton).tap(title.extraButton);
		g.until(ExtraModel.class, 40);
		return g.settle();
	}

	@Test
	public void extrasReadAnUnlockedEpisodeAndOfferTheLockedOnesUnpaid() {
		Game g = extras(NovelGameActivity.ITEM_ACTIVATE, NovelGameActivity.ITEM_EXTRA1);
		// A locked episode asks first in the game's dialog, then in a platform dialog that carries
		// the purchase message.
		g.tap(210, 190).tap(680, 570);
		g.tap(YES_X, DIALOG_Y);
		AlertDialog buy = alert();
		assertEquals(g.activity.getString(trial.syronor.dmlc.R.string.gplay_dialog), Shadows.shadowOf(buy).getMessage());
		press(buy, DialogInterface.BUTTON_POSITIVE);
		// With no new purchase the episode stays locked.
		assertEquals("購入情報に更新はありません", ShadowToast.getTextOfLatestToast());
		assertFalse(SaveData.episode02);

		// The episode at 210, 70 is unlocked and opens the story within 200 frames.
		g.tap(210, 70).tap(680, 570);
		MainModel m = g.until(MainModel.class, 200);
		StoryTest.advanceTo(g, m, "番外編1");
		g.finish();
	}

	@Test
	public void theNoticePlaysThanks() {
		Game g = extras(NovelGameActivity.ITEM_ACTIVATE);
		// 535, 50 is the notice, which plays a thanks script.
		g.tap(535, 50);
		MainModel m = g.until(MainModel.class, 200);
		StoryTest.advanceTo(g, m, "いつも遊んで");
		g.finish();
	}

	@Test
	public void albumReplaysAnUnlockedEndingAndTheGalleryShowsItsCg() {
		Game g = new Game();
		TitleModel title = (TitleModel) g.toTitle();
		// Global flags 22 and 51 are set before the album opens; the asserts below see them as one
		// ending and one CG.
		FlagManager.set(FlagType.GLOBAL, 22, true);
		FlagManager.set(FlagType.GLOBAL, 51, true);
		g.tap(title.albumButton).tap(title.albumButton);
		g.until(EndingListModel.class, 40);
		g.settle().tap(96, 216);
		MainModel m = g.until(MainModel.class, 60);
		StoryTest.advanceTo(g, m, "エンディング1");
		// At most five taps move past the ending's last line, stopping once the scene leaves the
		// story.
		for (int i = 0; i < 5 && g.scene() == m; i++)
			g.tap(480, 300).frames(10);
		g.until(EndingListModel.class, 60);
		g.settle().tap(870, 40);
		g.until(GalleryModel.class, 40);
		g.settle();
		assertTrue(g.texts().contains("獲得CG数：1枚"));
		assertTrue(StoryTest.paths(g).contains("background/back_67"));
		g.tap(100, 50);
		g.until(EndingListModel.class, 40);
		g.finish();
	}

	@Test
	public void helpListsItsPagesShowsThemAndGatesRulesOnFlags() {
		Game g = new Game();
		MainModel m = newGame(g);
		MenuTest.menuButton(g, m, 1);
		g.until(HelpModel.class, 40);
		g.settle();
		assertTrue(g.texts().containsAll(java.util.Arrays.asList("画面の操作", "ボタン", "セーブとロード")));
		// Text buttons have no size under Robolectric's legacy graphics: the keys pick them.
		g.key(KeyEvent.KEYCODE_DPAD_DOWN).key(KeyEvent.KEYCODE_DPAD_DOWN).key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertTrue(g.texts().contains("上にフリックするとバックログを開きます。"));
		assertTrue(StoryTest.paths(g).contains("help/help_touch"));
		g.key(KeyEvent.KEYCODE_BACK).frames(15);

		// 350, 145 opens the rules list, which shows rules 1 and 3 but not rule 2.
		g.tap(350, 145).frames(5);
		assertTrue(g.texts().toString(), g.texts().contains("ルール1") && g.texts().contains("ルール3"));
		assertFalse(g.texts().contains("ルール2"));
		g.key(KeyEvent.KEYCODE_DPAD_DOWN).key(KeyEvent.KEYCODE_DPAD_DOWN).key(KeyEvent.KEYCODE_DPAD_DOWN)
				.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertTrue(g.texts().contains("基本のルール。"));
		assertFalse(g.texts().contains("フラグ4が立つと続きが読める。"));
		g.finish();
	}

	@Test
	public void tipsShowTheUnlockedEntriesAndMarkThemRead() {
		Game g = new Game();
		MainModel m = newGame(g);
		StoryTest.advanceTo(g, m, "おはよう");
		// Reaching this line gives tip 1 the value 1.
		assertEquals(Integer.valueOf(1), SaveData.tips.get(1));
		MenuTest.menuButton(g, m, 0);
		g.until(TipsModel.class, 40);
		g.settle();
		assertTrue(g.texts().toString(), g.texts().contains("ルミコ") && g.texts().contains("屋上"));
		assertFalse(g.texts().contains("オトバ"));
		assertTrue(StoryTest.paths(g).contains("new_1"));
		// Opening the entry at 100, 140 shows its text and sets tip 3 to 2.
		g.tap(100, 140).frames(5);
		assertTrue(g.texts().toString(), g.texts().contains("校舎の屋上。昼休みはにぎやか。"));
		assertEquals(Integer.valueOf(2), SaveData.tips.get(3));
		g.finish();
	}

	@Test
	public void reviewSurveyAndShareOpenTheirPages() {
		Game g = new Game();
		g.toTitle();
		// Pressing positive on the review dialog starts the store page for this package.
		g.activity.reviewDialog();
		press(alert(), DialogInterface.BUTTON_POSITIVE);
		Intent review = Shadows.shadowOf(g.activity).getNextStartedActivity();
		assertEquals("market://details?id=trial.syronor.dmlc", review.getDataString());
		// Pausing and resuming after the review unlocks the appendix episode and brings up a
		// thanks dialog.
		g.ac.pause().resume();
		ShadowLooper.idleMainLooper();
		assertTrue(SaveData.episodeAppendix);
		assertTrue(Shadows.shadowOf(alert()).getMessage().toString().startsWith("ありがとうございました"));

		g.activity.enqueteDialog();
		press(alert(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(Shadows.shadowOf(g.activity).getNextStartedActivity().getDataString().contains("enqu.html"));

		g.activity.twitterDialog("msg", "title", "text", "1");
		press(alert(), DialogInterface.BUTTON_POSITIVE);
		// The share intent is started from the application rather than the activity, so the
		// application's shadow is the one asked.
		Intent tweet = Shadows.shadowOf(g.activity.getApplication()).getNextStartedActivity();
		assertTrue(tweet.getDataString(), tweet.getDataString().startsWith("http://twitter.com/intent/tweet?text=msg"));
		g.finish();
	}
}
