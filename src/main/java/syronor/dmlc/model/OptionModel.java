/*
 * Builds and runs the options screen, which can be reached from the title screen or from other
 * scenes. onActivate lays out five six-step bars (text speed, auto speed, BGM volume, sound-effect
 * volume, opacity) and a column of toggle buttons, and chains them all in a KeyAdapter so arrow
 * keys can move between them. Touching, dragging or pressing a key on a bar goes through select,
 * which writes the chosen value to SaveData and moves that bar's cursor sprite. Toggles go through
 * button, which flips a SaveData field or flag and then calls loadOptionFlag to redraw every
 * control from SaveData. The back button saves the common data and returns to the previous scene.
 */
package syronor.dmlc.model;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;

import java.util.ArrayList;

import syronor.dmlc.Button;
import syronor.dmlc.IArrowKeyListener;
import syronor.dmlc.KeyAdapter;
import syronor.dmlc.ModelBase;
import syronor.dmlc.NovelGameActivity;
import syronor.dmlc.Resource;
import syronor.dmlc.SoundResource;
import syronor.dmlc.Sprite;
import syronor.dmlc.ViewController;
import syronor.dmlc.object.Dialog;
import syronor.dmlc.object.FlagManager;
import syronor.dmlc.object.SaveData;

/**
 * オプション画面のクラスです。
 * タイトル画面やゲーム画面など他の画面からでも呼び出されます。
 * 
 *
 */
public class OptionModel extends ModelBase{

	/**
	 * コンストラクタです。オプション画面に入ったシーンにより
	 * ボタンの有効・無効なども切り替えられます。
	 * @param context
	 * @param controller
	 * @param fromTitle
	 */
	public OptionModel(Context context, ViewController controller, boolean fromTitle) {
		super(context, controller);
		this.fromTitle = fromTitle;
	}

	/**
	 * When true, onActivate also shows the bottom frame and the reset button that clears the save
	 * data.
	 */
	private boolean fromTitle;

	/**
	 * Holds five lists, indexed by bar kind 0 to 4, with six 60-pixel step buttons each; onScroll
	 * hit-tests against all of them.
	 */
	private ArrayList<ArrayList<Button>> selectButtonList;
	private KeyAdapter keyAdapter;
	/**
	 * first and last are the first and most recent controls in the key-navigation chain; selectBar
	 * sets both, and onActivate uses them to wrap the up key from the first control to the last.
	 */
	private Button vibrate, last, first, movie, back, review, secret, buttonHide, buttonArrange, lowTexture;
	/**
	 * Cursor markers, one per bar, whose x is set by select to show the current step.
	 */
	private Sprite textSpeedSprite, autoSpeedSprite, bgmVolumeSprite, seVolumeSprite, opacitySprite;
	private boolean clearLock = false;


	@Override
	public void onInitialize() {
		//バージョン表示
		Sprite ver = Resource.splitTextSprite(880, 620, 100, NovelGameActivity.getVersionString(), 18, -1, 80, 10, false);
		// Shows the version string in the lower right, added once at initialization rather than on
		// each activation.
		add(ver);
		super.onInitialize();
	}


	@Override
	public void onActivate(){
		//振動機能を搭載しない機種は、この機能をOFFに
		if(!hasVibrate()) SaveData.vibration = false;

		// Created before any selectBar call, because selectBar registers each bar's button in
		// keyAdapter.
		keyAdapter = new KeyAdapter();
		add(keyAdapter);

		//バーの種類
		final int
		textSpeed = 0,
		autoSpeed = 1,
		bgmVolume = 2,
		seVolume = 3,
		opacity = 4;


		// Must exist before selectBar runs, since selectBar appends each step button to the list
		// for its kind.
		selectButtonList = new ArrayList<>();

		for(int i = 0; i < 5; i++)
			selectButtonList.add(new ArrayList<>());

		//テキスト速度やオート速度など
		Sprite leftFrame = new Sprite(30, 90, Resource.texture("opt_w_01"), 10);
		add(leftFrame);

		Sprite logo = new Sprite(300, 20, Resource.texture("l03"), 20);
		add(logo);

		Sprite rightFrame = new Sprite(490, 90, Resource.texture("opt_w_02"), 10);
		add(rightFrame);

		if(fromTitle){
			Sprite  bottomFrame = new Sprite(490, 550, Resource.texture("opt_w_03"), 10);
			add(bottomFrame);
		}

		// Calling the bars top to bottom links each bar to the one before it; after the fifth
		// call, last is the opacity bar, which vibrate is linked to next.
		selectBar(70, 130, textSpeed);
		selectBar(70, 230, autoSpeed);
		selectBar(70, 330, bgmVolume);
		selectBar(70, 430, seVolume);
		selectBar(70, 530, opacity);

		vibrate = new Button(739, 113, Resource.texture("b10_a_on"), 20){
			public void onReleased(){
				button(ButtonKind.Vibrate, this);
				super.onReleased();
			}
		};
		add(vibrate);
		// On a device without a vibrator the button stays visible but is greyed out, and button
		// forces the setting off.
		if(!hasVibrate()) vibrate.setColor(0.5f, 0.5f, 0.5f, 1.0f);
		keyAdapter.add(vibrate, last, null, null, null);

		movie = new Button(739, 183, Resource.texture("b10_a_on"), 20) {
			@Override
			public void onReleased() {
				button(ButtonKind.Movie, this);
				super.onReleased();
			}
		};
		add(movie);
		keyAdapter.add(movie, vibrate, null, null, null);

		buttonHide = new Button(739, 253, Resource.texture("b10_a_on"), 20) {
			@Override
			public void onReleased() {
				button(ButtonKind.ButtonHide, this);
				super.onReleased();
			}
		};
		add(buttonHide);
		keyAdapter.add(buttonHide, movie, null, null, null);

		buttonArrange = new Button(739, 323, Resource.texture("b10_b_on"), 20) {
			@Override
			public void onReleased() {
				button(ButtonKind.ButtonArrange, this);
				super.onReleased();
			}
		};
		add(buttonArrange);
		last = buttonArrange;
		keyAdapter.add(buttonArrange, buttonHide, null, null, null);

		lowTexture = new Button(739, 393, Resource.texture("b10_c_on"), 20) {
			@Override
			public void onReleased() {
				button(ButtonKind.LowTexture, this);
				super.onReleased();
			}
		};
		add(lowTexture);
		last = lowTexture;
		keyAdapter.add(lowTexture, buttonArrange, null, null, null);

		// 隠し規制モード (画面には追加しない)
		secret = new Button(739, 463, Resource.texture("b10_a_on"), 20){
			public void onReleased(){
				button(ButtonKind.Secret, this);
				super.onReleased();
			}
		};

		//タイトル画面から呼び出しのみ有効
		if(fromTitle){
			// Becomes the last control in the key chain only when the screen was opened from the
			// title.
			Button c = new Button(750, 560, Resource.texture("b12_off"), 20){
				public void onReleased(){
					clear();
					super.onReleased();
				}
			};
			add(c);
			c.setPressedImage(Resource.texture("b12_on"));
			keyAdapter.add(c, lowTexture, null, null, null);
			last = c;
		}

		// Each marker starts at step 0 of its bar; loadOptionFlag below moves it to the saved
		// value.
		textSpeedSprite = new Sprite(70, 130, Resource.texture("p01_off"), 30);
		add(textSpeedSprite);
		autoSpeedSprite = new Sprite(70, 230, Resource.texture("p01_off"), 30);
		add(autoSpeedSprite);
		bgmVolumeSprite = new Sprite(70, 330, Resource.texture("p01_off"), 30);
		add(bgmVolumeSprite);
		seVolumeSprite = new Sprite(70, 430, Resource.texture("p01_off"), 30);
		add(seVolumeSprite);
		opacitySprite = new Sprite(70, 530, Resource.texture("p01_off"), 30);
		add(opacitySprite);

		//戻るボタン
		back = new Button(40, 10, Resource.texture("b01_off"), 30){
			public void onReleased(){
				SaveData.saveCommon();
				controller.returnScene();
				super.onReleased();
			}
		};
		add(back);
		back.setPressedImage(Resource.texture("b01_on"));
		back.breakable = true;

		// Called only after every toggle button and cursor sprite exists, since it dereferences
		// all of them.
		loadOptionFlag();

		// The review button appears only when the running package matches one of the two Google
		// Play package names; an exception here is printed and the rest of the screen is still
		// built.
		try {
			String pname = NovelGameActivity.getContext().getPackageName();
			//Google Play版のみレビューボタンを表示
			if (NovelGameActivity.GPLAY_PACKAGE_NAME.equals(pname)
					|| NovelGameActivity.GPLAY_TRIAL_PACKAGE_NAME.equals(pname)) {
				review = new Button(770, 15, Resource.texture("b00_off"), 100) {
					@Override
					public void onReleased() {
						NovelGameActivity.getActivity().reviewDialog();
					}
				};
				add(review);
				review.setPressedImage(Resource.texture("b00_on"));
			}

		}catch (Exception e){
			e.printStackTrace();
		}

		Sprite titleBackSprite = new Sprite(-88, 0, Resource.texture("title_back"), 0){
			@Override
			public void internalFrame() {
				// Alpha follows |sin(0.02 × frame)| × 0.7, so the background pulses between 0 and
				// 0.7 and repeats about every 157 frames (π / 0.02).
				float d = (float) Math.abs(Math.sin(0.02D * currentFrame) * 0.7);
				setAlpha(d);
				super.internalFrame();
			}
		};
		titleBackSprite.scaleValueX = 1.109375;
		titleBackSprite.scaleValueY = 1.25;
		add(titleBackSprite);

		// Pressing up on the first bar wraps to the last control in the chain.
		keyAdapter.setWithButton(first, IArrowKeyListener.Direction.UPKEY, last);
		keyAdapter.setReverseOrder();
		keyAdapter.setFirst(first);

		super.onActivate();
	}

	/**
	 * ボタンの種類を表す列挙です。
	 * 
	 *
	 */
	private enum ButtonKind{
		Vibrate, Horror, Movie, Secret, ButtonHide, ButtonArrange, LowTexture
	}

	void clear(){
		Dialog dia = new Dialog(100, "セーブデータと設定を@n初期化しますが@nよろしいですか？"){
			public void onYes(){
				// After the wipe, the package name decides which extra content is turned on again
				// before the scene is rebuilt from the title.
				SaveData.clear();
				if(NovelGameActivity.getContext().getPackageName().contains("ausp"))
					SaveData.activateAllExtra();

				if(NovelGameActivity.getActivity().getPackageName().equals("syronor.dmlc"))
					SaveData.activateTrial();

				if(NovelGameActivity.getActivity().getPackageName().contains("teikoku"))
					SaveData.activateAppendix();

				NovelGameActivity.showToast("初期化しました");
				controller.changeScene(new TitleModel(context, controller));
				// Re-applies the volume after SaveData.clear has reset the stored values.
				SoundResource.setVolume(-1);
				super.onYes();
			}

			public void remove(){
				clearLock = false;
				super.remove();
			}
		};
		add(dia);
	}

	/**
	 * カーソルの走るバー一本分の設定を行います。
	 * 
	 * @param x
	 * @param y
	 * @param kind
	 */
	void selectBar(int x, int y, final int kind){
		// Step i sits at x + 60·i, so the six buttons span 360 pixels, matching barButton's width.
		for(int i = 0; i < 6; i++){
			Button b = new Button(i * 60 + x, y, null, 50){
				@Override
				public void onReleased() {
					select(index, kind);
					super.onReleased();
				}

				int index;

				// An anonymous class cannot take constructor arguments, and the loop variable is
				// not effectively final, so the index is stored through this chained setter.
				Button setIndex(int i) {
					index = i;
					return this;
				}
			}.setIndex(i);
			b.width = 60;
			b.height = 60;
			add(b);
			selectButtonList.get(kind).add(b);
		}

		// Covers the whole bar and serves as the bar's single stop in key navigation; its left and
		// right tasks step the value down or up.
		Button barButton = new Button(x, y, null, 49);
		barButton.breakable = false;
		barButton.width = 360;
		barButton.height = 60;
		add(barButton);

		ViewController.SimpleTask decrease = controller.new SimpleTask(0) {
			@Override
			public void run(Object self) {
				selectBarIndex(kind, -1);
			}
		};
		ViewController.SimpleTask increase = controller.new SimpleTask(0) {
			@Override
			public void run(Object self) {
				selectBarIndex(kind, 1);
			}
		};
		keyAdapter.add(barButton, last, null, decrease, increase);
		last = barButton;
		if(first == null) first = barButton;
	}


	/**
	 * 各種ボタンが押されたときの動作を行うメソッドです。
	 * ボタンの種類によって処理が分かれます。
	 * 
	 * @param kind
	 * @param btn
	 */
	void button(final ButtonKind kind, Button btn){
		// Every case only flips or forces a stored value; the screen is then refreshed as a whole
		// by loadOptionFlag.
		switch(kind){
		case Vibrate:
			//振動機能がない機種の場合は、無効なボタンと代用。
			if(!hasVibrate()){
				SaveData.vibration = false;
			} else {
				// Turning vibration on gives a 300 ms buzz as feedback; turning it off is silent.
				SaveData.vibration = !SaveData.vibration;
				if (SaveData.vibration)
					((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
			}
			break;
		case Horror:
			FlagManager.set(FlagManager.FlagType.GLOBAL, 41, !FlagManager.get(FlagManager.FlagType.GLOBAL, 41));
			break;
		case Secret:
			FlagManager.set(FlagManager.FlagType.LOCAL, 1025, !FlagManager.get(FlagManager.FlagType.LOCAL, 1025));
			break;
		case Movie:
			SaveData.opening = !SaveData.opening;
			break;
		case ButtonHide:
			SaveData.buttonHide = !SaveData.buttonHide;
			break;
		case ButtonArrange:
			SaveData.buttonArrange = !SaveData.buttonArrange;
			break;
		case LowTexture:
			SaveData.lowTexture = !SaveData.lowTexture;
			break;
			
		default: break;
		}
		loadOptionFlag();
	}

	/**
	 * バーを選択した時の動作です。
	 * @param index
	 * @param kind
	 */
	void select(int index, int kind){
		// Index is clamped to 0–5; the speed bars store 5 − index, so tapping step 2 on text speed
		// stores messageSpeed 3 and puts the cursor at x = 2·60 + 70 = 190.
		if(kind == 0){
			if(index > 5) index = 5;
			if(index < 0) index = 0;
			SaveData.messageSpeed = 5 - index;
			Sprite s = textSpeedSprite;
			s.x = index * 60 + 70;
		}else if(kind == 1){
			if(index > 5) index = 5;
			if(index < 0) index = 0;
			SaveData.autoSpeed = 5 - index;
			Sprite s = autoSpeedSprite;
			s.x = index * 60 + 70;
		}else if(kind == 2){
			if(index > 5) index = 5;
			if(index < 0) index = 0;
			// Only the BGM bar pushes its change to SoundResource immediately.
			SaveData.bgmVolume = index;
			SoundResource.setVolume(-1);
			Sprite s = bgmVolumeSprite;
			s.x = index * 60 + 70;
		}else if(kind == 3){
			if(index > 5) index = 5;
			if(index < 0) index = 0;
			SaveData.seVolume = index;
			Sprite s = seVolumeSprite;
			s.x = index * 60 + 70;
		}else if(kind == 4){
			if(index > 5) index = 5;
			if(index < 0) index = 0;
			SaveData.opacity = index;
			Sprite s = opacitySprite;
			s.x = index * 60 + 70;
		}
	}


	/**
	 * キーボードから操作したときのバーの動きです。
	 * @param kind
	 * @param add
	 */
	void selectBarIndex(int kind, int add){
		// Turns the stored value back into a step index and moves one step. For example,
		// messageSpeed 0 gives index 5, and +1 gives 6, which select clamps back to 5, so nothing
		// changes.
		if(kind == 0){
			int n = 5 - SaveData.messageSpeed;
			select(n + add, 0);
		}
		if(kind == 1){
			int n = 5 - SaveData.autoSpeed;
			select(n + add, 1);
		}
		if(kind == 3){
			int n = SaveData.seVolume;
			select(n + add, 3);
		}
		if(kind == 2){
			int n = SaveData.bgmVolume;
			select(n + add, 2);
		}
		if(kind == 4){
			int n = SaveData.opacity;
			select(n + add, 4);
		}
	}


	/**
	 * 現在の設定を画面に反映します。
	 */
	void loadOptionFlag(){
		// Reuses select so the cursor sprites land on the saved steps; this also rewrites the same
		// values back to SaveData unchanged.
		select(5 - SaveData.messageSpeed, 0);
		select(5 - SaveData.autoSpeed, 1);
		select(SaveData.seVolume, 3);
		select(SaveData.bgmVolume, 2);
		select(SaveData.opacity, 4);

		if(SaveData.vibration && hasVibrate()){
			vibrate.setTexture(Resource.texture("b10_a_on"));
		}else{
			vibrate.setTexture(Resource.texture("b10_a_off"));
		}
		if(FlagManager.get(FlagManager.FlagType.LOCAL, 1025))
			secret.setTexture(Resource.texture("b10_a_on"));
		else
			secret.setTexture(Resource.texture("b10_a_off"));

		if(SaveData.opening)
			movie.setTexture(Resource.texture("b10_a_on"));
		else
			movie.setTexture(Resource.texture("b10_a_off"));

		if(SaveData.buttonHide)
			buttonHide.setTexture(Resource.texture("b10_a_on"));
		else
			buttonHide.setTexture(Resource.texture("b10_a_off"));

		if(SaveData.buttonArrange)
			buttonArrange.setTexture(Resource.texture("b10_b_on"));
		else
			buttonArrange.setTexture(Resource.texture("b10_b_off"));

		// This one is inverted: the "on" image is shown when lowTexture is false.
		if(!SaveData.lowTexture)
			lowTexture.setTexture(Resource.texture("b10_c_on"));
		else
			lowTexture.setTexture(Resource.texture("b10_c_off"));
	}

	@Override
	public void onBackKey() {
		super.onBackKey();
		// The hardware back key runs the same save-and-return path as the on-screen back button.
		if(back != null) back.onReleased();
	}

	/**
	 * Dragging fires every step button under the current canvas point, so a finger sliding along a
	 * bar moves its cursor step by step.
	 */
	@Override
	public void onScroll(float sx, float sy, float ex, float ey, float distanceX, float distanceY, float canvasX, float canvasY) {
		//スクロールすると、カーソルを非連続に置くことができる
		for(ArrayList<Button> list : selectButtonList)
			for(Button btn : list)
				if(btn.hitCheckPoint((int)canvasX, (int)canvasY))
					btn.onReleased();
		super.onScroll(sx, sy, ex, ey, distanceX, distanceY, canvasX, canvasY);
	}


	@Override
	public void onArrowKey(IArrowKeyListener.Direction direction) {
		// keyAdapter is null until onActivate has run, hence the checks here and in onCenterKey.
		if(keyAdapter != null)
			keyAdapter.onArrowKey(direction);
		super.onArrowKey(direction);
	}


	@Override
	public void onCenterKey() {
		if(keyAdapter != null)
			keyAdapter.onCenterKey();
		super.onCenterKey();
	}


	/**
	 * The menu key opens the review dialog, but only when the review button was created.
	 */
	@Override
	public void onMenuKey() {
		//アプリのレビュー画面を開く
		if(review != null) review.onReleased();
		super.onMenuKey();
	}

	private boolean hasVibrate() {
		//Vibrator.hasVibrator()はAPI 11から利用可能
		boolean hasVibrationFunction = true;
		// Before API 11 there is no hasVibrator, so the device is assumed to have a vibrator.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Vibrator v;
			v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			hasVibrationFunction = v.hasVibrator();
		}
		return hasVibrationFunction;
	}
}
