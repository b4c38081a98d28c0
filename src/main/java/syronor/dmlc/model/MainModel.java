/*
 * Runs the main scene of a script-driven visual novel: it reads script lines, buffers dialogue,
 * executes "#Command(args)" lines, and drives the sprites, sound, flags and save state that those
 * commands name. Control enters through operate(), which advances index and runs operate(String).
 * That loop keeps consuming lines until a pausing command such as MesEnd, Select, Wait or End.
 * internalFrame() runs once per frame: it drains taskList, advances auto or skip play, ticks the
 * wait and button-hide counters, applies screen shake and steps BGM fades. Most commands also
 * store their own text in SaveData, so load() can rebuild the screen by replaying those strings
 * before resuming at the saved index.
 */
package syronor.dmlc.model;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import syronor.dmlc.BustSprite;
import syronor.dmlc.Button;
import syronor.dmlc.FollowingSprite;
import syronor.dmlc.IArrowKeyListener;
import syronor.dmlc.KeyAdapter;
import syronor.dmlc.ModelBase;
import syronor.dmlc.NovelGameActivity;
import syronor.dmlc.Resource;
import syronor.dmlc.SoundResource;
import syronor.dmlc.Sprite;
import syronor.dmlc.Texture;
import syronor.dmlc.Utility;
import syronor.dmlc.ViewController;
import syronor.dmlc.object.FlagManager;
import syronor.dmlc.object.Message;
import syronor.dmlc.object.ResourceDef;
import syronor.dmlc.object.SaveData;
import syronor.dmlc.tween.Easing;
import syronor.dmlc.tween.FadeTo;
import syronor.dmlc.tween.Motion;
import syronor.dmlc.tween.MoveTo;
import syronor.dmlc.tween.Quake;
import syronor.dmlc.tween.RotateTo;
import syronor.dmlc.tween.Tween;

/**
 * メインのモデルです。テキスト部分や画像を表示させます。
 */
public class MainModel extends ModelBase {

	/** メッセージウィンドウが全画面表示の時の位置 */
	private static final int MESBOX_FULL_Y    = 126;
	
	/** メッセージウィンドウの初期表示位置 */
	private static final int MESBOX_WINDOW_Y  = 460;
	
	/** メッセージ色定数配列*/
	private static final int mesColor[] = {
		Color.rgb(255, 255, 255),
		Color.rgb(223, 162, 3),
		Color.rgb(188, 255, 71),
		Color.rgb(249, 225, 62),
		Color.rgb(169, 246, 238),
		Color.rgb(235, 198, 209),
		Color.rgb(103, 160, 177),
		Color.rgb(198, 178, 177),
		Color.rgb(191, 162, 225),
		Color.rgb(254, 105, 180),
		Color.rgb(251, 111, 92),
		Color.rgb(255, 0, 0)
	};
	/** テキスト色定数配列*/
	private static final int textColor[] = {
		Color.rgb(255, 255, 255),
		Color.rgb(255, 0, 0),
		Color.rgb(64, 64, 64),
		Color.rgb(128, 128, 128)
	};

	/**
	 * Number of character slots; it sizes the per-slot arrays and bounds every loop in load() and
	 * operate(String) that walks the slots.
	 */
	public static final int SLOT_SIZE         = 10;
	/**
	 * Frames the skip button must be held before holding counts as skipping. onPressed sets
	 * longpressCount to 1 and internalFrame adds one per frame, so the count passes 45 about 45
	 * frames later; at exactly 45 the device vibrates once.
	 */
	private static final int LONG_PRESS		  = 45;

	/**
	 * Set by MesWin 1 or 3; it selects the alternate name-plate texture x08 instead of x07 when
	 * MesName shows a speaker.
	 */
	boolean secret          = false;
	/**
	 * True while a speaker name is displayed; MesWin and unhide() read it to decide whether the
	 * name label and its backing should reappear.
	 */
	boolean showName        = false;

	/** 画像のスロット */
	int[] charaNum          = new int[SLOT_SIZE];
	/**
	 * Character sprite per slot, or null when the slot is empty; imgBust fills it and
	 * clearSlotSprite empties it together with the slot's emotion and effect sprites.
	 */
	BustSprite[] bustSprite = new BustSprite[SLOT_SIZE];
	/**
	 * Emotion overlay per slot, created by ImgEmo and following the slot's bust sprite; a new one
	 * replaces and removes the old one.
	 */
	FollowingSprite[] emotionSprite = new FollowingSprite[SLOT_SIZE];
	/**
	 * Effect overlays per slot from imgEffect; a list is replaced as a whole, and its old sprites
	 * are removed first.
	 */
	@SuppressWarnings("unchecked")
	ArrayList<FollowingSprite>[] effectSprite = (ArrayList<FollowingSprite>[])new ArrayList[SLOT_SIZE];

	/**
	 * スクリプトを進めてよいかを示すフラグです。
	 */
	boolean operating       = true;
	/**
	 * Child model that receives every sprite with priority 48 or higher through add(), so message
	 * and UI layers are kept apart from scene sprites.
	 */
	ModelBase uiModel;
	
	/**
	 * Leaf model that shows the last 50 messages when the player flings upward; it calls
	 * backLogClosed() when it closes.
	 */
	BackLogModel backLog;
	
	/**
	 * Slide-in menu, toggled by the menu button, the menu key and the back key through
	 * menuButton().
	 */
	MenuUI menuUI;
	
	/**
	 * Toggles skip mode on a click and triggers held-skip on a long press; internalFrame swaps its
	 * texture every frame to show the current mode.
	 */
	Button buttonSkip;
	
	Button buttonAuto;
	
	Button buttonMenu;
	/**
	 * Opens the tips scene; its internalFrame pulses buttonTipsFade while newTips is set.
	 */
	Button buttonTips;
	/**
	 * Highlight layer drawn over buttonTips; its visibility and alpha are driven by buttonTips
	 * itself rather than by following.
	 */
	FollowingSprite buttonTipsFade;
	/**
	 * Invisible strip made by buttonHide(); touching it slides the buttons back. Only one exists
	 * at a time, because buttonHide removes the previous one.
	 */
	Button buttonRestore;

	/**
	 * Buttons and overlays that hide, show, slide and reposition together when the layout or
	 * visibility changes.
	 */
	ArrayList<Sprite> buttonUI;

	/**
	 * Screen-covering transparent button; a tap on it advances the text. WipeOut, WipeIn and Flash
	 * also tint it to cover the scene.
	 */
	Button white;
	/**
	 * Solid backdrop at priority 0 whose color is set by BgColor.
	 */
	Sprite bgWhite;
	Sprite imgBack;
	Sprite nameBack;
	Sprite messageBox;
	Sprite messageFrame;
	private Sprite kokuhaku;

	/**
	 * Speaker-name text sprite; MesName and Wait remove it and MesName builds a new one.
	 */
	Sprite name;
	/**
	 * Text renderer that receives the buffered dialogue at MesEnd.
	 */
	Message message;
	
	/**
	 * Chooses the scene that follows the End command: the ending list when set, otherwise the
	 * title screen.
	 */
	boolean fromBadEnd;

	/**
	 * スクリプトの操作位置です。
	 */
	int index;
	/**
	 * Index of the most recent MesSta line. save() stores this rather than index, so a load
	 * resumes at the start of the message being shown.
	 */
	int lastIndex;

	/**
	 * Frames left before operate() may advance again. internalFrame decrements it every frame, so
	 * it can go negative; operate treats any value of zero or below as free.
	 */
	private int waiting      = 0;
	/**
	 * True while the script forces auto play; taps on the white layer are then ignored. It is
	 * cleared when the speed leaves AUTO.
	 */
	private boolean flagMesAuto = false;
	StringBuilder sb         = new StringBuilder();
	/**
	 * Speaker name for the message being built; at MesEnd it is prefixed to the backlog entry and
	 * then reset to "".
	 */
	String charaName         = "";
	Integer charaNameColor   = 0;
	/**
	 * Per-frame tasks run by internalFrame. The copy-on-write list lets finished tasks be removed,
	 * and new ones added, while it is being iterated.
	 */
	CopyOnWriteArrayList<Task> taskList = new CopyOnWriteArrayList<Task>();
	ArrayList<Sprite> dialogList = new ArrayList<Sprite>();
	/**
	 * Backlog text and name colors, kept as two lists of equal length; MesEnd appends to both and
	 * drops the oldest entry of each past 50 items.
	 */
	LinkedList<String> backLogList  = new LinkedList<String>();
	LinkedList<Integer> backLogColor = new LinkedList<Integer>();

	/** タッチ状態を問わずに、メッセージ送りの速度を現しています */
	Speed speed              = Speed.NORMAL;
	/**
	 * Which overlay owns input; operate() only advances in NORMAL, and the menu, backlog and hide
	 * paths switch it.
	 */
	State status             = State.NORMAL;

	/** 現在のメッセージが既読かを示します。 */
	private boolean already = false;

	/** スクリプト */
	Script script;

	/** ボタンを隠すまでのカウンタ */
	int buttonHideCount     = 0;

	/**
	 * Becomes true on the first activation or load; onActivate advances the script only when it is
	 * still false.
	 */
	boolean isActive        = false;

	/**
	 * Comparison register used by If and JumpC. CmpS, CmpC, CmpI and CmpN write 1/0 or a number
	 * into it, Random writes a random value, and a selection writes the chosen index.
	 */
	int cmp;

	/**
	 * Pulsing hint shown while the UI is hidden; menuToast plays the same role while the menu is
	 * open.
	 */
	Sprite toast;
	Sprite menuToast;
	/**
	 * Pulsing marker near the message box corner, shown while the message waits for input.
	 */
	Sprite messageToast;
	int toastCount;
	
	/**
	 * When set before reactivation, onActivate advances the script once and then clears it.
	 */
	public boolean returnOperate = false;
	/**
	 * Vertical drag distance added up by onScroll; onReleased treats more than 200 as a fling up
	 * and less than -200 as a fling down.
	 */
	int scroll = 0;
	/**
	 * Set to 10 after a scroll is handled as a fling and decremented every frame.
	 */
	int buttonWait = 0;
	boolean scrollReleased = false;
	/**
	 * Set by the Tips command and cleared when the tips button is used or on load; it makes the
	 * tips button pulse.
	 */
	private boolean newTips;
	/**
	 * Value from the Ret command; 1 makes End show the purchase hint and 2 may open the review
	 * dialog.
	 */
	int ret = 0;

	/**
	 * スプライトのモーションを管理するTween
	 */
	private Tween quake = new Tween();
	/**
	 * 画面を震わせるための設定
	 */
	private int quakeFlag = 0;

	/**
	 * 長押し用のカウンタ
	 */
	private int longpressCount  = 0;

	/**
	 * オートセーブを行うかを示すフラグ
	 */
	private boolean autoSave    = false;

	/**
	 * セーブ可能かを示すフラグ
	 */
	private boolean savable     = true;

	/** BGMフェード用 */
	private float bgmFade;
	/**
	 * Fade length in frames; zero means no fade is running, and internalFrame resets it to zero
	 * when the fade finishes.
	 */
	private int bgmFadeMax;
	/**
	 * Frames elapsed in the current fade, set to 0 when a fade starts.
	 */
	private int bgmFadeTime;
	/**
	 * Direction of the running fade: true lowers the volume to 0, false raises it to 1.
	 */
	private boolean bgmOut;

	/**
	 * 優先度48以上のスプライトはUI用モデルに追加します。
	 * @see syronor.dmlc.ModelBase#add(syronor.dmlc.Sprite)
	 */
	@Override
	public synchronized void add(Sprite spr){
		// Priority 48 and above belongs to the message and UI layers, so those sprites go to
		// uiModel. Before uiModel exists, or for lower priorities, the sprite stays in this model.
		if (spr.priority >= 48 && uiModel != null) {
			uiModel.add(spr);
		} else {
			super.add(spr);
		}
	}
	
	/**
	 * MainModelをインスタンス化させます。
	 * @param parent - 呼び出し元のコンテキストを取る為のアクティビティ
	 * @param controller - トランジットに必要なビューコントローラー
	 */
	public MainModel(Context parent, ViewController controller) {
		super(parent, controller);
	}

	/**
	 * 初期化処理を行います。
	 *
	 * @see ModelBase#onInitialize()
	 */
	@Override
	public void onInitialize() {
		// Sets up a black full-screen overlay on the controller, scaled up from the small texture
		// and fully transparent to start.
		controller.white   		  = new Sprite(-88,0,Resource.texture("black"), 0);
		controller.white.scaleValueX  = 71.0;
		controller.white.scaleValueY  = 40.0;
		controller.white.setAlpha(0.0f);
		
		buttonUI  = new ArrayList<Sprite>();
		// Button row y; onActivate moves it to -60 or 540 depending on the arrangement setting.
		double yInit = 540.0;
		// Default command strings that load() replays; they describe a blank screen with no music
		// and the default message style.
		SaveData.bgm      = "#BgmStop()";
		SaveData.bgColor  = "#BgColor(0,0,0)";
		SaveData.mesColor = "#MesColor(0)";
		SaveData.mesType  = "#MesType(0)";
		SaveData.mesWin   = "#MesWin(0)";
		SaveData.mesName  = "#MesName()";
		SaveData.imgBack  = "#ImgBackOff()";
		SaveData.flagMesAuto = "";
		
		// Every slot starts as an explicit ImgBustOff so that a replay empties it; face strings
		// stay empty, and operate(String) ignores empty strings.
		for(int i = 0; i < SLOT_SIZE; i++){
			SaveData.imgBust[i]  = "#ImgBustOff(" + i + ")";
			SaveData.imgFace[i]  = "";
		}
		// アクティベート状態をフラグ1026に反映
		if(SaveData.activate){
			// Local flag 1026 is kept as the inverse of SaveData.activate; load() and
			// onPurchaseStateChanged repeat this so scripts can test it with CmpS.
			FlagManager.set(FlagManager.FlagType.LOCAL, 1026, false);
		} else {
			FlagManager.set(FlagManager.FlagType.LOCAL, 1026, true);
		}
		// Anonymous ModelBase that only serves as the container for high-priority sprites routed
		// by add().
		uiModel = new ModelBase(context, controller) {};
		addLeafModel(uiModel);
		addLeafModel(backLog = new BackLogModel(context, controller));
		addLeafModel(menuUI  = new MenuUI(context, controller, this));
		// Places the menu at y 640, the bottom edge that imgBust also uses when it aligns
		// characters to the bottom.
		menuUI.modelY = 640;
		{ // メッセージ関連
			// Priorities 48–51 put the message text, box, frame and name backing above every
			// character slot (20–40) and route them into uiModel.
			message = new Message(157, 460, null, 51);
			add(message);

			messageBox = new Sprite(120, 410, Resource.texture("x09"), 49);
			add(messageBox);
			
			messageFrame  = new Sprite(120, 360, Resource.texture("x01"), 50);
			add(messageFrame);

			nameBack   = new Sprite(120, 360, Resource.texture("x07"), 48);
			add(nameBack);
			nameBack.setVisible(false);
		}
		{ //テキスト関連
			script = new Script(context);
			// Loads the opening scenario; index starts at 0 and operate() increments it before
			// reading, so the first line executed is index 1.
			script.parseData(script.openFile("scenario01"));
		}
		{ //ボタン関連
			// Refuses while a wait runs, while saving is not allowed, or outside NORMAL and MENU.
			// menuButton() reports the state it moved away from, so HIDE leads to MENU and SHOW
			// leads back to NORMAL.
			buttonMenu = new Button(20, yInit, Resource.texture("x03_off"), 80) {
				@Override
				public void onReleased() {
					// waitが動作中の場合は受け付けない
					if(waiting > 0 || !savable || (status != State.NORMAL && status != State.MENU)) return;
					
					MenuUI.Opening st = menuUI.menuButton();
					if (st == MenuUI.Opening.HIDE) {
						status = State.MENU;
					} else if (st == MenuUI.Opening.SHOW) {
						if (status == State.MENU)
							status = State.NORMAL;
					}
					speedNormal();
					
					// All UI buttons are hidden while the menu is involved; menuClosed() makes
					// them visible again.
					for(Sprite spr: buttonUI){
						spr.setVisible(false);
					}
					
					super.onReleased();
				}
			};
			// Enlarges the touch area without changing the drawn size; offsetY shifts the hit box
			// relative to the sprite.
			buttonMenu.breakable = true;
			buttonMenu.hitScaleValueX = 1.2f;
			buttonMenu.hitScaleValueY = 4.0;
			buttonMenu.offsetY = 60;
			add(buttonMenu);
			buttonUI.add(buttonMenu);
			// A click toggles NORMAL and AUTO; any other speed, including SKIP, falls back to
			// NORMAL through speedNormal().
			buttonAuto = new Button(600, yInit, Resource.texture("x04_off"), 80) {
				@Override
				public void onClicked() {
					if(speed == Speed.NORMAL)	speed = Speed.AUTO;
					else					 	speedNormal();
					if(NovelGameActivity.isDebug(NovelGameActivity.getContext()))
						Utility.dmlcInfo(NovelGameActivity.getActivity());
					super.onClicked();
				}
			};
			buttonAuto.breakable = true;
			buttonAuto.hitScaleValueX = 1.2f;
			buttonAuto.hitScaleValueY = 4.0;
			buttonAuto.offsetY = 60;
			add(buttonAuto);
			buttonUI.add(buttonAuto);

			// A click that ends a long press only resets the counter, so releasing a held skip
			// does not also toggle skip mode. A short click toggles NORMAL and SKIP.
			buttonSkip = new Button(820, yInit, Resource.texture("x05_off"), 80) {
				@Override
				public void onClicked() {
					if(longpressCount > LONG_PRESS){
						longpressCount = 0;
					} else if(speed == Speed.NORMAL)	speed = Speed.SKIP;
					else			speedNormal();
					super.onClicked();
				}
				@Override
				public void onCanceled() {
					longpressCount = 0;
					super.onReleased();
				}
				@Override
				public void onPressed() {
					// Starts the long-press counter; internalFrame increments it each frame while
					// it is positive.
					longpressCount = 1;
					if(SaveData.vibration)
						 ((Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
					super.onPressed();
				}
				@Override
				public void onReleased() {
					longpressCount = 0;
					super.onReleased();
				}
			};
			buttonSkip.breakable = true;
			buttonSkip.hitScaleValueX = 1.2f;
			buttonSkip.hitScaleValueY = 4.0;
			buttonSkip.offsetY = 60;
			add(buttonSkip);
			buttonUI.add(buttonSkip);

			// Shows a progress dialog and then changes scene on a controller task, so the switch
			// happens outside the touch callback.
			buttonTips = new Button(240, yInit, Resource.texture("x06_off"), 80){
				@Override
				public void onReleased() {
					newTips = false;
					speedNormal();
					
					NovelGameActivity.getActivity().showProgress("ロード中です");
					controller.addTask(controller.new SimpleTask(0) {
						@Override
					    public void run(Object self) {
							controller.changeScene(new TipsModel(context, controller));
					    }
					});
				}
				@Override
				public void internalFrame() {
					if(newTips && buttonTips.isVisible()){
						if(!buttonTipsFade.visible){
							buttonTipsFade.setVisible(true);
						}
						// Pulses the highlight using the frame count: sin(0.08·frame) repeats
						// about every 78.5 frames and is negative for half of that time.
						buttonTipsFade.setAlpha((float)Math.sin(0.08f * currentFrame));
					} else {
						if(buttonTipsFade.visible)
							buttonTipsFade.setVisible(false);
					}
					super.internalFrame();
				}
			};
			buttonTips.breakable = true;
			buttonTips.hitScaleValueX = 1.2f;
			buttonTips.hitScaleValueY = 4.0;
			buttonTips.offsetY = 60;
			add(buttonTips);
			buttonUI.add(buttonTips);


			// Follows buttonTips with a 60-pixel vertical offset. followAlpha and followVisibility
			// are off so that the pulse in buttonTips.internalFrame stays in control.
			buttonTipsFade = new FollowingSprite(240, 600, Resource.texture("x06_on"), 81, buttonTips, 0, 60);
			buttonTipsFade.setVisible(false);
			buttonTipsFade.followAlpha = false;
			buttonTipsFade.followVisibility = false;
			buttonUI.add(buttonTipsFade);
			add(buttonTipsFade);
						
			// A tap queues a controller task that advances the text: the message is completed
			// first, and operate() runs only when message.skip() returns false. The same tap also
			// leaves hidden mode and cancels skipping.
			white = new Button(-88,0,Resource.texture("white"), 70) {
				@Override
				public void onClicked() {
					controller.addTask(controller.new SimpleTask(0) {
						@Override
						public void run(Object self) {
							// 自動再生中はメッセージ送りを受け付けない
							if (!flagMesAuto) {
								if(!message.skip())
									operate();

								if(status == State.HIDE && waiting <= 0){
									unhide();
									status = State.NORMAL;
								}
								if(speed == Speed.SKIP)speedNormal();

								if(SaveData.buttonHide)	buttonHide();
							}
						}
					});
					super.onClicked();
				}
			};
			// Scaled to cover the screen from x -88 like the other full-screen layers, with the
			// hit area scaled the same way.
			white.scaleValueX = 71.0;
			white.scaleValueY = 40.0;
			white.hitScaleValueX = 71.0;
			white.hitScaleValueY = 40.0;
			// Fully transparent until a wipe or flash command tints it.
			white.setColor(0.0f,0.0f,0.0f,0.0f);
			white.breakable = false;
			add(white);
		}
		

		// 黒ベタ画面
		bgWhite = new Sprite(0,0,Resource.texture("white"), 0);
		// Backdrop stretched across the whole screen; BgColor recolors it.
		bgWhite.scaleValueX = 71.0;
		bgWhite.scaleValueY = 40.0;
		bgWhite.x           = -88;
		bgWhite.setColor(0,0,0,1);
		add(bgWhite);

		// Blank placeholder, so hide(), unhide() and Wait can use name before any MesName runs.
		name = Resource.textSprite(0, 0, 0, "", 1, 0);
		name.setVisible(true);

		// ここで明示的に本文を進めます。
		operating = true;
		// Runs the script until its first pausing command; operating must be true or operate()
		// does nothing.
		operate();

		toast = new Sprite(920, 600, Resource.texture("t03"), 100);
		add(toast);
		
		menuToast = new Sprite(430, 270, Resource.texture("t01_a"), 100);
		add(menuToast);
		
		// Sits near the lower right of the message box, half size and rotated 180 degrees.
		messageToast = new Sprite(messageBox.x + messageBox.width - 100, messageBox.y + messageBox.height - 40, Resource.texture("a01"), 60);
		messageToast.scaleValueX = 0.5;
		messageToast.scaleValueY = 0.5;
		messageToast.rotate = 180;
		add(messageToast);
		
		kokuhaku = new Sprite(56, 410, Resource.texture("x09_00"), 40);
		add(kokuhaku);
		
		super.onInitialize();
	}

	/**
	 * モデルがコントローラに受け入れられた時に実行されます。
	 * 
	 * @see ModelBase#onActivate()
	 */
	@Override
	public void onActivate() {
		// Advances the script only on the first activation; returning from another scene resumes
		// through returnOperate instead.
		if(!isActive)operate();

		isActive = true;

		// 背景不透明
		messageBox.setAlpha(SaveData.opacity * 0.2f);
		nameBack.setAlpha(SaveData.opacity * 0.2f);
		// Places every UI button at the top (-60) or the bottom (540) and records that as the
		// point restoreInitialPoint returns to; vy is zeroed to stop any slide in progress.
		for (Sprite b : buttonUI) {
			if (SaveData.buttonArrange) {	// 上に配置
				b.y = -60;
				b.setInitY(-60);
			} else { // 下に配置
				b.y = 540.0f;
				b.setInitY(540.0f);
			}
			b.vy = 0;
		}
		menuUI.restoreInitialPoint();

		// internalFrame hides the buttons when this counter reaches 150, so after activation they
		// stay visible for 30 frames.
		buttonHideCount = 120;
		if(returnOperate){
			operate();
			returnOperate = false;
		}
		// Done last so that the previous scene is released only after the setup above.
		controller.clearScene();
		super.onActivate();
	}

	@Override
	public void internalFrame() {
		// Runs active tasks and removes the ones marked destroyed; a task marks itself during
		// doTask, so it is removed in the same frame as its last run.
		for(Task task: taskList){
			if(task.isActive)task.doTask();
			if(task.isDestroy) taskList.remove(task);
		}

		// Auto and skip only advance in NORMAL state. Skip advances only read text; a long press
		// skips even unread text. The button textures are set each frame to match the mode.
		if (status == State.NORMAL) {
			if (speed == Speed.SKIP && already) {
				if(buttonSkip.getTexture().path != "x05_on")
					buttonSkip.setTexture(Resource.texture("x05_on"));
				if(buttonAuto.getTexture().path != "x04_off")
					buttonAuto.setTexture(Resource.texture("x04_off"));
				if (!message.skip()) {
					operate();
				}
			} else if (speed == Speed.AUTO) {
				if(buttonAuto.getTexture().path != "x04_on")
					buttonAuto.setTexture(Resource.texture("x04_on"));
				if(buttonSkip.getTexture().path != "x05_off")
					buttonSkip.setTexture(Resource.texture("x05_off"));
				// メッセージ表示が終わったら次へ進めます
				if (!message.isSkipping()) {
					operate();
				}
			} else if (longpressCount > LONG_PRESS) {
				if(buttonSkip.getTexture().path != "x05_on")
					buttonSkip.setTexture(Resource.texture("x05_on"));
				if(buttonAuto.getTexture().path != "x04_off")
					buttonAuto.setTexture(Resource.texture("x04_off"));
				if (!message.skip()) {
					operate();
				}
			} else {
				if(buttonSkip.getTexture().path != "x05_off")
					buttonSkip.setTexture(Resource.texture("x05_off"));
				if(buttonAuto.getTexture().path != "x04_off")
					buttonAuto.setTexture(Resource.texture("x04_off"));
			}

			// 未読の場合はスキップ不可の表示にします
			if (!already && longpressCount <= LONG_PRESS) {
				buttonSkip.setTexture(Resource.texture("x05_not")); 
			} 
			// 長押しと判定した時に振動させます
			if(longpressCount == LONG_PRESS){
				if(SaveData.vibration)
				  ((Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
			}
		}

		// Hidden and menu states each pulse their own hint with sin(0.08·n); any other state
		// resets the counter and hides both hints.
		if (status == State.HIDE) {
			toastCount++;
			float alpha = (float) Math.sin(toastCount * 0.08f);
			toast.setVisible(true);
			toast.setAlpha(alpha);
		} else if (status == State.MENU) {
			toastCount++;
			float alpha = (float) Math.sin(toastCount * 0.08f);
			menuToast.setVisible(true);
			menuToast.setAlpha(alpha);
		} else {
			toastCount = 0;
			toast.setVisible(false);
			menuToast.setVisible(false);
		}

		// The marker shows only when the message reports incomplete through check(), in NORMAL
		// state, with the message visible and the script running.
		if (!message.check() && status == State.NORMAL && message.isVisible() && operating) {
			messageToast.setVisible(true);
			messageToast.setAlpha((float) Math.sin(currentFrame * 0.08f));
		} else {
			messageToast.setVisible(false);
		}
	
		// These counters change every frame whatever the state; buttonHideCount keeps climbing
		// after 150, so the automatic hide fires only once per reset.
		waiting--;
		buttonHideCount++;
		buttonWait--;

		if(buttonHideCount == 150 && SaveData.buttonHide){ // 一定時間でボタンを隠す
			buttonHide();
		}
		
		// 自動送りが外部要因で解除された場合
		if (speed != Speed.AUTO && flagMesAuto) {
			flagMesAuto = false;
		}

		// Advances every running motion (fades, moves, rotations, shakes) by one frame.
		quake.internalFrame();
		
		// Shakes the scene while quakeFlag is 1–3: flag 3 jitters every frame, 2 every second
		// frame, 1 every third frame. Each offset is ((int)(random·100) % 50) − 25, which lies in
		// -25..24.
		if (currentFrame % (4 - quakeFlag) == 0 && quakeFlag > 0) {
			modelX = (int) (Math.random() * 100) % 50 - 25;
			modelY = (int) (Math.random() * 100) % 50 - 25;
		} else {
			modelX = 0;
			modelY = 0;
		}
		
		// Only a pressed skip button sets this above zero; release, cancel and speedNormal reset
		// it to 0.
		if(longpressCount > 0){
			longpressCount++;
		}
		
		// Linear fade: fading out over 30 frames, frame 15 gives volume 0.5. When bgmFadeTime
		// passes bgmFadeMax the fade stops and the volume is pinned to 0 or 1.
		if (bgmFadeMax > 0) {
			bgmFadeTime++;
			
			if (bgmOut) bgmFade = 1.0f - (float)((bgmFadeTime * 1.0f) / (bgmFadeMax * 1.0f));
			else		bgmFade = (float)((bgmFadeTime * 1.0f) / (bgmFadeMax * 1.0f));
			SoundResource.setVolume(bgmFade);
			if (bgmFadeMax < bgmFadeTime) {
				bgmFade      = 0;
				bgmFadeMax   = 0;
				if (bgmOut) {
					SoundResource.setVolume(0);
				} else {
					SoundResource.setVolume(1.0f);
				}
			}
		}

		super.internalFrame();
	}

	/**
	 * ボタンを隠すメソッドです
	 */
	void buttonHide(){
		// Slides the buttons off screen by giving them a velocity, and leaves a touch strip to
		// bring them back.
		final int vy;

		if(buttonRestore != null){
			buttonRestore.remove();
		}
		// With the top arrangement the buttons move up, otherwise down, 4 pixels per frame.
		if(SaveData.buttonArrange)	vy = -4;
		else							vy = 4;

		for (Sprite b : buttonUI) {
			b.vy = vy;
		}

		// The 960×40 restore strip sits at the top edge (y 0) or the bottom edge (y 600), matching
		// where the buttons went.
		int y = 600;
		if(SaveData.buttonArrange)	y = 0;


		buttonRestore = new Button(0,y,null, 100) {
			@Override
			public void onReleased() {
				for(Sprite b : buttonUI){
					b.vy = 0;
					b.restoreInitialPoint();
				}
				buttonHideCount = 0;
				remove();
				super.onReleased();
			}
		};
		buttonRestore.width = 960;
		buttonRestore.height = 40;
		buttonRestore.breakable = true;
		add(buttonRestore);
	}
	
	/**
	 * 特定のスクリプトファイルにジャンプします。
	 * @param uri
	 * @param label
	 */
	public void jump(Uri uri, String label) {
		// Loads another script from a file path and moves index to the label, or to 0 when the
		// label is missing. Callers increment index before reading, so execution resumes on the
		// line after the stored position. Saving is blocked until the next MesEnd, Select or
		// FlagMesAuto.
		boolean wasOperating = operating;
		operating = false;
		savable = false;
		script.parseData(script.openFileAbsolutePath(uri.getPath()));
		if (script.labelList.containsKey(label)) {
			index = script.labelList.get(label);
		} else {
			index = 0;
		}
		operating = wasOperating;
	}
	
	/**
	 * スクリプトの特定ラベルにジャンプします。
	 * @param scriptName
	 * @param label
	 */
	public void jump(String scriptName, String label) {
		// Same as the Uri version, but the script is reparsed only when it is a different file, so
		// a jump inside the current script keeps its parsed data.
		if (NovelGameActivity.isDebug(NovelGameActivity.getContext())) {
			if (scriptName.equals(script.getPath()))
				NovelGameActivity.showToast("ラベル：" + label + "に移動します");
			else
				NovelGameActivity.showToast("スクリプト：" + scriptName + "　ラベル：" + label + "に移動します");
		}
		boolean wasOperating = operating;
		operating = false;
		savable = false;
		if (!scriptName.equals(script.getPath())) {
			script.parseData(script.openFile(scriptName));
		}
		if (script.labelList.containsKey(label)) {
			index = script.labelList.get(label);
		} else {
			index = 0;
		}
		operating = wasOperating;
	}

	/**
	 * 文章を一行進めるメソッドです。
	 */
	synchronized void operate(){
		// Advances one line only when the script is running, no wait is pending and no overlay is
		// open. index is incremented before reading, and the call does nothing once index is the
		// last line. Exceptions thrown by a command are caught and reported with the current
		// index.
		if(operating && waiting <= 0 && status == State.NORMAL ) {
			controller.taskSync = false;
			if(script.parsedData.size() > index + 1) {
				index++;
				savable = false;
				try {
					operate(script.parsedData.get(index));
				} catch(Exception de) {
					de.printStackTrace();
					NovelGameActivity.showToast("スクリプトエラー：" + index + "行目辺り");
				}
			}
			controller.taskSync = true;
		}
	}
	
	/**
	 * スクリプトを行読みします。
	 * @param k:string - 読み込む文字列
	 */
	synchronized void operate(String k){
		// Lines after the first come from parsedData. The first line may be a saved command string
		// passed in by load().
		if(k == null || k == "") return;

		// Captured once per call, so commands queued below keep the long-press state that held
		// when they were parsed.
		final boolean skipping;

		if(longpressCount > LONG_PRESS)	skipping = true;
		else							skipping = false;

		// 透明になった立ち絵を片付けます
		for (int i = 0; i < SLOT_SIZE; i++) {
			if (bustSprite[i] != null && bustSprite[i].getAlpha() <= 0) {
				clearSlotSprite(i);
			}
		}

		// Consumes consecutive lines: text is buffered and commands run until one of them breaks
		// the loop (MesEnd, Select, WipeOut, WipeIn, End, FlagMesAuto, Wait, Staff). The loop also
		// stops when operating turns false or the script ends.
		while (true) {
			if(k.startsWith("#")){
				// プログラムならパースして動作させる
				Program prog = new Program(k);
				Log.d("MainModel", index + "/" + prog.body);
				// Hands the buffered text to message on a controller task, completing it at once
				// when skipping. It records the text in the backlog with the speaker prefix and
				// color, and allows saving.
				if(prog.body.equals("MesEnd")){
					final String mes = sb.toString();
					final boolean skipNow = skipping;
					controller.addTask(controller.new SimpleTask(0) {
						@Override
						public void run(Object self) {
							String retMes;
							if(speed == Speed.SKIP || skipNow){
								retMes = message.mes(mes, true);
							}else{
								retMes = message.mes(mes, false);
							}

							// Narration is recorded with color -1, so the backlog can tell it
							// apart from named speech.
							if(!charaName.equals("")){
								retMes = charaName + "\n" + retMes;
							}else{
								charaNameColor = -1;
							}
							backLogList.addLast(retMes);
							backLogColor.add(charaNameColor);

							if(backLogList.size() > 50){
								backLogList.removeFirst();
								backLogColor.removeFirst();
							}
							charaName = "";
							if (status != State.HIDE) {
								message.setVisible(true);
							}
						}
					});
					sb.delete(0, sb.length());
					savable = true;

					// A preceding Save command makes this message boundary the autosave point: the
					// state is written to slot 0 and a badge slides up to y 550, then fades
					// between frames 60 and 90 before removing itself.
					if(autoSave){
						save();
						SaveData.saveSlot(0);
						autoSave = false;
						
						Sprite spr = new Sprite(870, 650, Resource.texture("autosave"), 120) {
							@Override
							public void internalFrame() {
								if (currentFrame > 60) {
									// Example: at frame 75 the alpha is 1 − (15/30) = 0.5.
									setAlpha(1.0f - (((float)currentFrame - 60f) / 30f));
								}
								if (currentFrame == 90) {
									remove();
								}
								super.internalFrame();
							}
						};
						
						MoveTo m = new MoveTo(spr, 870, 550, 20, new Easing.EaseOutBack());
						quake.add(m);
						add(spr);
					}
					break;
				}else if(prog.body.equals("MesSta")){
					// Marks the start of a message: it is remembered as the save point, it is
					// looked up and recorded in the read history, and in debug mode everything
					// counts as read.
					lastIndex = index;
					if(FlagManager.hasRead(script.getPath(), index)){
						already = true;
					}else{
						already = false;
					}
					if(NovelGameActivity.isDebug(context))
						already = true;
					FlagManager.read(script.getPath(), index);
				}else if(prog.body.equals("Select")){
					// The first argument is the choice count; an extra argument after the choices
					// is split off as a separate value. Example: #Select(2,Yes,No) has 3
					// arguments, so the choices are [Yes,No]. #Select(2,Yes,No,1) has 4, so 1 is
					// split off and the choices stay [Yes,No].
					final int num = Integer.parseInt(prog.args[0]);

					if(num + 1 < prog.argnum){
						selectButton(num, Integer.parseInt(prog.args[prog.argnum - 1]), new ArrayList<String>(Arrays.asList(prog.args)).subList(1, prog.argnum - 1));
					}else{
						selectButton(num, 0, new ArrayList<String>(Arrays.asList(prog.args)).subList(1, prog.argnum));
					}
					savable = true;
					break;
				}else if(prog.body.equals("Jump")){
					// Jump stays in the current script; JumpC jumps only when cmp equals the first
					// argument; JumpF can switch script files.
					jump(script.getPath(), prog.args[0]);
				}else if(prog.body.equals("JumpC")){
					if(cmp == Integer.parseInt(prog.args[0])){
						jump(script.getPath(), prog.args[1]);
					}
				}else if(prog.body.equals("JumpF")){
					jump(prog.args[0], prog.args[1]);
				}else if(prog.body.equals("If")){
					boolean flag = false;
					if(prog.args[0].equals("0") || prog.args[0].equals("==")){
						if(cmp == Integer.parseInt(prog.args[1])){
							flag = true;
						}
					}else if(prog.args[0].equals("1") || prog.args[0].equals(">=")){
						if(cmp >= Integer.parseInt(prog.args[1])){
							flag = true;
						}
					}else if(prog.args[0].equals("2") || prog.args[0].equals("<=")){
						if(cmp <= Integer.parseInt(prog.args[1])){
							flag = true;
						}
					}

					if(!flag){
						index = findLine(true);
					}

				}else if(prog.body.equals("Else")){
					// Reached only after a true If branch has run, so execution skips to the
					// matching EndIf.
					index = findLine(false);
				}else if(prog.body.equals("EndIf")){

				}else if(prog.body.equals("Quake")){
					// Shakes the message layers for four frames. RepeatTask decrements before each
					// run, so repeat goes 3, 2, 1, 0 and the offsets go 20, 0, 20, 0, ending at
					// rest.
					taskList.add(new RepeatTask(4){
						@Override
						protected void run() {
							for (Sprite spr : message.getMessageSprite()) {
								spr.offsetX = (repeat % 2) * 20;
								spr.offsetY = (repeat % 2) * 20;
							}
							messageBox.offsetX = (repeat % 2) * 20;
							messageBox.offsetY = (repeat % 2) * 20;
							messageFrame.offsetX = (repeat % 2) * 20;
							messageFrame.offsetY = (repeat % 2) * 20;
						}
					});
				} else if(prog.body.equals("QuakeStart")) {
					// The raw command is stored so that load() restores the shake; the strength is
					// clamped to 1–3.
					SaveData.quakeFlag = k;
					quakeFlag = (Integer.parseInt(prog.args[0]));
					if(quakeFlag > 3) quakeFlag = 3;
					if(quakeFlag < 1) quakeFlag = 1;
				} else if(prog.body.equals("QuakeStop")) {
					SaveData.quakeFlag = k;
					quakeFlag = 0;
				}else if(prog.body.equals("Vib")){
					if(SaveData.vibration)
						 ((Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
				}else if(prog.body.equals("Se")){
					try {
						// The argument indexes the sound-effect list; a bad value is only logged.
						SoundResource.playSE(sound.se.get(Integer.parseInt(prog.args[0])));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(prog.body.equals("Bgm")){
					// An empty argument restarts the last recorded BGM number. Any fade in
					// progress is cancelled and the volume is set back to full.
					SaveData.bgm = k;   // セーブUIで使用している
					controller.addTask(controller.new SimpleTask(0) {
						@Override
						public void run(Object self) {
							bgmOut     = false;
							bgmFadeMax = 0;
							bgmFadeTime= 0;
							bgmFade    = 1.0f;
							
							if (!"".equals(prog.args[0])) {
								bgm(prog.args[0]);
								SaveData.bgmNumber = prog.args[0];
							} else {
								bgm(SaveData.bgmNumber);
							}
							SoundResource.setVolume(bgmFade);
						}
					});
				}else if(prog.body.equals("BgmStop")){
					SaveData.bgm = k;
					controller.addTask(controller.new SimpleTask(0) {
						@Override
						public void run(Object self) {
							SoundResource.stopBGM();
						}
					});
				}else if(prog.body.equals("BgmOut")){
					// Stored as a stop so a later load stays silent. Default length is 30 frames;
					// with nothing playing the volume is set to 0 at once.
					SaveData.bgm = "#BgmStop()";
					controller.addTask(controller.new SimpleTask(0) {
						@Override
						public void run(Object self) {
							int time = 30;
							
							if (prog.argnum <= 0 || "".equals(prog.args[0])) {
								time = 30;
							} else {
								time = Integer.parseInt(prog.args[0]);
							}
							if (SoundResource.isPlaying()) {
								bgmOut = true;
								bgmFadeMax = time;
								bgmFadeTime = 0;
							} else {
								SoundResource.setVolume(0.0f);
							}
						}
					});
				}else if(prog.body.equals("BgmIn")){
					// Starts at volume 0 and rises over the given frames (default 30); with
					// nothing playing the volume just returns to 1.
					SaveData.bgm = "#Bgm()";
					controller.addTask(controller.new SimpleTask(0) {
						@Override
						public void run(Object self) {
							int time = 30;
							
							if (prog.argnum > 0 && !"".equals(prog.args[0])) {
								time = Integer.parseInt(prog.args[0]);
							}
							
							if (SoundResource.isPlaying()) {
								bgmOut = false;
								bgmFadeMax = time;
								bgmFadeTime = 0;
								SoundResource.setVolume(0.0f);
							} else {
								SoundResource.setVolume(1.0f);
							}
						}
					});
				}else if(prog.body.equals("ImgBust")){
					// Arguments: slot, image number, x, and a fourth value passed as r. y is
					// derived by bottom-aligning the image.
					SaveData.imgBust[Integer.parseInt(prog.args[0])] = k;
					imgBust(Integer.parseInt(prog.args[0]), Integer.parseInt(prog.args[1]), Integer.parseInt(prog.args[2]), 0, Integer.parseInt(prog.args[3]), true);
				}else if(prog.body.equals("ImgBustAdv")){
					// Arguments: slot, image, x, y, fade frames, entry direction, move frames.
					// Direction 1 starts off the right edge, 2 below the screen, 3 off the left
					// edge and 4 above, then the sprite slides to x, y.
					SaveData.imgBust[Integer.parseInt(prog.args[0])] = k;
					double vx = 0, vy = 0;
					int fade = Integer.parseInt(prog.args[4]);
					int time = Integer.parseInt(prog.args[6]);
					if(Integer.parseInt(prog.args[5]) == 1) vx = - 1;
					if(Integer.parseInt(prog.args[5]) == 2) vy = - 1;
					if(Integer.parseInt(prog.args[5]) == 3) vx = 1;
					if(Integer.parseInt(prog.args[5]) == 4) vy = 1;

					imgBust(Integer.parseInt(prog.args[0]), Integer.parseInt(prog.args[1]),
							Integer.parseInt(prog.args[2]), Integer.parseInt(prog.args[3]),
							0, false, vx, vy, fade, time);
				}else if(prog.body.equals("ImgBustXY")){
					// Like ImgBust but with an explicit y and no bottom alignment.
					SaveData.imgBust[Integer.parseInt(prog.args[0])] = k;
					imgBust(Integer.parseInt(prog.args[0]), Integer.parseInt(prog.args[1]), Integer.parseInt(prog.args[2]), Integer.parseInt(prog.args[3]), Integer.parseInt(prog.args[4]), false);
				}else if(prog.body.equals("ImgBustXYScaled")){
					// The last two arguments are percentages, so 150 becomes a scale of 1.5.
					SaveData.imgBust[Integer.parseInt(prog.args[0])] = k;
					imgBust(Integer.parseInt(prog.args[0]), Integer.parseInt(prog.args[1]), Integer.parseInt(prog.args[2]),
							Integer.parseInt(prog.args[3]), Integer.parseInt(prog.args[4]),
							false, 0, 0, 0, 0, 0.01f * Integer.parseInt(prog.args[5]),
							0.01f * Integer.parseInt(prog.args[6]));
				}else if(prog.body.equals("ImgBustOff")){
					// The saved state is cleared at once; the sprite is removed on the next
					// controller task.
					final int slot = Integer.parseInt(prog.args[0]);
					SaveData.clearSlot(slot);
					SaveData.imgBust[Integer.parseInt(prog.args[0])] = k;
					controller.addTask(controller.new SimpleTask(0) {
						@Override
						public void run(Object self) {
							clearSlotSprite(slot);
						}
					});
				}else if(prog.body.equals("ImgBustOffAdv")){
					// Arguments: slot, fade frames, exit direction, move frames. Skipping, or zero
					// for both fade and direction, removes the sprite at once. Otherwise it fades
					// or moves out (1 left, 2 down, 3 right, 4 up) and is collected by the alpha
					// check at the next operate.
					final int time = Integer.parseInt(prog.args[3]); 
					final int slot = Integer.parseInt(prog.args[0]);
					SaveData.clearSlot(slot);
					SaveData.imgBust[slot] = "#ImgBustOff(" + slot + ")";
					final int fade = Integer.parseInt(prog.args[1]);
					final int direction  = Integer.parseInt(prog.args[2]);
					
					final boolean skipNow = skipping;
					controller.addTask(controller.new SimpleTask(0) {
						@Override
						public void run(Object self) {
							// スロットが空の場合は何もしない
							Sprite bust = bustSprite[slot];
							if (bustSprite[slot] != null) {
								if(speed == Speed.SKIP || skipNow
										|| (fade == 0 && direction == 0)){
									clearSlotSprite(slot);
								}else{
									if (fade > 0) {
										FadeTo f = new FadeTo(bustSprite[slot], 1.0, -1.0, fade, new Easing.Linear());
										quake.add(f);
										if(bustSprite[slot] != null)
											bustSprite[slot].removeColor();
									}
									if(direction != 0){
										double ex = 0;
										double ey = 0;
										if(direction == 1){
											ex = 0 - bust.width;
											ey = bust.y;
										}
										if(direction == 2){
											ex = bust.x;
											ey = 640;
										}
										if(direction == 3){
											ex = 1136;
											ey = bust.y;
										}
										if(direction == 4){
											ex = bust.x;
											ey = 0 - bust.height;
										}
										Motion m = new MoveTo(bust, ex, ey, time, new Easing.Linear());
										quake.add(m);

									}
								}
							}
						}
					});
				}else if(prog.body.equals("ImgFace")){
					// Only records the command text for saves; a parse failure shows a toast with
					// the current index.
					try{
						SaveData.imgFace[Integer.parseInt(prog.args[0])] = k;
						if(prog.args[1].equals("0")){
						}else if(prog.args[1].equals("1")){
						}
						if(prog.args[2].equals("0")){
						}else if(prog.args[2].equals("1")){
						}
					}catch(Exception e){
						NovelGameActivity.showToast("不正なパラメータ:imgFace=" + prog.args[0] + "/@" + index);
                    }
				}else if(prog.body.equals("ImgFaceAdv")){
					// Arguments: slot, brow, eyes, mouth, color, shut-eye frame; imgFace applies
					// them on a controller task.
					try{
						SaveData.imgFace[Integer.parseInt(prog.args[0])] = k;
						int slot      = Integer.parseInt(prog.args[0]);
						int brow = Integer.parseInt(prog.args[1]);
						int eyes      = Integer.parseInt(prog.args[2]);
						int mouth     = Integer.parseInt(prog.args[3]);
						int color     = Integer.parseInt(prog.args[4]);
						int shutEye = Integer.parseInt(prog.args[5]);
						imgFace(slot, brow, eyes, mouth, color, shutEye);
					}catch(Exception e){
						NovelGameActivity.showToast("不正なパラメータ:imgFace=" + prog.args[0] + "/@" + index);
                    }
				}else if(prog.body.equals("ImgEmo")){
					// Emotion 1–8 places an overlay at a per-character offset scaled with the bust
					// and replaces any existing one; 0 removes it. Values outside these ranges
					// change nothing.
					SaveData.imgEmo[Integer.parseInt(prog.args[0])] = k;
					controller.addTask(controller.new SimpleTask(0) {
						@Override
						public void run(Object self) {
							try{
								int slot = Integer.parseInt(prog.args[0]);
								int emo  = Integer.parseInt(prog.args[1]);
								if(emo > 0 && emo <= 8) {
									int x = ResourceDef.imgEmotionX.get(charaNum[slot])[emo - 1];
									int y = ResourceDef.imgEmotionY.get(charaNum[slot])[emo - 1];
									Sprite b = bustSprite[slot];
									FollowingSprite f = new FollowingSprite(b.x + x, b.y + y,
											Resource.texture(ResourceDef.imgEmotionPath.get(emo)),
											b.priority + 1, b);
									add(f);
									f.offsetX = x * b.scaleValueX;
									f.offsetY = y * b.scaleValueY;
									f.scaleValueX = b.scaleValueX;
									f.scaleValueY = b.scaleValueY;
									if(emotionSprite[slot] != null){
										emotionSprite[slot].remove();
										emotionSprite[slot] = null;
									}
									emotionSprite[slot] = f;
								}else if (emo == 0 && emotionSprite[slot] != null) {
									emotionSprite[slot].remove();
									emotionSprite[slot] = null;
								}
							} catch(Exception e){
								NovelGameActivity.showToast("エラー:imgEmo=" + prog.args[0] + "/@" + index);
							}
						}
					});
				}else if(prog.body.equals("ImgItem")){
					// Item numbers start at 1: item 1 uses the first path in the character's item
					// list. Items beyond that list are ignored.
					SaveData.imgItem[Integer.parseInt(prog.args[0])] = k;
					final int slot = Integer.parseInt(prog.args[0]);
					final int item = Integer.parseInt(prog.args[1]);
					Integer.parseInt(prog.args[2]);
					controller.addTask(controller.new SimpleTask(0) {
						@Override
						public void run(Object self) {
							try{
								if(bustSprite[slot] != null){
									Sprite b = bustSprite[slot];
									int n = charaNum[slot];
									if(ResourceDef.imgItemPath.get(n) != null &&
											ResourceDef.imgItemPath.get(n).length > item - 1){
										FollowingSprite f = new FollowingSprite(
												0, 0,  // 初期座標
												Resource.texture(ResourceDef.imgItemPath.get(n)[item - 1]),
												b.priority + 2, b);
										f.followVisibility = true;
										add(f);
									}
								}
							} catch(Exception e){
								NovelGameActivity.showToast("不正なパラメータ:imgItem=" + prog.args[0] + "/@" + index);
							}
						}
					});
				}else if(prog.body.equals("ImgBack")){
					// Replaces the background sprite; a bad number shows a toast instead.
					SaveData.imgBack = k;
					try{
						imgBack(Integer.parseInt(prog.args[0]));
					} catch(Exception e) {
						NovelGameActivity.showToast("不正なパラメータ:imgBack=" + prog.args[0] + "/@" + index);
					}
				}else if(prog.body.equals("ImgBackOff")){
					SaveData.imgBack = k;
					if(imgBack != null){
						imgBack.setVisible(false);
					}
				}else if(prog.body.equals("ImgAlpha")){
					// Percent to alpha: 50 gives 0.5. Empty slots are ignored.
					final int slot = Integer.parseInt(prog.args[0]);
					final int percent = Integer.parseInt(prog.args[1]);
					SaveData.imgAlpha[slot] = k;
					controller.addTask(controller.new SimpleTask(0) {
						@Override
						public void run(Object self) {
							if (bustSprite[slot] != null) {
								bustSprite[slot].setAlpha(0.01f * percent);
							}
						}
					});
				}else if(prog.body.equals("ImgScale")){
					// Percent to uniform scale: 80 gives 0.8.
					final int slot = Integer.parseInt(prog.args[0]); 
					final int percent = Integer.parseInt(prog.args[1]); 
					SaveData.imgScale[slot] = k;
					controller.addTask(controller.new SimpleTask(0) {
						@Override
						public void run(Object self) {
							if (bustSprite[slot] != null) {
								bustSprite[slot].setScaleXY(0.01 * percent);
							}
						}
					});
				}else if(prog.body.equals("ImgAnim")){
					// The local variable speed hides the speed field within this branch.
					final int slot = Integer.parseInt(prog.args[0]);
					final int type = Integer.parseInt(prog.args[1]);
					final int vector = Integer.parseInt(prog.args[2]);
					final int speed = Integer.parseInt(prog.args[3]);
					final int velocity = Integer.parseInt(prog.args[4]);
					SaveData.imgAnim[slot] = k;
 					controller.addTask(controller.new SimpleTask(0) {
						@Override
						public void run(Object self) {
							if(bustSprite[slot] != null) {
								Quake q = new Quake(bustSprite[slot], type, vector, speed, velocity);
								quake.add(q);
							}
						}
					});
				}else if(prog.body.equals("ImgEffect")){
					// Effect overlays are created on a controller task inside imgEffect.
					imgEffect(Integer.parseInt(prog.args[0]), Integer.parseInt(prog.args[1]));
				}else if(prog.body.equals("ImgEffectOff")){
					try{
						int slot = Integer.parseInt(prog.args[0]);
						if(effectSprite[slot] != null){
							for(Sprite spr:effectSprite[slot]) {
								spr.remove();
							}
							effectSprite[slot] = null;
						}
					}catch(Exception e){
						NovelGameActivity.showToast("不正なパラメータ:ImgEffectOff=" + prog.args[0] + "/@" + index);
					}
				}else if(prog.body.equals("BgColor")){
					// Components range from 0 to 255 and are divided by 255, so 255 becomes 1.0.
					SaveData.bgColor = k;
					try {
						bgWhite.setColor(Float.parseFloat(prog.args[0]) / 255,
								Float.parseFloat(prog.args[1]) / 255,
								Float.parseFloat(prog.args[2]) / 255);
					} catch(Exception e){
						NovelGameActivity.showToast("不正なパラメータ:BgColor=" + prog.args[0] + "/@" + index);
					}
				}else if(prog.body.equals("MesColor")){
					// The argument indexes textColor, so only 0–3 are valid.
					SaveData.mesColor = k;
					message.setBaseColor(textColor[Integer.parseInt(prog.args[0])]);
				}else if(prog.body.equals("MesType")){
					// Type 0 puts the text at the window position; type 1 uses the full-screen
					// position and shows the box.
					SaveData.mesType = k;

					if(prog.args[0].equals("0")){ // メッセージボックスを下に表示
						message.y = MESBOX_WINDOW_Y;
						messageBox.setVisible(false);
					}else if(prog.args[0].equals("1")){ // 全画面表示
						message.y = MESBOX_FULL_Y;
						messageBox.setVisible(true);
					}
				}else if(prog.body.equals("MesWin")){
					// -1 hides the box, the frame and any shown name. 0 and 2 use the normal box
					// texture; 1 and 3 use the alternate one and set secret.
					SaveData.mesWin = k;
					if(messageBox != null){
						if(prog.args[0].equals("-1")){
							messageBox.setVisible(false);
							messageFrame.setVisible(false);
							if(showName) {
								nameBack.setVisible(false);
								name.setVisible(false);
							}
						}else{
							messageBox.setVisible(true);
							messageFrame.setVisible(true);
							if (showName) {
								nameBack.setVisible(true);
								name.setVisible(true);
							}
							
							if (prog.args[0].equals("0")) {
								messageBox.setTextureAuto(Resource.texture("x09"));
								secret = false;
							} else if (prog.args[0].equals("1")) {
								messageBox.setTextureAuto(Resource.texture("x10"));
								secret = true;
							} else if (prog.args[0].equals("2")) {
								messageBox.setTextureAuto(Resource.texture("x09"));
								secret = false;
							} else if (prog.args[0].equals("3")) {
								messageBox.setTextureAuto(Resource.texture("x10"));
								secret = true;
							}
						}
					}
				}else if(prog.body.equals("MesName")){
					// Rebuilds the name label over the frame. The optional second argument indexes
					// mesColor and defaults to 0. Color.rgb(255,255,255) equals -1 as an int, so
					// color 0 falls back to green for the backlog. An empty name hides the name
					// plate.
					SaveData.mesName = k;
					controller.addTask(controller.new SimpleTask(0) {
						@Override
						public void run(Object self) {
							if(name != null){
								name.remove();
							}
							int color = 0;
							try{
								if(prog.argnum >= 2)
									color = Integer.parseInt(prog.args[1]);
							} catch(NumberFormatException nfe) {

							}
							name = Resource.splitTextSprite((int)messageFrame.x, (int)messageFrame.y,
									messageFrame.priority + 1, prog.args[0], 32,  mesColor[color], 280
									, 55, false);
							add(name);

							charaName = prog.args[0];
							charaNameColor = mesColor[color];
							if (charaNameColor == 0 || charaNameColor == -1)
								charaNameColor = Color.rgb(88, 255, 88);

							if (charaName.equals("")) {
								messageFrame.setTextureAuto(Resource.texture("x01"));
								nameBack.setVisible(false);
								showName = false;
							} else {
								messageFrame.setTextureAuto(Resource.texture("x01"));
								nameBack.setVisible(true);
								if(secret)	nameBack.setTexture(Resource.texture("x08"));
								else					nameBack.setTexture(Resource.texture("x07"));
								showName = true;
							}
						}
					});
				}else if(prog.body.equals("WipeOut")){
					// Tints the white layer from clear to the chosen color over 30 frames, or 1
					// frame while skipping. The first run gives c = 1/30 and the last c = 1. A
					// Wait of the same length is then chained, so the script pauses until the wipe
					// ends.
					final int time;
					if(speed != Speed.SKIP && !skipping) 	time = 30;
					else					time = 1;
					taskList.add(new RepeatTask(time){
						@Override
						protected void run() {
							float c = (float)(time - repeat) / time;
							if(prog.args[0].equals("0")){	      
								white.setColor(0, 0, 0, c);
							} else if(prog.args[0].equals("1")){
								white.setColor(c, c, c, c);
							} else if(prog.args[0].equals("2")){
								white.setColor(c, 0, 0, c);
							} else if(prog.args[0].equals("3")){
								white.setColor(0, c, 0, c);
							} else if(prog.args[0].equals("4")) {
								white.setColor(0, 0, c, c);
							}
						}
					});
					operate("#Wait(" + time + ")");
					break;
				}else if(prog.body.equals("WipeIn")){
					// Reverse of WipeOut: c = repeat/time falls from 29/30 to 0, clearing the
					// tint, followed by the same chained Wait.
					final int time;
					if(speed != Speed.SKIP && !skipping) 	time = 30;
					else								time = 1;

					taskList.add(new RepeatTask(time){
						@Override
						protected void run() {
							float c = (float) repeat / time;
							if (prog.args[0].equals("0")) {
								white.setColor(0,0,0,c);
							} else if(prog.args[0].equals("1")) {
								white.setColor(c, c, c, c) ;
							} else if(prog.args[0].equals("2")) {
								white.setColor(c, 0, 0, c);
							} else if(prog.args[0].equals("3")) {
								white.setColor(0, c, 0, c);
							} else if(prog.args[0].equals("4")) {
								white.setColor(0, 0, c, c);
							}
						}
					});
					operate("#Wait(" + time +")");
					break;
				}else if(prog.body.equals("Flash")){
					// Shows the white layer at full alpha in the chosen color for 6 frames;
					// waiting = 6 blocks advancing until it clears.
					white.setAlpha(1.0f);
					if(prog.args[0].equals("0")){
						white.setColor(1, 1, 1);
					}else if(prog.args[0].equals("1")){
						white.setColor(1, 0, 0);
					}else if(prog.args[0].equals("2")){
						white.setColor(0, 1, 0);
					}else if(prog.args[0].equals("3")){
						white.setColor(0, 0, 1);
					}else if(prog.args[0].equals("4")){
						white.setColor(0, 0, 0);
					}else{
						NovelGameActivity.showToast("不正なパラメータ:Flash=" + prog.args[0]);
					}
					taskList.add(new TimerTask(6){
						@Override
						protected void run() {
							white.setAlpha(0);
						}
					});
					waiting = 6;
				}else if(prog.body.equals("FlagSON")){
					// Local flags are set by FlagS and read by CmpS.
					FlagManager.set(FlagManager.FlagType.LOCAL, Integer.parseInt(prog.args[0]), true);
				}else if(prog.body.equals("FlagSOFF")){
					FlagManager.set(FlagManager.FlagType.LOCAL, Integer.parseInt(prog.args[0]), false);
				}else if(prog.body.equals("CmpS")){
					// Loads the local flag into cmp as 1 or 0 for a following If or JumpC.
					final int slot = Integer.parseInt(prog.args[0]);
					boolean b = FlagManager.get(FlagManager.FlagType.LOCAL, slot);
					if(b)	cmp = 1;
					else	cmp = 0;
					if(NovelGameActivity.isDebug(NovelGameActivity.getContext()))
						NovelGameActivity.showToast("比較(S)" + slot + "：" + cmp);
				}else if(prog.body.equals("FlagCON")){
					FlagManager.set(FlagManager.FlagType.GLOBAL, Integer.parseInt(prog.args[0]), true);
					
					// フラグ2でメニューにルールボタンを追加します。
					if (Integer.parseInt(prog.args[0]) == 2) 
						menuUI.addRuleButton();
				}else if(prog.body.equals("FlagCOFF")){
					FlagManager.set(FlagManager.FlagType.GLOBAL, Integer.parseInt(prog.args[0]), false);
				}else if(prog.body.equals("CmpC")){
					int slot = Integer.parseInt(prog.args[0]);
					boolean b = FlagManager.get(FlagManager.FlagType.GLOBAL, slot);
					if(b)	cmp = 1; else cmp = 0;
					if(NovelGameActivity.isDebug(NovelGameActivity.getContext()))
						NovelGameActivity.showToast("比較(C)：" + slot + "：" + cmp);
				}else if(prog.body.equals("FlagION")){
					FlagManager.set(FlagManager.FlagType.ITEM, Integer.parseInt(prog.args[0]), true);
				}else if(prog.body.equals("FlagIOFF")){
					FlagManager.set(FlagManager.FlagType.ITEM, Integer.parseInt(prog.args[0]), false);
				}else if(prog.body.equals("CmpI")){
					boolean b = FlagManager.get(FlagManager.FlagType.ITEM, Integer.parseInt(prog.args[0]));
					if(b)	cmp = 1; else cmp = 0;
				}else if(prog.body.equals("NumberSet")){
				}else if(prog.body.equals("NumberAdd")){
				}else if(prog.body.equals("NumberSub")){
				}else if(prog.body.equals("Kokuhaku")) {
					// -1 hides this sprite; 0–4 pick its texture. The command is stored for
					// load().
					SaveData.kokuhaku = k;
					controller.addTask(controller.new SimpleTask(0) {
						@Override
						public void run(Object self) {
							int k = Integer.parseInt(prog.args[0]);
							if((k == -1)  && kokuhaku  != null) kokuhaku.setVisible(false);
							else					 kokuhaku.setVisible(true);
							if((k == 0)  && kokuhaku  != null) kokuhaku.setTexture(Resource.texture("x09_00"));
							if((k == 1)  && kokuhaku  != null) kokuhaku.setTexture(Resource.texture("x09_01"));
							if((k == 2)  && kokuhaku  != null) kokuhaku.setTexture(Resource.texture("x09_02"));
							if((k == 3)  && kokuhaku  != null) kokuhaku.setTexture(Resource.texture("x09_03"));
							if((k == 4)  && kokuhaku  != null) kokuhaku.setTexture(Resource.texture("x09_04"));
						}
					});
				} else if(prog.body.equals("Tips")) {
					// Only flag values 0 and 1 are recorded; any other value leaves the tips
					// untouched.
					int tipId   = Integer.parseInt(prog.args[0]);
					int tipFlag = Integer.parseInt(prog.args[1]);
					if(tipFlag >= 0 && tipFlag <= 1) {
						SaveData.tips.put(tipId, tipFlag);
						newTips = true;
					}
				}else if(prog.body.equals("CmpN")){
					int slot = Integer.parseInt(prog.args[0]);
					// Copies a stored number into cmp instead of a 0/1 flag.
					cmp = FlagManager.getNumber(slot);
				}else if(prog.body.equals("End")){
					// Stops the script and blocks saving before the scene change.
					operating = false;
					savable = false;
					if(fromBadEnd) {
						controller.changeScene(new EndingListModel(context, controller));
					} else {
						controller.changeScene(new TitleModel(context, controller));

						if(ret == 1)
							NovelGameActivity.showDialog(
									"タイトル画面の購入ボタンから"
											+ "\n" + "本編の続きを購入することができます");
					}
					break;
				}else if(prog.body.equals("FlagMesAuto")){
					// 1 forces auto play that taps cannot interrupt; 0 returns to normal speed.
					// Either way the loop pauses here.
					if(prog.args[0].equals("0")){
						speedNormal();
						flagMesAuto = false;
					}else if(prog.args[0].equals("1")){
						speed = Speed.AUTO;
						flagMesAuto = true;
					}
					savable = true;
					break;
				} else if(prog.body.equals("Random")) {
					try {
						// cmp becomes a value from 0 to r−1; r of 0 or less throws an exception
						// from Random rather than a NumberFormatException.
						int r = Integer.parseInt(prog.args[0]);
						Random rand = new Random();
						cmp = rand.nextInt(r);
					} catch (NumberFormatException nfe) {
						nfe.printStackTrace();
					}
				}else if(prog.body.equals("L")){
				}else if(prog.body.equals("OpEnd")){
					// Changes to the title scene and keeps reading lines; the loop does not break
					// here.
					controller.changeScene(new TitleModel(context, controller));
				}else if(prog.body.equals("Wait")){
					// Pauses for the given frames, removing the speaker name and hiding the
					// message. Skipping shortens it to 2 frames. waiting is set to w−1, and in
					// normal speed the timer advances the script itself; auto and skip advance
					// through internalFrame once waiting has run out.
					if(operating){
						if(name != null){
							name.remove();
						}
						messageFrame.setTextureAuto(Resource.texture("x01"));
						nameBack.setVisible(false);
						showName = false;

						int w = Integer.parseInt(prog.args[0]);
						if(speed == Speed.SKIP || skipping) w = 2;
						waiting = w - 1;
						message.setVisible(false);
						taskList.add(new TimerTask(w){
							@Override
							public void run() {
								// オート・スキップ中はここでoperateを呼び出さない
								if(speed == Speed.NORMAL){
									operate();
								}
							}
						});
					}
					break;
				}else if(prog.body.equals("Staff")){
					// A plain Task is destroyed after its first run, so the ending scene is
					// started once, on the next frame.
					speedNormal();
					taskList.add(new Task(){
						@Override
						protected void run() {
							controller.changeScene(new EndingModel(context, controller, MainModel.this));
						}
					});
					break;
				}else if(prog.body.equals("Save")){
					// Defers the save to the next MesEnd, where the finished message is complete.
					autoSave = true;
				}else if(prog.body.equals("Activate")){
					try{
						// 0–5 set the activation and episode flags; 10–15 clear the same flags in
						// the same order.
						int slot = Integer.parseInt(prog.args[0]);

						if(slot == 0){
							SaveData.activate = true;
						}
						if(slot == 1){
							SaveData.episode01 = true;
						}
						if(slot == 2){
							SaveData.episode02 = true;
						}
						if(slot == 3){
							SaveData.episode03 = true;
						}
						if(slot == 4){
							SaveData.episode04 = true;
						}
						if(slot == 5){
							SaveData.episode05 = true;
						}
						if(slot == 10){
							SaveData.activate = false;
						}
						if(slot == 11){
							SaveData.episode01 = false;
						}
						if(slot == 12){
							SaveData.episode02 = false;
						}
						if(slot == 13){
							SaveData.episode03 = false;
						}
						if(slot == 14){
							SaveData.episode04 = false;
						}
						if(slot == 15){
							SaveData.episode05 = false;
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				} else if(prog.body.equals("SNSOpen")) {
					// Types 1–4 open sharing dialogs with the script's message and the ending
					// number; other types do nothing.
					int type = Integer.parseInt(prog.args[0]);
					String adMessage =  prog.args[1];
					String endNum = prog.args[2];
					if(type == 1) {
						NovelGameActivity.getActivity().twitterDialog(adMessage, 
								"今回の断末魔をツイート", 
								"「ツイート」を押すと外部サービス(Twitter)を利用するためにブラウザを起動します。"
								+ "他の犠牲者たちと盛り上がりもっと犠牲者を増やしましょう！", 
								endNum);
					} else if(type == 2) {
						NovelGameActivity.getActivity().twitterDialog(adMessage, 
								"今回の攻略宣言をツイート", 
								"「ツイート」を押すと外部サービス(Twitter)を利用するためにブラウザを起動します。"
								+ "他の攻略者たちと達成感を共有し、もっと本作を楽しみましょう！", 
								endNum);
					} else if(type == 3) {
						NovelGameActivity.getActivity().facebookDialog(adMessage, 
								"今回の断末魔をシェア", 
								"「シェア」を押すと外部サービス（Facebook）を利用するためにブラウザを起動します。"
								+ "断末魔とコメントをあなたのウォールに投稿し、犠牲者を増やしましょう！", 
								endNum);
					} else if (type == 4) {
						NovelGameActivity.getActivity().facebookDialog(adMessage, 
								"今回の攻略宣言をシェア", 
								"「シェア」を押すと外部サービス（Facebook）を利用するためにブラウザを起動します。"
								+ "攻略宣言とコメントをあなたのウォールに投稿し、友達に教えましょう！ ", 
								endNum);
					}
				} else if (prog.body.equals("Ret")) {
					try {
						// Stores the value; 2 opens the review dialog when the appendix flag is
						// not set.
						ret = Integer.parseInt(prog.args[0]);
						if(ret == 2) {
							if(!SaveData.episodeAppendix)
								NovelGameActivity.getActivity().reviewDialog();
						}
						
					} catch(Exception e) {
						e.printStackTrace();
					}
				} else if(prog.body.equals("FadeTo") || prog.body.equals("MoveTo")
					|| prog.body.equals("RotateTo")) {
					// Slot 0–9 targets a character and 10 targets the background. The arguments
					// are frames followed by two values for the motion.
					controller.addTask(controller.new SimpleTask(0) {
						@Override
						public void run(Object self) {
							Sprite b = null;
							int slot = Integer.parseInt(prog.args[0]);
							if(slot >= 0 && slot < SLOT_SIZE) 	b = bustSprite[slot];
							if(slot == 10)	b = imgBack;

							int frame = Integer.parseInt(prog.args[1]);

							int param1 = Integer.parseInt(prog.args[2]);
							int param2 = Integer.parseInt(prog.args[3]);
							Motion m = null;
							if(prog.body.equals("FadeTo")) {
								m = new FadeTo(b, param1, param2, frame, new Easing.Linear());
							} else if(prog.body.equals("MoveTo")) {
								m = new MoveTo(b, param1, param2, frame, new Easing.EaseOutCubic());
							} else if(prog.body.equals("RotateTo")) {
								m = new RotateTo(b, param1, param2, frame, new Easing.Linear());
							}
							if(m != null)
								quake.add(m);
						}
					});
	      } else if(prog.body.equals("LayerTo")) {
					// Changes the draw priority of a slot's character.
					controller.addTask(controller.new SimpleTask(0) {
						@Override
						public void run(Object self) {
							int slot = Integer.parseInt(prog.args[0]);
							int layer = Integer.parseInt(prog.args[1]);
							changePriority(bustSprite[slot], layer);
						}
					});
				} else {
					// Unknown commands are skipped; only debug builds show a toast.
					if(NovelGameActivity.isDebug(context))
						NovelGameActivity.showToast("未知のコマンドが入力されました:" + prog.body);
				}
			}else{
				// セリフならバッファに追加
				sb.append(k);
				// The "@n" marker separates buffered lines within one message.
				sb.append("@n");
			}
			// A command that stopped the script ends the loop. load() relies on this: with
			// operating false, each replayed string runs alone.
			if(!operating) break;
			index++;
			// インデックス操作されるかもしれないのでキャッシュできない
			if(index >= script.parsedData.size()) break;
			// Re-read after incrementing because commands such as Jump, If and Else may have moved
			// index.
			k = script.parsedData.get(index);
		}			
	}
	
	/**
	 * 対応するEndIf（またはElse）の行を検索します。
	 * @param k Elseでも止まるか
	 * @return 見つかった行
	 */
	private int findLine(boolean k) {
		// Searches forward for the matching EndIf, or Else when k is true, by tracking If nesting
		// depth. Example: in If A, If B, EndIf, Else, the inner EndIf returns depth to 0 and the
		// Else is returned.
		int scan = 0;
		int i = index + 1;
		while (true) {
			String s = script.parsedData.get(i);
			if (s.startsWith("#")) {
				Program p = new Program(s);
				if (scan == 0 &&
						(p.body.equals("EndIf") || (p.body.equals("Else") && k)))
					return i;
				if (p.body.equals("If"))
					scan++;
				else if (p.body.equals("EndIf"))
					scan--;
			}
			i++;
		}
	}

	/**
	 * Stops all motions on the slot's sprite before removing it, the emotion overlay and the
	 * effect overlays, so no motion keeps referring to a removed sprite.
	 */
	private void clearSlotSprite(int slot) {
		CopyOnWriteArraySet<Motion> motions = quake.getQuakeArray();
		for(Motion m: motions) {
			if(m.getSpr().equals(bustSprite[slot])) {
				m.remove();
			}
		}
		if(bustSprite[slot] != null){
			bustSprite[slot].remove();
			bustSprite[slot] = null;
		}
		if(emotionSprite[slot] != null){
			emotionSprite[slot].remove();
			emotionSprite[slot] = null;
		}
		if(effectSprite[slot] != null) {
			for(Sprite s: effectSprite[slot]) {
				s.remove();
			}
			effectSprite[slot] = null;
		}
	}

	/**
	 * スクリプトからCGを読みだしバーチャルスロットに格納します。
	 * @param slot - 格納するスロットの位置
	 * @param number - スクリプト内のCG画像の位置
	 * @param x - CG画像のX座標
	 * @param y - CG画像のY座標
	 * @param r - 未使用
	 * @param yAuto - 画面の縦方向を合わせるか
	 * @param vx - フェードイン時のX移動軸
	 * @param vy - フェードイン時のY移動軸
	 * @param fade - フェードイン時間
	 * @param time - 移動時間
	 */
	private void imgBust(final int slot, final int number, final double x, final double y, final int r, final boolean yAuto,
			final double vx, final double vy, final int fade, final int time) {
		// Unscaled form: scale 1 on both axes.
		imgBust(slot, number, x, y, r, yAuto, vx, vy, fade, time, 1.0f, 1.0f);
	}

	/**
	 * 拡大率を指定してCGをスロットに格納します。
	 * @param scaleX - 横方向の拡大率
	 * @param scaleY - 縦方向の拡大率
	 */
	private void imgBust(final int slot, final int number, final double x, final double y, final int r, final boolean yAuto,
			final double vx, final double vy, final int fade, final int time, final float scaleX, final float scaleY) {
		// Clears the slot at once and again inside the task, in case another sprite was placed in
		// the slot before the task ran.
		if(bustSprite[slot] != null){
			clearSlotSprite(slot);
		}
		controller.addTask(controller.new SimpleTask(0) {
			@Override
			public void run(Object self) {
				try{
					Texture t = null;
					if(ResourceDef.imgBustPath.containsKey(number)) {
						t = Resource.texture(ResourceDef.imgBustPath.get(number));
					} else {
						NovelGameActivity.showToast("立ち絵未実装");
					}
					// Priority slot·2+20 spans 20 to 38, keeping characters below the 48 routing
					// limit; overlays at +1 or +2 stay between a slot and the next.
					BustSprite spr = new BustSprite(x, y, t, (slot * 2) + 20);
					if(yAuto && t != null){
						// Bottom-aligns against the 640-pixel screen height: a 500-pixel image
						// gets y = 140.
						spr.y = 640 - t.getHeight();
					}

					spr.x = spr.x;
					spr.scaleValueX = scaleX;
					spr.scaleValueY = scaleY;
					spr.hitScaleValueX = scaleX;
					spr.hitScaleValueY = scaleY;
					if (bustSprite[slot] != null) {
						clearSlotSprite(slot);
					}
					bustSprite[slot] = spr;
					charaNum[slot] = number;

					// Slide-in is skipped in skip mode or during a long press; the sprite starts
					// off the side given by the signs of vx and vy and moves back to x, y.
					if((vx != 0 || vy != 0) && speed != Speed.SKIP && longpressCount < LONG_PRESS){
						if(vx > 0){
							spr.x = 0 - spr.width;
						}if(vx < 0){
							spr.x = 960;
						}if(vy > 0){
							spr.y = 0 - spr.height;
						}if(vy < 0){
							spr.y = 640;
						}
						MoveTo m = new MoveTo(spr, x, y, time, new Easing.EaseOutCubic());
						quake.add(m);
					}

					// A fade-in from alpha 0 to 1, skipped under the same conditions as the slide.
					if(fade != 0 && speed != Speed.SKIP && longpressCount < LONG_PRESS){
						FadeTo f = new FadeTo(spr, 0, 1, fade, new Easing.Linear());
						quake.add(f);
					}
					add(spr);

				} catch(Exception e) {
					NovelGameActivity.showToast("ImBustでエラー@" + index + "行目付近slot=" + slot);
				}
			}
		});
	}

	/**
	 * 移動・フェード無しでCGをスロットに格納します。
	 */
	private void imgBust(int slot, int number, int x, int y, int r,  boolean yAuto){
		// Fixed-position form with no slide and no fade; number is passed in the r position.
		imgBust(slot, number,  x,  y, number, yAuto, 0, 0, 0 ,0);
	}

	/**
	 * 立ち絵の表情パーツを設定します。
	 */
	private void imgFace(final int slot, final int brow, final int eye, final int mouth, final int faceColor, final int shutEye){
		// Builds eye, brow, mouth and color overlays from the character's part tables; parts
		// outside a table's range are left as they are. A non-negative shutEye makes the eyes
		// blink between the open and shut textures with random durations.
		controller.addTask(controller.new SimpleTask(0) {
			@Override
			public void run(Object self) {
				try{
					BustSprite b = bustSprite[slot];
					int n = charaNum[slot];
					
					if(b != null){
						if(ResourceDef.imgEyePath.get(n) != null &&
								ResourceDef.imgEyePath.get(n).length > eye){
							if(shutEye >= 0) {
								FollowingSprite e = new FollowingSprite(
										b.x, b.y,  // 初期座標
										Resource.texture(ResourceDef.imgEyePath.get(n)[eye]),
										b.priority + 1, b);
								Texture openTexture = Resource.texture(ResourceDef.imgEyePath.get(n)[eye]);
								Texture shutTexture = Resource.texture(ResourceDef.imgEyePath.get(n)[shutEye]);
								e.setAnimation(new Texture[]{openTexture, shutTexture}, 0);
								e.followAlphaSqrt = true;
								Random r = new Random();
								// 瞬きの間隔をランダムに設定
								e.animationArray = new ArrayList<Integer>(
										Arrays.asList(50 + r.nextInt(60),
												4, 50 + r.nextInt(60), 4,
												10 + r.nextInt(3), 4));
								b.setEye(e);
							} else {
								b.setEye(new FollowingSprite(
										b.x, b.y,  // 初期座標
										Resource.texture(ResourceDef.imgEyePath.get(n)[eye]),
										b.priority + 1, b));
							}
						}

						if(ResourceDef.imgBrowPath.get(n) != null &&
								ResourceDef.imgBrowPath.get(n).length > brow){
							b.setBrow(new FollowingSprite(
									0, 0,  // 初期座標
									Resource.texture(ResourceDef.imgBrowPath.get(n)[brow]),
									b.priority + 1, b));
						}

						if(ResourceDef.imgMouthPath.get(n) != null &&
								ResourceDef.imgMouthPath.get(n).length > mouth){
							b.setMouth(new FollowingSprite(
									0, 0,  // 初期座標
									Resource.texture(ResourceDef.imgMouthPath.get(n)[mouth]),
									b.priority + 1, b));
						}

						// An empty color path removes the existing color overlay instead of adding
						// one.
						if(ResourceDef.imgColorPath.get(n) != null &&
								ResourceDef.imgColorPath.get(n).length > faceColor){
							if(!"".equals(ResourceDef.imgColorPath.get(n)[faceColor]))
								b.setColor(new FollowingSprite(
										0, 0,  // 初期座標
										Resource.texture(ResourceDef.imgColorPath.get(n)[faceColor]),
										b.priority + 1, b));
							else
								b.removeColor();
						}
					}
				} catch(Exception e) {
					NovelGameActivity.showToast("ImgFaceでエラー@" + index + "行目付近slot=" + slot);
				}
			}
		});
	}

	/**
	 * 立ち絵にエフェクト画像を付けます。
	 * @param slot - 対象のスロット
	 * @param number - エフェクト番号
	 */
	private void imgEffect(final int slot, final int number){
		// Effects 2–5 attach one or two overlays. 1, 6, 7 and 8 combine three overlays: 1 uses all
		// three, 6 drops the second, 7 drops the first, 8 keeps only the third. Any other number
		// gives an empty list, which removes the current effects.
		controller.addTask(controller.new SimpleTask(0) {
			@Override
			public void run(Object self) {
				ArrayList<FollowingSprite> list = new ArrayList<FollowingSprite>();
				Sprite b = bustSprite[slot];
				double dx = bustSprite[slot].x;
				double dy = bustSprite[slot].y;
				
				if(!(number == 1 || number == 6 || number == 7 || number == 8)){
					if(number == 2) {
						FollowingSprite spr = new FollowingSprite(
								dx - 180, 112 + dy,  // 初期座標
								Resource.texture("flame_a_01"), b.priority + 1, b,
								-180, 112);
						list.add(spr);
						FollowingSprite spr1 = new FollowingSprite(
								170 + dx, dy - 48,  // 初期座標
								Resource.texture("flame_a_02"), b.priority + 1, b,
								170, -48);
						list.add(spr1);
					} else if(number == 3) {
						FollowingSprite spr = new FollowingSprite(
								dx - 180, dy - 160,  // 初期座標
								Resource.texture("flame_b"), b.priority + 1, b,
								-180, -160);
						list.add(spr);
					} else if(number == 4) {
						FollowingSprite spr = new FollowingSprite(
								dx - 209, dy - 31,  // 初期座標
								Resource.texture("venom_a"), b.priority + 1, b,
								-209, -31);
						list.add(spr);
					} else if(number == 5) {
						FollowingSprite spr = new FollowingSprite(
								dx - 289, dy - 71,  // 初期座標
								Resource.texture("venom_b"), b.priority + 1, b,
								-289, -71);
						list.add(spr);
					}
				} else {
					
					if(number != 7 && number != 8) {
						FollowingSprite spr = new FollowingSprite(
								dx - 170, dy - 278,  // 初期座標
								Resource.texture("baphomet_01"), b.priority + 1, b,
								-170, -278);
						list.add(spr);
					}
					if(number != 6 && number != 8) {
						FollowingSprite spr = new FollowingSprite(
								dx - 308, 221 + dy,  // 初期座標
								Resource.texture("baphomet_02"), b.priority + 1, b,
								-308, 221);
						list.add(spr);
					}

					FollowingSprite spr = new FollowingSprite(
							200 + dx, 100 + dy,  // 初期座標
							Resource.texture("baphomet_03"), b.priority + 1, b,
							200, 100);
					list.add(spr);
						
				} 
				
				if(effectSprite[slot] != null){
					for (Sprite s : effectSprite[slot])
						s.remove();
				}

				effectSprite[slot] = list;
				for (Sprite s : list) {
					add(s);
				}
			}
		});
	}

	/**
	 * 背景画像を表示します。
	 * @param n
	 */
	private void imgBack(int n){
		// Loads the numbered background as a jpg at priority 10, below every character slot.
		if(imgBack != null){
			imgBack.remove();
		}
		String path = ResourceDef.resourcePath.get(n);
		imgBack = new Sprite(-88, 0, Resource.texture(path, "jpg"), 10);
		imgBack.scaleValueX = 1.109375;
		imgBack.scaleValueY = 1.25;
		add(imgBack);
	}

	/**
	 * BGMをループ再生します。
	 * @param n
	 */
	private void bgm(String n){
		// The argument is parsed as the loop track number; a parse or playback error is only
		// logged.
		try {
			SoundResource.playLoopBGM(Integer.parseInt(n));
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * メッセージ送りの速度を通常に戻します。
	 */
	void speedNormal(){
		// Also ends any long press, so every path back to normal speed cancels held skipping too.
		speed          = Speed.NORMAL;
		longpressCount = 0;
	}

	
	/**
	 * Keyboard navigation for the current choice buttons; onArrowKey and onCenterKey forward keys
	 * to it.
	 */
	private KeyAdapter selectKeyAdapter;
	
	
	/**
	 * 選択肢を表示します。
	 * @param num
	 * @param select
	 * @param args
	 */
	private void selectButton(final int num, final int select, final List<String> args){
		// Pauses the script until a choice is clicked, and returns to normal speed.
		operating = false;
		longpressCount = -1;
		speedNormal();
		selectKeyAdapter = new KeyAdapter();
		add(selectKeyAdapter);
		Button last = null;
		Button first = null;
		for(int i = 0; i < num; i++){
			int offset = 0;

			// Rows are 144 pixels apart for one or two choices and 96 otherwise. Two choices sit
			// at y 128 and 272; three at 128, 224 and 320.
			if(num <= 2) offset = 48;
			final Sprite spr = Resource.splitTextSprite(210, (96 + offset) * i + 128,
					81, args.get(i), 32, Color.rgb(255, 255, 255), 540, 64, false);
			add(spr);
			dialogList.add(spr);

			Sprite spr2 = new Sprite(210, (96 + offset) * i + 128, Resource.texture("select_bar_u01"), 81) {
				@Override
				public void internalFrame() {
					// Alpha 0.3 + 0.3·sin gives a glow between 0 and 0.6.
					setAlpha(((float) Math.sin(0.08f * MainModel.this.currentFrame)) * 0.3f + 0.3f);
					super.internalFrame();
				}
			};
			add(spr2);
			dialogList.add(spr2);

			// A click removes the other choice sprites, disables every button and fades this one
			// with its text over 30 frames. It then stores the 0-based choice index in cmp and
			// resumes the script.
			final Button btn = new Button(210, (96 + offset) * i + 128, Resource.texture("select_bar_off"), 80) {
				private int val;
				private Sprite text;
				private Button myInstance;
				@Override
				public void onClicked() {
					selectKeyAdapter.remove();
					for(Sprite spr: dialogList){
						if(!spr.equals(this) && !spr.equals(text)) spr.remove();
						if(spr instanceof Button){
							((Button)spr).setEnabled(false);
						}
					}
					taskList.add(new RepeatTask(30){
						@Override
						protected void run() {
							if(repeat == 1){
								remove();
								myInstance = null;
								spr.remove();
								text = null;
							}
							if(myInstance != null)
								myInstance.setAlpha((float) repeat / 30f);
							if(text != null)
								text.setAlpha((float) repeat / 30f);
						}
					});
					dialogList.clear();
					cmp = val;
					operating = true;
					operate();

					super.onClicked();
				}

				public Button setVal(int v, Sprite text){
					val = v;
					this.text = text;
					myInstance = this;
					return this;
				}
			}.setVal(i, spr);
			btn.setAlpha(0);
			btn.setEnabled(false);
			//fadeIn
			taskList.add(new RepeatTask(15){
				@Override
				protected void run() {
					if(repeat == 1)
						btn.setEnabled(true);
					if(btn != null)
						btn.setAlpha((15f - (float) repeat) / 15f);
					if(spr != null)
						spr.setAlpha((15f - (float) repeat) / 15f);
				}
			});

			btn.setPressedImage(Resource.texture("select_bar_on"));
			add(btn);

			dialogList.add(btn);
			
			// Links each button to the previous one for arrow navigation.
			selectKeyAdapter.add(btn, last, null, null, null);
			if (first == null) first = btn;
			last = btn;

		}

		// Wraps navigation between the first and last buttons and starts the focus on the first.
		selectKeyAdapter.setWithButton(first, IArrowKeyListener.Direction.UPKEY, last);
		selectKeyAdapter.setReverseOrder();
		selectKeyAdapter.setFirst(first);
	}

	@Override
	public void onFling(Dir dir) {
		// Ignored during waits and while saving is blocked. Only NORMAL state at NORMAL speed
		// reacts; the state is checked again inside the task in case it changed in between.
		if (waiting > 0 || !savable) return ;
		// Fling down hides the UI and pauses advancing for 10 frames.
		if (dir == Dir.DOWN && status == State.NORMAL && speed == Speed.NORMAL) {
			controller.addTask(controller.new SimpleTask(0) {
				@Override
				public void run(Object self) {
					if(status == State.NORMAL){
						hide();
						status = State.HIDE;
						waiting = 10;
						message.skip();
					}
				}
			});
		} else if (dir == Dir.UP && status == State.NORMAL && speed == Speed.NORMAL) {
			// Fling up shows the backlog from the stored lists, completes the current message and
			// hides the UI.
			controller.addTask(controller.new SimpleTask(0) {
				@Override
				public void run(Object self) {
					if(status == State.NORMAL){
						backLog.showLog(backLogList.toArray(new String[0]), backLogColor.toArray(new Integer[0]), MainModel.this);
						backLog.onScroll(0, 0, 0, 0, 0, 0, 0, 0);
						message.skip();
						hide();
						status = State.BACKLOG;
					}
				}
			});
		}
		super.onFling(dir);
	}

	/**
	 * メッセージとボタンを非表示にするメソッドです。
	 */
	public void hide(){
		// Buttons are hidden and disabled, and the message layers slide down at 40 pixels per
		// frame; unhide() returns them to their initial points.
		for (Sprite spr : buttonUI){
			spr.setVisible(false);
			if (spr instanceof Button)
				((Button)spr).setEnabled(false);
		}
		message.setVisible(false);
		messageBox.vy = 40;
		messageFrame.vy = 40;
		name.setVisible(false);
		nameBack.vy   = 40;
		kokuhaku.vy   = 40;
		speedNormal();
	}

	/**
	 * メッセージとボタンを再表示するメソッドです。
	 */
	public void unhide(){
		// Restores buttons and message layers; the name label comes back only if a speaker is
		// shown.
		for(Sprite spr : buttonUI){
			spr.setVisible(true);
			if (spr instanceof Button)
				((Button)spr).setEnabled(true);
		}
		message.setVisible(true);
		messageBox.restoreInitialPoint();
		messageBox.vy = 0;
		messageFrame.restoreInitialPoint();
		messageFrame.vy = 0;
		if(showName)	name.setVisible(true);
		nameBack.restoreInitialPoint();
		nameBack.vy   = 0;
		kokuhaku.restoreInitialPoint();
		kokuhaku.vy   = 0;
	}

	/**
	 * バックログを閉じます
	 */
	public void backLogClosed(){
		// Returns to NORMAL only from the backlog state, then redisplays the UI and clears the
		// resource cache.
		if(status == State.BACKLOG){
			status = State.NORMAL;
		}
		speedNormal();
		unhide();
		Resource.clearCache();
		scroll = 0;
	}

	/**
	 * メニューを閉じます
	 */
	public void menuClosed(){
		// Shows the buttons again; status changes only if the menu still owns it.
		for (Sprite sprite : buttonUI)
			sprite.setVisible(true);
		if(status == State.MENU){
			status = State.NORMAL;
		}
	}

	/**
	 * Rebuilds a saved game: it clears the slots, choices and motions, stops the BGM, and reloads
	 * the saved script. Then it replays each stored command string while operating is false, so
	 * each one runs alone, and resumes after the saved MesSta line.
	 */
	public synchronized void load(){
		if(SaveData.activate){
			FlagManager.set(FlagManager.FlagType.LOCAL, 1026, false);
		} else {
			FlagManager.set(FlagManager.FlagType.LOCAL, 1026, true);
		}
		
		newTips = false;
		
		for (int i = 0; i < SLOT_SIZE; i++)
			clearSlotSprite(i);
		
		for(Sprite spr:dialogList){
			spr.remove();
		}
		quake.clearAll();
		
		SoundResource.stopBGM();
		operating = false;

		script = new Script(context);
		script.parseData(script.openFile(SaveData.scriptName));

		try{
			operate(SaveData.imgBack);
			operate(SaveData.bgm);
			operate(SaveData.bgColor);
			operate(SaveData.mesColor);
			operate(SaveData.mesType);
			operate(SaveData.mesWin);
			operate(SaveData.mesName);
			operate(SaveData.kokuhaku);
			operate(SaveData.quakeFlag);
			
			for(int i = 0; i < SLOT_SIZE; i++){
				operate(SaveData.imgBust[i]);
				operate(SaveData.imgFace[i]);
				operate(SaveData.imgScale[i]);
				operate(SaveData.imgAlpha[i]);
				operate(SaveData.imgAnim[i]);
				operate(SaveData.imgEmo[i]);
				operate(SaveData.imgItem[i]);
			}
			// Cleared after replaying so the final operate() is not blocked.
			waiting = 0;
		}catch(Exception e){
			e.printStackTrace();
		}

		// index is the saved MesSta line; operate() increments before reading, so the first line
		// run is the one after it.
		index          = SaveData.index;
		lastIndex	   = index;
		backLogList.clear();
		backLogColor.clear();

		white.setColor(1,1,1,0.0f);
		operating = true;
		// If the menu was open, the menu button handler runs to toggle it through
		// menuUI.menuButton(), provided its guards pass.
		if(status == State.MENU){
			buttonMenu.onReleased();
		}
		isActive = true;
		operate();
	}

	/**
	 * Only the script name and the start of the current message are written here; the display
	 * state is already kept in SaveData by each command.
	 */
	public synchronized void save(){
		SaveData.index = lastIndex;
		SaveData.scriptName = script.getPath();
	}

	@Override
	public void onMenuKey() {
		// The menu key behaves like releasing the menu button.
		buttonMenu.onReleased();
		super.onMenuKey();
	}

	@Override
	public void onBackKey() {
		// Back closes an open menu through the same toggle as the menu button, and leaves hidden
		// mode.
		if (status == State.MENU) {
			MenuUI.Opening st = menuUI.menuButton();
			if (st == MenuUI.Opening.HIDE) {
				status = State.MENU;
			} else if (st == MenuUI.Opening.SHOW) {
				if (status == State.MENU)
					status = State.NORMAL;
			}
			speedNormal();
		}
		if(status == State.HIDE){
			unhide();
			status = State.NORMAL;
		}
		super.onBackKey();
	}

	@Override
	public void onScroll(float x1, float y1, float x2, float y2,
			float distanceX, float distanceY, float x, float y) {
		// Drag distance is added up until release, where onReleased interprets it.
		scroll += distanceY; 
		super.onScroll(x1, y1, x2, y2, distanceX, distanceY, x, y);
	}
	
	@Override
	public boolean onReleased(float x, float y) {
		longpressCount = 0;
		// Drags beyond 200 in either direction act as flings: positive opens the backlog and
		// negative hides the UI. Handled drags set buttonWait to 10.
		if(scroll > 200) {
			onFling(Dir.UP);
			
			scroll = 0;
			scrollReleased = true;
		} else if (scroll < -200) {
			onFling(Dir.DOWN);
			
			scroll = 0;
			scrollReleased = true;
		}
		scroll = 0;
		if(scrollReleased){
			scrollReleased = false;
			buttonWait = 10;
		}
		return super.onReleased(x, y);
	}
	
	@Override
	public void onPurchaseStateChanged(){
		// Keeps local flag 1026 as the inverse of the activation state when a purchase changes it.
		if(SaveData.activate){
			FlagManager.set(FlagManager.FlagType.LOCAL, 1026, false);
		} else {
			FlagManager.set(FlagManager.FlagType.LOCAL, 1026, true);
		}
		super.onPurchaseStateChanged();
	}

	@Override
	public void onArrowKey(IArrowKeyListener.Direction direction) {
		// Right steps NORMAL to AUTO, then to SKIP only on read text; left steps back. Up and down
		// act as flings while the script runs, and up also leaves hidden mode.
		if (direction == IArrowKeyListener.Direction.RIGHTKEY && status == State.NORMAL) {
			if 		(speed == Speed.NORMAL) 								speed = Speed.AUTO;
			else if (speed == Speed.AUTO && already)						speed = Speed.SKIP;
		} else if (direction == IArrowKeyListener.Direction.LEFTKEY && status == State.NORMAL) {
			if 		(speed == Speed.SKIP)					 				speed = Speed.AUTO;
			else if (speed == Speed.AUTO) 									speed = Speed.NORMAL;
		} else if (direction == IArrowKeyListener.Direction.UPKEY && operating) {
			onFling(Dir.UP);
			if(status == State.HIDE){
				unhide();
				status = State.NORMAL;
			}
		} else if (direction == IArrowKeyListener.Direction.DOWNKEY && operating) {
			onFling(Dir.DOWN);
		}
		if (selectKeyAdapter != null)
			selectKeyAdapter.onArrowKey(direction);
		super.onArrowKey(direction);
	}

	@Override
	public void onCenterKey() {
		// The center key acts like a tap on the screen and also confirms the focused choice.
		white.onClicked();
		if (selectKeyAdapter != null)
			selectKeyAdapter.onCenterKey();
		super.onCenterKey();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Any focus change drops auto, skip and long press.
		speedNormal();
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * スクリプトのコマンド行を解析する補助クラスです。
	 */
	class Program {
		/**
		 * Parses "#Name(a, b)" by dropping "#", deleting all whitespace and splitting the text
		 * between the first "(" and ")" on commas. "#ImgBust(0, 5, 100, 0)" gives body ImgBust and
		 * 4 arguments. "#MesName()" gives one empty argument, which is why commands test args[0]
		 * against "".
		 */
		String body;
		String[] args;
		int argnum;
		/**
		 * コンストラクタです。
		 * 
		 * @param k:String 行読した文字列です
		 */
		public Program(String k){
			k = k.substring(1);
			k = k.replaceAll("\\s", "");
			int kakko1  = k.indexOf("(");
			int kakko2  = k.indexOf(")");

			body = k.substring(0, kakko1);
			args = k.substring(kakko1 + 1, kakko2).split(",");
			argnum = args.length;
		}
	}

	/**
	 * 指定フレーム経過後に一度だけrun()を実行する{@link Task}です。
	 */
	abstract class TimerTask extends Task {
		/**
		 * Counts down once per frame and runs once when the count reaches 0: TimerTask(6) runs on
		 * its sixth frame and is then removed.
		 */
		int wait;
		/**
		 * コンストラクタです。
		 * 
		 * @param time :int - 待機タイム（フレーム）すぎると呼び出される。
		 */
		public TimerTask(int time){
			super();
			wait = time;
			isDestroy = false;
		}
		@Override
		public void doTask(){
			wait--;
			if(wait <= 0) {
				isActive = false;
				isDestroy = true;
				run();
			}
		}
	}

	/**
	 * 指定回数だけrun()を繰り返す{@link Task}です。
	 */
	abstract class RepeatTask extends Task {
		/**
		 * Decrements before each run, so RepeatTask(n) runs n times with repeat from n−1 down to
		 * 0. It is destroyed after the run where repeat reaches 0.
		 */
		int repeat;
		/**
		 * コンストラクタです
		 * @param rep 繰り返し回数
		 */
		public RepeatTask(int rep){
			super();
			repeat = rep;
			isDestroy = false;
		}
		@Override
		public void doTask(){
			repeat--;
			if(repeat <= 0){
				isActive = false;
				isDestroy = true;
			}
			super.doTask();
		}
	}

	/**
	 * isDestroy starts true, so a plain Task runs once and is removed; the subclasses set it false
	 * until they are done.
	 */
	abstract class Task {
		boolean isActive = true;
		boolean isDestroy = true;
		protected abstract void run();
		public void doTask(){
			run();
		}
	}

	/**
	 * Which layer owns input; only NORMAL lets the script advance.
	 */
	enum State {
		NORMAL,MENU,BACKLOG,HIDE
	}

	/** メッセージ送りの速度 */
	enum Speed {
		/**
		 * NORMAL waits for taps, AUTO advances after each message finishes, and SKIP advances
		 * immediately through read text.
		 */
		NORMAL,AUTO,SKIP
	}

}
