package syronor.dmlc.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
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
		FlagManager.clear();
	}

	/** Loads a script as the debug path does (MainModel.jump with a file) and runs to its first stop. */
	static MainModel run(final Game g, String script) throws Exception {
		final File f = File.createTempFile("test", ".txt");
		FileOutputStream out = new FileOutputStream(f);
		out.write(("#L(top)\n" + script).getBytes("SJIS"));
		out.close();
		final MainModel[] m = new MainModel[1];
		g.view.addTask(g.view.new SimpleTask(0) {
			@Override
			public void run(Object self) {
				m[0] = new MainModel(g.activity.getApplicationContext(), g.view);
				m[0].jump(Uri.fromFile(f), "");
				g.view.changeScene(m[0], true);
			}
		});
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
		return m.backLogList.isEmpty() ? "" : m.backLogList.getLast();
	}

	/** Taps the message window until the log's last entry contains the text. */
	static void advanceTo(Game g, MainModel m, String text) {
		for (int i = 0; i < 20 && !lastLog(m).contains(text); i++)
			g.tap(480, 300).frames(5);
		assertTrue(lastLog(m), lastLog(m).contains(text));
	}

	@Test
	public void newGameShowsTheScenarioAndEndsAtTheTitle() {
		Game g = new Game();
		TitleModel title = (TitleModel) g.toTitle();
		g.tap(title.beginButton).tap(title.beginButton);
		MainModel m = g.until(MainModel.class, 60);
		for (int i = 0; i < 60 && g.scene() == m; i++) {
			if (!m.dialogList.isEmpty())
				g.tap(480, 150);
			else
				g.tap(480, 300);
			g.frames(10);
		}
		assertTrue(m.backLogList.getFirst().startsWith("春の朝"));
		assertTrue(m.backLogList.get(3).contains("本当？"));
		g.until(TitleModel.class, 100);
		assertTrue(SaveData.isActive(0));
		SaveData.loadSlot(0);
		assertEquals("scenario01", SaveData.scriptName);
		assertTrue("the autosave keeps the choice's flag", FlagManager.get(FlagType.LOCAL, 1));
		g.finish();
	}

	@Test
	public void aScriptRunsThroughEveryCommand() throws Exception {
		Game g = new Game();
		g.toTitle();
		MainModel m = run(g, "#BgColor(10,20,30)\n#ImgBack(3)\n#Bgm(1)\n#MesColor(1)\n#MesType(0)\n#MesWin(1)\n"
				+ "#ImgBust(0,1,100,0)\n#ImgFaceAdv(0,1,2,3,1,4)\n#ImgEmo(0,2)\n#ImgItem(0,1,0)\n#ImgEffect(0,1)\n"
				+ "#ImgAlpha(0,80)\n#ImgScale(0,50)\n#ImgAnim(0,0,0,30,10)\n#ImgBustXY(1,2,500,20,0)\n"
				+ "#MoveTo(1,10,600,40)\n#RotateTo(1,10,0,90)\n#LayerTo(1,30)\n#FadeTo(10,10,1,0)\n#Kokuhaku(2)\n"
				+ "#Tips(5,1)\n#FlagCON(3)\n#FlagCON(41)\n#FlagION(4)\n#Se(2)\n#QuakeStart(2)\n#MesName(テスト,2)\n#MesSta()\n"
				+ "%co1赤い%coe文字%wt1と%sp5%qu1揺れ%qu0と%rbs漢字(かんじ)%rbeと%hos恐%hoe\n#MesEnd()\n"
				+ "#QuakeStop()\n#Quake()\n#Flash(0)\n#MesSta()\n#Select(3,一,二,三)\n"
				+ "#If(==,1)\n#If(==,0)\n#FlagSON(90)\n#Else()\n#FlagSON(91)\n#EndIf()\n#Else()\n#FlagSON(92)\n#EndIf()\n"
				+ "#CmpC(3)\n#JumpC(1,after)\n#FlagSON(93)\n#L(after)\n#Random(1)\n#If(==,0)\n#FlagSON(94)\n#EndIf()\n"
				+ "#CmpI(4)\n#If(>=,1)\n#FlagSON(95)\n#EndIf()\n#CmpS(91)\n#If(==,1)\n#FlagSON(97)\n#EndIf()\n"
				+ "#Jump(skip)\n#FlagSON(96)\n#L(skip)\n"
				+ "#WipeOut(1)\n#WipeIn(1)\n#Wait(5)\n#Save()\n#MesSta()\n二つ目\n#MesEnd()\n#ImgBustOff(1)\n#BgmOut(5)\n"
				+ "#Staff()\n#MesSta()\n三つ目\n#MesEnd()\n#End()\n");
		g.frames(45);
		assertTrue(lastLog(m), lastLog(m).startsWith("テスト\n赤い文字と揺れと漢字(かんじ)と×"));
		Set<String> p = paths(g);
		for (String tex : new String[] { "background/back_03", "01rumiko/body_01", "01rumiko/1_brow", "01rumiko/3_mouth",
				"01rumiko/koutyou", "emotion/02", "01rumiko/A1_tears", "baphomet_01", "baphomet_02", "baphomet_03",
				"02otoba/body_01", "x10", "x09_02" })
			assertTrue(tex + " in " + p, p.contains(tex));
		assertTrue(p.contains("01rumiko/2_eyes") || p.contains("01rumiko/4_eyes"));
		assertEquals(0.8f, m.bustSprite[0].alpha, 1e-6);
		assertEquals(0.5, m.bustSprite[0].scaleValueX, 1e-6);
		assertEquals(600.0, m.bustSprite[1].x, 1e-6);
		assertEquals(40.0, m.bustSprite[1].y, 1e-6);
		assertEquals(90f, m.bustSprite[1].rotate, 1e-6);
		assertEquals(30, m.bustSprite[1].priority);
		assertEquals(0f, m.imgBack.alpha, 1e-6);
		Set<Double> xs = new HashSet<Double>();
		for (int i = 0; i < 8; i++)
			xs.add(g.frames(1).scene() == m ? m.bustSprite[0].x : 0);
		assertTrue("#ImgAnim sways slot 0: " + xs, xs.size() > 1);
		assertEquals(Integer.valueOf(1), SaveData.tips.get(5));
		assertTrue(SoundResource.isPlaying());

		g.tap(480, 300).frames(20);
		assertEquals(3, m.dialogList.size() / 3);
		g.tap(480, 290).frames(40);
		assertTrue(FlagManager.get(FlagType.LOCAL, 91));
		assertFalse(FlagManager.get(FlagType.LOCAL, 90) || FlagManager.get(FlagType.LOCAL, 92));
		assertFalse(FlagManager.get(FlagType.LOCAL, 93) || FlagManager.get(FlagType.LOCAL, 96));
		assertTrue(FlagManager.get(FlagType.LOCAL, 94) && FlagManager.get(FlagType.LOCAL, 95)
				&& FlagManager.get(FlagType.LOCAL, 97));
		advanceTo(g, m, "二つ目");
		assertTrue(SaveData.isActive(0));

		g.tap(480, 300).frames(20);
		EndingModel end = g.until(EndingModel.class, 60);
		assertNotNull(end);
		g.settle().tap(480, 300);
		g.until(MainModel.class, 400);
		advanceTo(g, m, "三つ目");
		for (int i = 0; i < 5 && g.scene() == m; i++)
			g.tap(480, 300).frames(20);
		g.until(TitleModel.class, 60);
		g.finish();
	}

	@Test
	public void loadReplaysTheSavedBackgroundCharactersMusicAndWindow() throws Exception {
		final Game g = new Game();
		TitleModel title = (TitleModel) g.toTitle();
		g.tap(title.beginButton).tap(title.beginButton);
		MainModel m = g.until(MainModel.class, 60);
		advanceTo(g, m, "おはよう");
		m.save();
		SaveData.saveSlot(3);
		advanceTo(g, m, "ねえ");
		g.tap(480, 300).frames(20).tap(480, 150);
		advanceTo(g, m, "チャイム");
		g.frames(5);
		assertFalse(paths(g).contains("01rumiko/body_01"));

		final MainModel[] loaded = new MainModel[1];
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
		g.tap(m.buttonSkip).frames(120);
		assertEquals("未読\n", lastLog(m));
		assertEquals(50, m.backLogList.size());
		assertEquals(50, m.backLogColor.size());
		assertEquals("7\n", m.backLogList.getFirst());
		assertEquals("x05_not", m.buttonSkip.getTexture().path);
		g.finish();
	}

	@Test
	public void aDebugScriptUriIsIgnoredByThisReleaseBuild() throws Exception {
		File f = File.createTempFile("debug", ".txt");
		new FileOutputStream(f).close();
		Game g = new Game(new android.content.Intent(android.content.Intent.ACTION_VIEW, Uri.fromFile(f)));
		g.frames(20);
		assertTrue(g.scene() instanceof SplashModel);
		assertFalse("デバッグ用スクリプトを読み込みます".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		g.finish();
	}
}
