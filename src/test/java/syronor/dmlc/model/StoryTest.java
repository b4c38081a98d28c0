/*
 * Plays story scripts through MainModel and checks what reaches the screen, the back log, the
 * flags and the save slots. The helpers collect texture paths across every scene in the chain, tap
 * the message window until a line appears, or play a whole route, answering each choice from the
 * choices array. run writes a script to a temporary file and starts it through the game's task
 * queue, so the scene is built on the loop's turn rather than on the test thread.
 */
package syronor.dmlc.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import syronor.dmlc.AppTestRunner;
import syronor.dmlc.Game;
import syronor.dmlc.ModelBase;
import syronor.dmlc.SoundResource;
import syronor.dmlc.Sprite;
import syronor.dmlc.object.FlagManager;
import syronor.dmlc.object.FlagManager.FlagType;
import syronor.dmlc.object.SaveData;

@RunWith(AppTestRunner.class)
public class StoryTest {
	@Before
	public void dataFolder() throws Exception {
		Game.downloadedBgm(1);
		// This runs before every test so that no flag set by an earlier test leaks in.
		FlagManager.clear();
	}

	/** Loads a script as the debug path does (MainModel.jump with a file) and runs to its first stop. */
	static MainModel run(final Game g, String script) throws Exception {
		final File f = File.createTempFile("test", ".txt");
		FileOutputStream out = new FileOutputStream(f);
		out.write(("#L(top)\n" + script).getBytes("SJIS"));
		out.close();
		// A one-element array lets the anonymous task hand the model back.
		final MainModel[] m = new MainModel[1];
		g.view.addTask(g.view.new SimpleTask(0) {
			@Override
			public void run(Object self) {
				m[0] = new MainModel(g.activity.getApplicationContext(), g.view);
				m[0].jump(Uri.fromFile(f), "");
				g.view.changeScene(m[0], true);
			}
		});
		// 45 frames let the task run and the script reach its first stop.
		g.frames(45);
		return m[0];
	}

	static Set<String> paths(Game g) {
		Set<String> set = new HashSet<String>();
		for (ModelBase m : g.chain())
			for (Sprite s : m.getChildren())
				if (s.getTexture() != null && s.getTexture().path != null)
					set.add(s.getTexture().path);
		return set;
	}

	static String lastLog(MainModel m) {
		// An empty log reads as an empty string, so contains checks fail instead of throwing.
		return m.backLogList.isEmpty() ? "" : m.backLogList.getLast();
	}

	/** Taps the message window until the log's last entry contains the text. */
	static void advanceTo(Game g, MainModel m, String text) {
		// It makes at most 20 taps of five frames each, then the assert reports the last line
		// reached.
		for (int i = 0; i < 20 && !lastLog(m).contains(text); i++)
			g.tap(480, 300).frames(5);
		assertTrue(lastLog(m), lastLog(m).contains(text));
	}

	final Set<String> seen = new HashSet<String>();
	/**
	 * 0 taps the upper choice at y 150 and any other value the lower one at 300; chosen counts the
	 * answers used so far.
	 */
	int[] choices;
	int chosen;
	/**
	 * Set once play meets an EndingModel scene.
	 */
	boolean credits;

	/** Taps through the story, answering the choices in order, until the log shows text (null: the title). */
	void play(Game g, MainModel m, String text) {
		for (int i = 0; i < 300; i++) {
			// Paths are gathered at every step, because textures shown only briefly are gone by
			// the end.
			seen.addAll(paths(g));
			if (text == null ? g.scene() instanceof TitleModel : lastLog(m).contains(text))
				return;
			// The ending scene gets no taps; 20 frames let it run.
			if (g.scene() instanceof EndingModel) {
				credits = true;
				g.frames(20);
			} else if (!m.dialogList.isEmpty())
				g.tap(480, choices[chosen++] == 0 ? 150 : 300).frames(10);
			else
				g.tap(480, 300).frames(10);
		}
		throw new AssertionError("no " + text + ", scene " + g.scene() + ", log " + lastLog(m));
	}

	@Test
	public void aNewGamePlaysBothChaptersToTheCreditsTheShareTheReviewAndTheTitle() {
		Game g = new Game();
		MainModel m = TitleScreensTest.newGame(g);
		choices = new int[] { 0, 0 };
		play(g, m, "来て");
		assertEquals("ルミコ\n来てくれたんだね。約束(やくそく)、覚えてた？\n", lastLog(m));
		play(g, m, "見つけた");
		g.frames(45);
		// Each of these must have been drawn at some point on the route, either during play or
		// after the last 45 frames.
		for (String tex : new String[] { "background/back_01", "background/back_67", "background/back_03", "01rumiko/body_01",
				"01rumiko/1_brow", "01rumiko/3_mouth", "01rumiko/koutyou", "emotion/01", "emotion/02", "01rumiko/A1_tears",
				"baphomet_01", "02otoba/body_01", "03shinoka/body_01", "04miya/body_01", "x10", "x09_02" })
			assertTrue(tex + " in " + seen, seen.contains(tex) || paths(g).contains(tex));
		// These are the values the script's image commands left on the character slots.
		assertEquals(0.8f, m.bustSprite[0].alpha, 1e-6);
		assertEquals(0.5, m.bustSprite[0].scaleValueX, 1e-6);
		assertEquals(600.0, m.bustSprite[1].x, 1e-6);
		assertEquals(40.0, m.bustSprite[1].y, 1e-6);
		assertEquals(90f, m.bustSprite[1].rotate, 1e-6);
		assertEquals(30, m.bustSprite[1].priority);
		assertEquals(1.5, m.bustSprite[3].scaleValueX, 1e-6);
		Set<Double> xs = new HashSet<Double>();
		// Eight single frames sample slot 0's x; once the scene is no longer m, a 0 is recorded
		// instead.
		for (int i = 0; i < 8; i++)
			xs.add(g.frames(1).scene() == m ? m.bustSprite[0].x : 0);
		assertTrue("#ImgAnim sways slot 0: " + xs, xs.size() > 1);
		assertTrue(SoundResource.isPlaying());

		// null plays on until the title.
		play(g, m, null);
		assertTrue(credits);
		assertTrue(m.backLogList.getFirst().startsWith("春の朝"));
		assertTrue(m.backLogList.toString(), m.backLogList.contains("ルミコ\n本当？　じゃあ、放課後に屋上でね。\n")
				&& m.backLogList.contains("その手は温かかった。\n") && !m.backLogList.contains("手は届かなかった。\n"));
		// Route 0, 0 sets global flags 26 and 27 but not 22, and local flag 1 is clear at the end.
		assertTrue(FlagManager.get(FlagType.GLOBAL, 26) && FlagManager.get(FlagType.GLOBAL, 27));
		assertFalse(FlagManager.get(FlagType.GLOBAL, 22) || FlagManager.get(FlagType.LOCAL, 1));
		List<String> titles = new ArrayList<String>();
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
			titles.add(String.valueOf(org.robolectric.Shadows.shadowOf((android.app.AlertDialog) d).getTitle()));
		assertTrue(titles.toString(), titles.containsAll(Arrays.asList("今回の攻略宣言をツイート", "レビューを書く")));
		// Slot 0 is the autosave, and it still holds the first chapter and the local flag set by
		// the choice.
		SaveData.loadSlot(0);
		assertEquals("scenario01", SaveData.scriptName);
		assertEquals(Integer.valueOf(1), SaveData.tips.get(1));
		assertTrue("the autosave keeps the choice's flag", FlagManager.get(FlagType.LOCAL, 1));
		g.finish();
	}

	@Test
	public void runningAwayEndsInTheFirstBadEndWithItsAlbumFlag() {
		Game g = new Game();
		MainModel m = TitleScreensTest.newGame(g);
		// Answering 1 twice takes the running-away route.
		choices = new int[] { 1, 1 };
		play(g, m, "足がもつれ");
		g.frames(40);
		assertEquals("#FadeTo fades the background", 0f, m.imgBack.alpha, 1e-6);
		play(g, m, null);
		assertEquals("バッドエンド1\n", lastLog(m));
		assertTrue(m.backLogList.contains("ルミコ\n来ないかと思った。\n"));
		assertFalse(m.backLogList.contains("その手は温かかった。\n"));
		assertTrue(FlagManager.get(FlagType.GLOBAL, 1));
		assertFalse(FlagManager.get(FlagType.GLOBAL, 27) || FlagManager.get(FlagType.GLOBAL, 22));
		g.finish();
	}

	@Test
	public void loadReplaysTheSavedBackgroundCharactersMusicAndWindow() throws Exception {
		final Game g = new Game();
		MainModel m = TitleScreensTest.newGame(g);
		advanceTo(g, m, "おはよう");
		// m.save() comes before saveSlot(3), so slot 3 is written after the scene has saved.
		m.save();
		SaveData.saveSlot(3);
		advanceTo(g, m, "ねえ");
		// Taps past the line, then picks the upper choice.
		g.tap(480, 300).frames(20).tap(480, 150);
		advanceTo(g, m, "チャイム");
		g.frames(5);
		// The character is gone at the chime, so finding it after the load proves that the load
		// restores it.
		assertFalse(paths(g).contains("01rumiko/body_01"));

		final MainModel[] loaded = new MainModel[1];
		// The load runs as a task so the new MainModel is built and entered on the loop.
		g.view.addTask(g.view.new SimpleTask(0) {
			@Override
			public void run(Object self) {
				loaded[0] = new MainModel(g.activity.getApplicationContext(), g.view);
				SaveData.loadSlot(3);
				loaded[0].load();
				g.view.changeScene(loaded[0]);
			}
		});
		g.frames(40);
		assertTrue(g.scene() == loaded[0]);
		Set<String> p = paths(g);
		assertTrue(p.toString(), p.contains("background/back_01") && p.contains("01rumiko/body_01") && p.contains("x09"));
		assertTrue(SoundResource.isPlaying());
		assertEquals("ルミコ\nおはよう。今日は早いんだね。\n", lastLog(loaded[0]));
		g.finish();
	}

	@Test
	public void skipRunsOverReadLinesToTheFirstUnreadOneAndTheLogKeepsFifty() throws Exception {
		Game g = new Game();
		g.toTitle();
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= 55; i++)
			sb.append("#MesSta()\n").append(i).append("\n#MesEnd()\n");
		sb.append("#MesSta()\n未読\n#MesEnd()\n#MesSta()\n最後\n#MesEnd()\n");
		MainModel m = run(g, sb.toString());
		for (int i = 0; i < 55; i++)
			FlagManager.read(m.script.getPath(), 1 + 3 * i);
		advanceTo(g, m, "2");
		// Skip runs over the read lines and stops at the unread one.
		g.tap(m.buttonSkip).frames(120);
		assertEquals("未読\n", lastLog(m));
		// 56 lines were logged (55 numbers plus the unread one). The log keeps the last 50, so 1
		// to 6 drop out and 7 comes first.
		assertEquals(50, m.backLogList.size());
		assertEquals(50, m.backLogColor.size());
		assertEquals("7\n", m.backLogList.getFirst());
		// Once skipping stops, the skip button's texture is x05_not.
		assertEquals("x05_not", m.buttonSkip.getTexture().path);
		g.finish();
	}

	@Test
	public void aDebugScriptUriIsIgnoredByThisReleaseBuild() throws Exception {
		File f = File.createTempFile("debug", ".txt");
		new FileOutputStream(f).close();
		// A view intent that carries a file, the way a debug script is handed in.
		Game g = new Game(new android.content.Intent(android.content.Intent.ACTION_VIEW, Uri.fromFile(f)));
		g.frames(20);
		assertTrue(g.scene() instanceof SplashModel);
		assertFalse("デバッグ用スクリプトを読み込みます".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		g.finish();
	}

	@Test
	public void bgmWithoutArgumentsReplaysTheLastTrackAndKeepsItsNumber() throws Exception {
		Game g = new Game();
		g.toTitle();
		// #Bgm() with no number replays the last track, so bgmNumber stays 1; #BgmStop then ends
		// it.
		run(g, "#Bgm(1)\n#Bgm()\n#BgmIn()\n#BgmStop()\n#MesSta()\n次\n#MesEnd()\n");
		assertEquals("1", SaveData.bgmNumber);
		assertFalse("the tasks after #BgmIn() run", SoundResource.isPlaying());
		g.finish();
	}

	@Test
	public void aRemovedMessageTakesItsRubyWithIt() throws Exception {
		Game g = new Game();
		g.toTitle();
		MainModel m = run(g, "#MesSta()\n%rbs約束(やくそく)%rbe\n#MesEnd()\n");
		g.frames(60);
		assertTrue(g.texts().contains("や"));
		// Removing the message must also remove the text of its ruby reading.
		m.message.remove();
		assertFalse(g.texts().contains("や"));
		g.finish();
	}
}
