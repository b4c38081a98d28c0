/*
 * Holds a visual novel's game state in static fields and saves it to one private SharedPreferences
 * file named by SAVE_NAME. Data shared by all playthroughs (read lines per chapter, global flags,
 * settings, episode unlock flags, download response) goes through saveCommon and loadCommon.
 * Per-slot scene state (script position, local flags, tips, music, message window, per-layer
 * images) goes through saveSlot and loadSlot under keys prefixed "SLOT_<n>_". init must run first,
 * because every method that touches preferences uses the static context. Collections are written
 * as a count key plus indexed keys, and loading reads back only that many entries.
 */
package syronor.dmlc.object;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.HashMap;

import syronor.dmlc.NovelGameActivity;

public class SaveData {
	/**
	 * Set only by init. getInstance checks it explicitly, while the preference methods dereference
	 * it directly and so throw NullPointerException if init was never called.
	 */
	private static NovelGameActivity context;

	private static volatile SaveData instance;

	//スクリプトの行番号
	public static volatile int index;
	//スクリプトファイル名
	public static volatile String scriptName;

	//設定項目
	public volatile static int messageSpeed;
	private static final String MESSAGE_SPEED = "MESSAGE_SPEED";
	public volatile static int autoSpeed;
	private static final String AUTO_SPEED = "AUTO_SPEED";

	public volatile static int bgmVolume;
	private static final String BGM_VOLUME = "BGM_VOLUME";

	public volatile static int seVolume;
	private static final String SE_VOLUME = "SE_VOLUME";

	public volatile static int opacity;//メッセージウィンドウの透過率指定
	private static final String OPACITY = "OPACITY";

	public volatile static boolean opening;//タイトル画面にて、オープニングをループさせるかどうか
	private static final String OPENING = "OPENING";

	public volatile static boolean vibration;
	private static final String VIBRATION = "VIBRATION";

	public volatile static boolean buttonHide;
	private static final String BUTTON_HIDE = "BUTTON_HIDE";

	public volatile static boolean buttonArrange;
	private static final String BUTTON_ARRANGE = "BUTTON_ARRANGE";

	public volatile static boolean lowTexture;//テクスチャの解像度を下げるフラッグ
	private static final String LOW_TEXTURE = "LOW_TEXTURE";

	//セーブデータの保存名
	private static final String SAVE_NAME = "DMLC";

	//エピソード開放フラッグ
	private static final String ACTIVATE = "ACTIVATE";
	public static boolean activate = false;

	private static final String EPISODE_01 = "EPISODE_01";
	public static boolean episode01 = false;

	private static final String EPISODE_02 = "EPISODE_02";
	public static boolean episode02 = false;

	private static final String EPISODE_03 = "EPISODE_03";
	public static boolean episode03 = false;

	private static final String EPISODE_04 = "EPISODE_04";
	public static boolean episode04 = false;

	private static final String EPISODE_05 = "EPISODE_05";
	public static boolean episode05 = false;

  private static final String EPISODE_APPENDIX = "EPISODE_APPENDIX";
  public static boolean episodeAppendix = false;

	private static final String FIRST_CHECK = "FIRST_CHECK";
	public static boolean firstCheck = false;

	//スロットに保存する状態
	public volatile static String imgBack;

	/**
	 * Each array has ten entries, one per image layer, and clearSlot, defSlot and the slot
	 * save/load loops all index 0 to 9. So changing the length means changing every hard-coded 10
	 * as well.
	 */
	public static final String[] imgBust = new String[10];
	public static final String[] imgFace = new String[10];
	public static final String[] imgAlpha = new String[10];
	public static final String[] imgScale = new String[10];
	public static final String[] imgAnim = new String[10];
	public static final String[] imgEmo = new String[10];
	public static final String[] imgItem = new String[10];

	public volatile static String bgm;
	public volatile static String bgmNumber;

	public volatile static String bgColor;
	public volatile static String mesColor;
	public volatile static String mesType;
	public volatile static String mesWin;
	public volatile static String mesName;

	public volatile static String kokuhaku;
	public volatile static String quakeFlag;

	public volatile static String flagMesAuto;
	public volatile static int slot;

	//ダウンロードレスポンス
	public static String dlResponse;
	private static final String DL_RES = "DL_RES";

	//TIPS
	public final static HashMap<Integer, Integer> tips = new HashMap<Integer, Integer>();

	/**
	 * Because the arrays are static, constructing an instance resets the live image state for the
	 * whole class to empty strings, not just for this object.
	 */
	public SaveData() {
		for (int i = 0; i < 10; i++) {
			imgBust[i] = "";
			imgFace[i] = "";
			imgAlpha[i] = "";
			imgScale[i] = "";
			imgAnim[i] = "";
			imgEmo[i] = "";
			imgItem[i] = "";
		}

	}

	//初期化処理
	public static void init(NovelGameActivity context) {
		SaveData.context = context;
	}

	/**
	 * Builds the instance on the first call, which also empties the image arrays through the
	 * constructor, and returns that same object on every later call.
	 */
	public static SaveData getInstance() {
		if (context == null) throw new NullPointerException("はじめにinitメソッドを呼んでください");
		SaveData result;
		if (instance != null) {
			result = instance;
		}
		else {
			instance = new SaveData();
			result = instance;
		}

		return result;
	}

	/**
	 * episodeAppendix is not part of this check, so it returns true even while the appendix is
	 * still locked.
	 */
	public static boolean isAllExtraActivated() {
		return activate && episode01 && episode02 && episode03 && episode04 && episode05;
	}

	/**
	 * Reads the common data back in the layout saveCommon writes. For example, CHAPTER_NUM=1 and
	 * CHAPTER_NAME_0="chapter_01" with CHAPTER_NAME_chapter_01_ALREADY_COUNT=2 leads to reading
	 * _ALREADY_0 and _ALREADY_1 and marking both of those lines as read in FlagManager.
	 */
	public static void loadCommon() {
		NovelGameActivity.getActivity().showProgress("ロード中です、電源を切らないでください");
		SharedPreferences preferences = context.getSharedPreferences(SAVE_NAME, Context.MODE_PRIVATE);

		//既読フラグをロード
		int readChapterNum = preferences.getInt("CHAPTER_NUM", 0);
		// When the count key is absent, as on a fresh install, it defaults to 0 and the loop body
		// never runs.
		for (int i = 0; i < readChapterNum; i++) {
			String chapterName = preferences.getString("CHAPTER_NAME_" + i, "");
			int readAlreadyNum = preferences.getInt("CHAPTER_NAME_" + chapterName + "_ALREADY_COUNT", 0);
			for (int j = 0; j < readAlreadyNum; j++) {
				int lineNum = preferences.getInt("CHAPTER_NAME_" + chapterName + "_ALREADY_" + j, 0);
				FlagManager.read(chapterName, lineNum);
			}
		}

		//gフラッグを読み込む
		int globalFlagNum = preferences.getInt("GLOBAL_NUM", 0);
		for (int i = 0; i < globalFlagNum; i++) {
			int key = preferences.getInt("GLOBAL_KEY_" + i, 0);
			boolean value = preferences.getBoolean("GLOBAL_VALUE_" + i, false);
			FlagManager.set(FlagManager.FlagType.GLOBAL, key, value);
		}

		//設定項目をロード
		messageSpeed = preferences.getInt(MESSAGE_SPEED, 2);
		autoSpeed = preferences.getInt(AUTO_SPEED, 2);
		bgmVolume = preferences.getInt(BGM_VOLUME, 4);
		seVolume = preferences.getInt(SE_VOLUME, 4);
		opacity = preferences.getInt(OPACITY, 4);
		opening = preferences.getBoolean(OPENING, true);
		vibration = preferences.getBoolean(VIBRATION, true);
		buttonHide = preferences.getBoolean(BUTTON_HIDE, false);
		buttonArrange = preferences.getBoolean(BUTTON_ARRANGE, false);
		//使えるメモリが35MB未満なら低解像度を既定にする
		lowTexture = preferences.getBoolean(LOW_TEXTURE, Runtime.getRuntime().maxMemory() < 35 * 1024 * 1024);

		//エピソードフラグをロード
		activate = preferences.getBoolean(ACTIVATE, false);
		episode01 = preferences.getBoolean(EPISODE_01, false);
		episode02 = preferences.getBoolean(EPISODE_02, false);
		episode03 = preferences.getBoolean(EPISODE_03, false);
		episode04 = preferences.getBoolean(EPISODE_04, false);
		episode05 = preferences.getBoolean(EPISODE_05, false);
    episodeAppendix = preferences.getBoolean(EPISODE_APPENDIX, false);
		firstCheck = preferences.getBoolean(FIRST_CHECK, false);
		dlResponse = preferences.getString(DL_RES, "");

		Log.d("SaveData", "ロードしました");
		NovelGameActivity.getActivity().removeProgress();
	}

	/**
	 * Rebuilds every common key from the current static fields and FlagManager maps. The progress
	 * dialog is shown before the write and removed after commit returns.
	 */
	public static void saveCommon() {
		NovelGameActivity.getActivity().showProgress("セーブ中です、電源を切らないでください");
		SharedPreferences preferences = context.getSharedPreferences(SAVE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		//既読フラグを保存
		int readChapterNum = 0;
		// The order of chapter indices follows HashMap iteration, which is acceptable because
		// loadCommon looks entries up by index and count, not by order. Indexed keys beyond a new,
		// smaller count are left in the file but are never read, since loading stops at the count.
		for (String key : FlagManager.getInstance().readChapter.keySet()) {
			editor.putString("CHAPTER_NAME_" + readChapterNum, key);
			int readAlreadyNum = 0;
			HashMap<Integer, Boolean> map = FlagManager.getInstance().readChapter.get(key);
			for (Integer readKey : map.keySet()) {
				// Only lines mapped to true are written, so a chapter with entries {10:true,
				// 11:false} gets ALREADY_COUNT=1 and a single key _ALREADY_0=10.
				if (map.get(readKey)) {
					editor.putInt("CHAPTER_NAME_" + key + "_ALREADY_" + readAlreadyNum, readKey);
					readAlreadyNum++;
				}
			}
			editor.putInt("CHAPTER_NAME_" + key + "_ALREADY_COUNT", readAlreadyNum);
			readChapterNum++;
		}
		editor.putInt("CHAPTER_NUM", readChapterNum);

		//gフラッグを保存
		int globalFlagNum = 0;
		for (Integer key : FlagManager.getInstance().globalFlag.keySet()) {
			editor.putInt("GLOBAL_KEY_" + globalFlagNum, key);
			// The stored value comes from FlagManager.get, not from reading the map entry
			// directly. loadCommon feeds it back through FlagManager.set with the same key.
			editor.putBoolean("GLOBAL_VALUE_" + globalFlagNum, FlagManager.get(FlagManager.FlagType.GLOBAL, key));
			globalFlagNum++;
		}
		editor.putInt("GLOBAL_NUM", globalFlagNum);

		//設定項目をセーブ
		editor.putInt(MESSAGE_SPEED, messageSpeed);
		editor.putInt(AUTO_SPEED, autoSpeed);
		editor.putInt(BGM_VOLUME, bgmVolume);
		editor.putInt(SE_VOLUME, seVolume);
		editor.putInt(OPACITY, opacity);
		editor.putBoolean(OPENING, opening);
		editor.putBoolean(VIBRATION, vibration);
		editor.putBoolean(BUTTON_HIDE, buttonHide);
		editor.putBoolean(BUTTON_ARRANGE, buttonArrange);
		editor.putBoolean(LOW_TEXTURE, lowTexture);

		//エピソードフラグをセーブ
		editor.putBoolean(ACTIVATE, activate);
		editor.putBoolean(EPISODE_01, episode01);
		editor.putBoolean(EPISODE_02, episode02);
		editor.putBoolean(EPISODE_03, episode03);
		editor.putBoolean(EPISODE_04, episode04);
		editor.putBoolean(EPISODE_05, episode05);
    editor.putBoolean(EPISODE_APPENDIX, episodeAppendix);
    editor.putBoolean(FIRST_CHECK, firstCheck);
    editor.putString(DL_RES, dlResponse);
		// The app's version code is written on every save. Nothing in this class reads it back.
		editor.putInt("VERSION", getVersionNumber(context));
    // commit writes synchronously, so the data is on disk before the progress dialog is removed.
    editor.commit();
		Log.d("SaveData", "セーブしました");
		NovelGameActivity.getActivity().removeProgress();
	}

	/**
	 * Resets the scene state to empty strings, clears the local flags and tips, and empties all
	 * ten image layers. index and scriptName are left as they were.
	 */
	public static void defSlot() {
		FlagManager.clearLocal();
		for (int i = 0; i < 10; i++) {
			clearSlot(i);
		}
		//スクリプトファイル名は消さない

		bgm = "";
		bgmNumber = "";
		bgColor = "";
		mesColor = "";
		mesType = "";
		mesWin = "";
		mesName = "";

		imgBack = "";

		flagMesAuto = "";
		kokuhaku = "";
		quakeFlag = "";

		tips.clear();
	}

	public static void clearSlot(int i) {
		imgBust[i] = "";
		imgFace[i] = "";
		imgAlpha[i] = "";
		imgScale[i] = "";
		imgAnim[i] = "";
		imgEmo[i] = "";
		imgItem[i] = "";
	}

	public static void loadSlot(int slot) {
		// Clearing first means local flags and tips from the current session do not merge with the
		// loaded slot's entries, which are only added through set and put.
		defSlot();
		for (int i = 0; i < 10; i++) {
			imgBust[i] = "";
			imgFace[i] = "";
			imgAlpha[i] = "";
			imgScale[i] = "";
			imgAnim[i] = "";
			imgEmo[i] = "";
			imgItem[i] = "";
		}

		SaveData.slot = slot;
		final String key = "SLOT_" + slot + "_";
		SharedPreferences preferences = context.getSharedPreferences(SAVE_NAME, Context.MODE_PRIVATE);

		index = preferences.getInt(key + "INDEX", 0);
		Log.d("ロードします", index + "行目");

		scriptName = preferences.getString(key + "SCRIPTNAME", "chapter_01");

		// Local flags are stored by name. For example, localFlag {5:true} was saved as
		// LOCAL_SIZE=1, LOCAL_NAME0="5" and LOCAL_5=true, so the value is found by the flag
		// number, not by its position. Empty names are skipped, and a name that is not numeric
		// makes Integer.parseInt throw NumberFormatException.
		int localNum = preferences.getInt(key + "LOCAL_SIZE", 0);
		for (int i = 0; i < localNum; i++) {
			//ローカルフラッグを読み込む
			String flagNum = preferences.getString(key + "LOCAL_NAME" + i, "");
			if (!flagNum.equals("")) {
				boolean value = preferences.getBoolean(key + "LOCAL_" + flagNum, false);
				FlagManager.set(FlagManager.FlagType.LOCAL, Integer.parseInt(flagNum), value);
			}
		}

		// Tips follow the same name-then-value scheme, with a missing value defaulting to 0.
		int tipsNum = preferences.getInt(key + "TIPS_SIZE", 0);
		for (int i = 0; i < tipsNum; i++) {
			String keyName = preferences.getString(key + "TIPS_KEY_" + i, "");
			if (!keyName.equals("")) {
				Integer value = preferences.getInt(key + "TIPS_VALUE_" + keyName, 0);
				tips.put(Integer.parseInt(keyName), value);
			}
		}

		// The fallback values are the fields defSlot just set to "", so a missing key leaves an
		// empty string.
		bgm = preferences.getString(key + "BGM", bgm);
		bgmNumber = preferences.getString(key + "BGM_NUMBER", bgmNumber);
		bgColor = preferences.getString(key + "BG_COLOR", bgColor);
		mesColor = preferences.getString(key + "MES_COLOR", mesColor);
		mesType = preferences.getString(key + "MES_TYPE", mesType);
		mesWin = preferences.getString(key + "MES_WIN", mesWin);
		mesName = preferences.getString(key + "MES_NAME", mesName);

		imgBack = preferences.getString(key + "IMG_BACK", imgBack);

		flagMesAuto = preferences.getString(key + "FLAG_MES_AUTO", flagMesAuto);
		kokuhaku = preferences.getString(key + "KOKUHAKU", kokuhaku);
		quakeFlag = preferences.getString(key + "QUAKE_FLAG", quakeFlag);

		for (int i = 0; i < 10; i++) {
			imgBust[i] = preferences.getString(key + "IMG_BUST_" + i, "");
		}
		for (int i = 0; i < 10; i++) {
			imgFace[i] = preferences.getString(key + "IMG_FACE_" + i, "");
		}
		for (int i = 0; i < 10; i++) {
			imgAlpha[i] = preferences.getString(key + "IMG_ALPHA_" + i, "");
		}
		for (int i = 0; i < 10; i++) {
			imgScale[i] = preferences.getString(key + "IMG_SCALE_" + i, "");
		}
		for (int i = 0; i < 10; i++) {
			imgAnim[i] = preferences.getString(key + "IMG_ANIM_" + i, "");
		}
		for (int i = 0; i < 10; i++) {
			imgEmo[i] = preferences.getString(key + "IMG_EMO_" + i, "");
		}
		for (int i = 0; i < 10; i++) {
			imgItem[i] = preferences.getString(key + "IMG_ITEM_" + i, "");
		}

		Log.d("Togabito SaveData", "ロードしました");
	}

	/**
	 * Overwrites this slot's keys but does not remove indexed local or tip keys left from an
	 * earlier, larger save. loadSlot ignores those because it stops at the stored size.
	 */
	public static void saveSlot(int slot) {
		SaveData.slot = slot;
		final String key = "SLOT_" + slot + "_";
		SharedPreferences preferences = context.getSharedPreferences(SAVE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putInt(key + "INDEX", index);
		Log.d("セーブします", index + "行目");

		editor.putString(key + "SCRIPTNAME", scriptName);

		//ローカルフラッグを保存
		editor.putInt(key + "LOCAL_SIZE", FlagManager.getInstance().localFlag.size());
		int count = 0;
		for (Integer i : FlagManager.getInstance().localFlag.keySet()) {
			editor.putString(key + "LOCAL_NAME" + count, Integer.toString(i));
			boolean b = FlagManager.getInstance().localFlag.get(i);
			editor.putBoolean(key + "LOCAL_" + i, b);
			Log.d("LocalFlagSave", "local " + i + "←" + b);
			count++;
		}

		//TIPS
		count = 0;
		editor.putInt(key + "TIPS_SIZE", tips.size());
		for (Integer i : tips.keySet()) {
			editor.putString(key + "TIPS_KEY_" + count, Integer.toString(i));
			Integer b = tips.get(i);
			editor.putInt(key + "TIPS_VALUE_" + i, b);
			count++;
		}

		editor.putString(key + "BGM", bgm);
		editor.putString(key + "BGM_NUMBER", bgmNumber);
		editor.putString(key + "BG_COLOR", bgColor);
		editor.putString(key + "MES_COLOR", mesColor);
		editor.putString(key + "MES_TYPE", mesType);
		editor.putString(key + "MES_WIN", mesWin);
		editor.putString(key + "MES_NAME", mesName);
		editor.putString(key + "IMG_BACK", imgBack);

		editor.putString(key + "FLAG_MES_AUTO", flagMesAuto);
		editor.putString(key + "KOKUHAKU", kokuhaku);
		editor.putString(key + "QUAKE_FLAG", quakeFlag);

		for (int i = 0; i < 10; i++) {
			editor.putString(key + "IMG_BUST_" + i, imgBust[i]);
			editor.putString(key + "IMG_FACE_" + i, imgFace[i]);
			editor.putString(key + "IMG_ALPHA_" + i, imgAlpha[i]);
			editor.putString(key + "IMG_SCALE_" + i, imgScale[i]);
			editor.putString(key + "IMG_ANIM_" + i, imgAnim[i]);
			editor.putString(key + "IMG_EMO_" + i, imgEmo[i]);
			editor.putString(key + "IMG_ITEM_" + i, imgItem[i]);
		}

		// IS_ACTIVE marks the slot as used for isActive. TIME stores the save moment in epoch
		// milliseconds for getSavedTime.
		editor.putBoolean(key + "IS_ACTIVE", true);
		editor.putLong(key + "TIME", System.currentTimeMillis());
		editor.commit();

		Log.d("Togabito SaveData", "セーブしました");
	}

	/**
	 * Returns false for a slot that saveSlot has never written.
	 */
	public static boolean isActive(int slot) {
		final String key = "SLOT_" + slot + "_";
		SharedPreferences preferences = context.getSharedPreferences(SAVE_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean(key + "IS_ACTIVE", false);
	}

	/**
	 * Returns 0 when the slot has never been saved.
	 */
	public static long getSavedTime(int slot) {
		final String key = "SLOT_" + slot + "_";
		SharedPreferences preferences = context.getSharedPreferences(SAVE_NAME, Context.MODE_PRIVATE);
		return preferences.getLong(key + "TIME", 0);
	}

	/**
	 * Unlike loadSlot, this returns "" rather than "chapter_01" for an unsaved slot.
	 */
	public static String getScriptName(int slot) {
		final String key = "SLOT_" + slot + "_";
		SharedPreferences preferences = context.getSharedPreferences(SAVE_NAME, Context.MODE_PRIVATE);
		return preferences.getString(key + "SCRIPTNAME", "");
	}

	/**
	 * Erases every key, including all slots, and commits. loadCommon then reads the now-empty
	 * file, which puts every setting and flag back to its default before FlagManager and billing
	 * are reset.
	 */
	public static void clear() {
		SharedPreferences preferences = context.getSharedPreferences(SAVE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();

		loadCommon();
		FlagManager.clear();

		//課金処理をリセット
		context.createBillingMain();
	}

	/**
	 * Gives callers the same preference file that this class reads and writes, so any keys they
	 * add sit alongside the slot and common keys.
	 */
	public static SharedPreferences getPreference() {
		return context.getSharedPreferences(SAVE_NAME, Context.MODE_PRIVATE);
	}

	//アプリのバージョンコードを取得する
	public static int getVersionNumber(Context context) {
		PackageManager pm = context.getPackageManager();
		int versionCode = 0;
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return versionCode;
	}


	/**
	 * Unlocks the appendix and persists it at once through saveCommon, which shows and removes the
	 * progress dialog.
	 */
	public static void activateAppendix() {
		episodeAppendix = true;
		saveCommon();
	}

  /**
   * Sets only the activate flag. The episode flags stay as they are, so isAllExtraActivated can
   * still be false afterwards.
   */
  public static void activateTrial() {
    activate = true;
    saveCommon();
  }

	/**
	 * Sets every unlock flag, including the appendix, then saves immediately so the unlock
	 * survives a restart.
	 */
	public static void activateAllExtra() {
		activate = true;
		episode01 = true;
		episode02 = true;
		episode03 = true;
		episode04 = true;
		episode05 = true;
		episodeAppendix = true;
		saveCommon();
	}
}
