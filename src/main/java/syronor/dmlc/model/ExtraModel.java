/*
 * Drives the extra-episode screen, with a left list of five chapter rows (button, title, lock
 * icon) and a right detail panel that right() rebuilds on each selection. Lock state comes from
 * check(), which reads the SaveData episode flags. Buying goes through purchase(), and
 * onPurchaseStateChanged re-reads the flags to refresh the panel and the locks. The KeyAdapter
 * orders buttons for arrow and center keys and is re-ordered whenever the panel is rebuilt.
 */
package syronor.dmlc.model;

import android.content.Context;

import java.util.ArrayList;

import syronor.dmlc.Button;
import syronor.dmlc.IArrowKeyListener;
import syronor.dmlc.KeyAdapter;
import syronor.dmlc.NovelGameActivity;
import syronor.dmlc.Resource;
import syronor.dmlc.Sprite;
import syronor.dmlc.ViewController;
import syronor.dmlc.object.FlagManager;
import syronor.dmlc.object.SaveData;

public class ExtraModel extends StartModel {
	Button first; // クラス内で利用するため
	Button last;
	private KeyAdapter keyAdapter;
	private ArrayList<Sprite> textList;
	private ArrayList<Sprite> extraLockSprite;
	Button defineButton; // 購入ボタン格納
	static final String[] extraScript = { // 該当スクリプト名
	"scenario_a01", "scenario_a02", "scenario_a03", "scenario_a04",
			"scenario_a05", };
	static final String[] extraTitle = { // 副題
	"はじめての、じょしかい。@n～お嬢とみんなの日曜日～",
			"しの×あす！@n～山王無線の攻防～", "オールイズベイン@n～黒幕から見たＤＭＬＣ～",
			"昔語『倉姫縁起』@n～とある破戒僧のお話～", "黒山羊の夜@n～まきばとかちくとあくま～", };
	private Button oshirase; // お知らせボタン
	/**
	 * Chapter shown in the detail panel; it starts at 0, so a purchase-state change before any
	 * selection shows chapter 0.
	 */
	private int lastIndex = 0;
	/**
	 * List button clicked last; onCenterKey uses it to move focus onto the panel's button.
	 */
	private Button lastButton = null;
	private ArrayList<Sprite> rightWindow = new ArrayList<Sprite>();

	public ExtraModel(Context context, ViewController controller) {
		super(context, controller);
	}

	private static final String[] extraDetail = { // 説明
	"ネタバレレベル：★★☆@n　４月２２日に厳和市で実施された女子会の様子を完全収録！@n　想像の斜め上を行く天然クールを主人公に、笑いありピンチありサービスありの１日が楽めます！ ",
			"ネタバレレベル：★☆☆@n　事件の少し前の厳和市を舞台に、『志乃歌盗撮事件』の顛末を描くサイドストーリー。@n　志乃歌と亜須賀の小・中学校時代のマル秘エピソードも語られます ",
			"ネタバレレベル：★★★@n　デスマッチラブコメの黒幕の陰謀と苦悩を垣間見ることができる、禁断のコンテンツ。トゥルーエンドクリア後の閲覧を猛烈に奨めます。　なぜかあの子も大量出演します！",
			"ネタバレレベル：★★☆@n　百年前に起きた、事件の記録。@n　時代小説のタッチで、デスマッチラブコメの遠因である事件と、かの血族がみささぎの地にいざなわれた事情が語られます。",
			"ネタバレレベル：★★★@n　トゥルーエンドクリア後の閲覧を強く強く強く強く奨めます。@n　↑の副題について気になる方、アノ世界のことをより知りたい方はそれを垣間見るチャンスです。" };

	@Override
	public void onInitialize() { // 起動時処理
		textList = new ArrayList<Sprite>(); // リスト初期化
		extraLockSprite = new ArrayList<Sprite>();
		keyAdapter = new KeyAdapter(); // アダプター初期化
		add(keyAdapter);
		// Rows are 120 px apart from y 20, at 20, 140, 260, 380 and 500, and each title text
		// shares its row's position.
		for (int i = 0; i < 5; i++) {
			Button btn = new Button(0, i * 120 + 20,
					Resource.texture("c03_off"), 20) {
				int index;

				@Override
				public void onClicked() {
					right(index);
					lastButton = this;
					super.onClicked();
				}

				Button setIndex(int index) {
					this.index = index;
					return this;
				}
			}.setIndex(i);
			add(btn);
			last = btn; // lastがセットされ放題
			if (first == null)
				first = btn; // firstは未セット時のみ
			btn.scaleValueX = 1.3125;
			btn.hitScaleValueX = 1.3125;

			Sprite spr = Resource
					.splitTextSprite(0, i * 120 + 20, 30, extraTitle[i], 30,
							0xFFFFFFFF, 420, 100, true);
			add(spr);
			textList.add(spr);
		}
		// 1章の鍵
		Sprite spr = new Sprite(5, 45, Resource.texture("q02"), 25);
		add(spr);
		extraLockSprite.add(spr);
		// 2章の鍵
		Sprite spr1 = new Sprite(5, 165, Resource.texture("q02"), 25);
		add(spr1);
		extraLockSprite.add(spr1);
		// 3章の鍵
		Sprite spr2 = new Sprite(5, 285, Resource.texture("q02"), 25);
		add(spr2);
		extraLockSprite.add(spr2);
		// 4章の鍵
		Sprite spr3 = new Sprite(5, 405, Resource.texture("q02"), 25);
		add(spr3);
		extraLockSprite.add(spr3);
		// 5章の鍵
		Sprite spr4 = new Sprite(5, 525, Resource.texture("q02"), 25);
		add(spr4);
		extraLockSprite.add(spr4);
		// 開放済みの場合
		for (int i = 0; i < 5; i++) {
			// This loop only hides locks; onPurchaseStateChanged also shows them again.
			if (check(i)) {
				extraLockSprite.get(i).setVisible(false);
			}
		}

		// 裏画像
		Sprite backImage = new Sprite(-88, 0, Resource.texture("title_back"), 0) {
			@Override
			public void internalFrame() {
				// Alpha pulses between 0 and 0.7: |sin(f*0.02)| peaks near frame 79 (0.02*79 ≈
				// 1.57) and is 0 again near frame 157.
				setAlpha((float) Math.abs(Math.sin(currentFrame * 0.02) * 0.7));
				super.internalFrame();
			}
		};
		backImage.scaleValueX = 1.109375;
		backImage.scaleValueY = 1.25;
		add(backImage);

		// メニューに戻るボタン
		Button returnButton = new Button(780, 20, Resource.texture("b01_off"), 50) {
			@Override
			public void onReleased() {
				// Returning to the previous scene is ignored while startCount is above zero.
				if (startCount <= 0) {
					controller.returnScene();
					super.onReleased();
				}
			}
		};
		add(returnButton);
		returnButton.setPressedImage(Resource.texture("b01_on"));
		// アンケートボタン
		final Button enqueteButton = new Button(620, 20, Resource.texture("enq"), 50) {
			@Override
			public void onReleased() {
				NovelGameActivity.getActivity().enqueteDialog();
				super.onReleased();
			}
		};
		// アンケートの状態を取得する。
		if (FlagManager.get(FlagManager.FlagType.GLOBAL, 26)) {
			// パッケージ名に"ausp"を含まない版でのみ表示
			if (!NovelGameActivity.getContext().getPackageName()
					.contains("ausp")) {
				add(enqueteButton);
			}
		}

		// お知らせボタン
		oshirase = new Button(460, 20, Resource.texture("oshirase_off"), 50) {
			@Override
			public void onReleased() {
				// Setting script and clearing label before start() launches the "thanks" script.
				script = "thanks";
				label = "";
				start();
				super.onReleased();
			}
		};
		oshirase.setPressedImage(Resource.texture("oshirase_on"));
		add(oshirase);

		// キーの設定
		keyAdapter.setFirst(first);
		// Focus starts on the first chapter row; right() repeats setAutoOrder after the panel's
		// buttons change.
		keyAdapter.setAutoOrder(this);

	}// onInitialize

	@Override
	public void onActivate() {
		SaveData.loadCommon();
	}

	public void right(final int index) { // 右側説明
		// Old panel sprites are removed from the scene before a new button and texts are added.
		for (Sprite spr : rightWindow) {
			spr.remove();
		}
		// 購入ボタン
		defineButton = new ChapterButton(this, 520, 520,
				Resource.texture("c03_off"), 40).setIndex(index);
		add(defineButton);
		rightWindow.add(defineButton);

		String buttonText = "";
		if (check(index)) {
			buttonText = "読む";
		} else {
			buttonText = "購入";
		}
		Sprite spr = Resource.splitTextSprite(520, 520, 45, buttonText, 30,
				0xFFFFFFFF, 320, 100, false);
		add(spr);
		rightWindow.add(spr);

		// 中身
		Sprite text = Resource.splitTextSprite(460, 80, 40, extraDetail[index],
				30, 0xFFFFFFFF, 480, 480, false);
		add(text);
		rightWindow.add(text);
		// Marks the selected title in red (1, 0.3, 0.3) and sets every other title to white.
		for (int i = 0; i < textList.size(); i++) {
			if (i == index) {
				textList.get(i).setColor(1, 0.3f, 0.3f);
			} else {
				textList.get(i).setColor(1, 1, 1);
			}
		}
		lastIndex = index;
		// The key order is rebuilt because the old panel button was removed and a new one was
		// added.
		keyAdapter.clear();
		keyAdapter.setAutoOrder(this);
	}

	public boolean check(int index) { // エピソードの開放状態
		// Maps 0–4 to the five SaveData episode flags; any other index counts as locked.
		return index == 0 ? SaveData.episode01
				: index == 1 ? SaveData.episode02
				: index == 2 ? SaveData.episode03
						: index == 3 ? SaveData.episode04
								: index == 4 ? SaveData.episode05 : false;
	}

	public void purchase(int index) { // 購入フロー
		// Each index 0–4 sends its own product ID to the activity's purchase flow; any other index
		// does nothing.
		if (index == 0) {
			NovelGameActivity.getActivity().purchase("kemcoit00480001");
		} else if (index == 1) {
			NovelGameActivity.getActivity().purchase("kemcoit00480002");
		} else if (index == 2) {
			NovelGameActivity.getActivity().purchase("kemcoit00480003");
		} else if (index == 3) {
			NovelGameActivity.getActivity().purchase("kemcoit00480004");
		} else if (index == 4) {
			NovelGameActivity.getActivity().purchase("kemcoit00480005");
		}

	}

	void webDialog() {
		NovelGameActivity.getActivity().webDialog();
	}

	@Override
	public void onPurchaseStateChanged() { // 購入状態変更時処理
		// Rebuilds the panel for the last shown chapter, so its button label and action match the
		// new purchase state.
		right(lastIndex);
		// Sets every lock icon both ways, unlike onInitialize, which only hides them.
		for (int i = 0; i < 5; i++) {
			if (check(i)) {
				extraLockSprite.get(i).setVisible(false);
			} else {
				extraLockSprite.get(i).setVisible(true);
			}
		}

		super.onPurchaseStateChanged();
	}

	@Override
	public void onMenuKey() {
		// The menu key acts as a release of the notice button.
		oshirase.onReleased();
		super.onMenuKey();

	}

	@Override
	public void onArrowKey(IArrowKeyListener.Direction dir) {

		super.onArrowKey(dir);
		keyAdapter.onArrowKey(dir);
	}

	@Override
	public void onCenterKey() {
		keyAdapter.onCenterKey();
		// 選択ボタンが左のままなのでもとにもどすしかない
		if (keyAdapter.getSelect() == lastButton) {
			keyAdapter.select(defineButton);
		}
		super.onCenterKey();
	}
}
