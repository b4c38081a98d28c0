/*
 * Runs the title screen. It picks a background by available heap, adds menu buttons chosen by
 * SaveData.activate and the package name, and every 140 frames launches a group of sprites that
 * drift diagonally. Clicks, arrow keys and the center key all go through select(): the first
 * selection moves a focus sprite onto a button and swaps its texture, and selecting the same
 * button again calls start(), which changes scene or runs an activity action.
 * onPurchaseStateChanged replaces the buy button with the extra button once activation appears,
 * and the back key opens a quit dialog guarded by dialogLock.
 */
package syronor.dmlc.model;

import android.content.Context;

import jp.syronor.sendmail.SendMail;

import syronor.dmlc.Button;
import syronor.dmlc.IArrowKeyListener.Direction;
import syronor.dmlc.KeyAdapter;
import syronor.dmlc.ModelBase;
import syronor.dmlc.NovelGameActivity;
import syronor.dmlc.Resource;
import syronor.dmlc.SoundResource;
import syronor.dmlc.Sprite;
import syronor.dmlc.Utility;
import syronor.dmlc.ViewController;
import syronor.dmlc.object.Dialog;
import syronor.dmlc.object.SaveData;
import syronor.dmlc.tween.Easing;
import syronor.dmlc.tween.Motion;
import syronor.dmlc.tween.MoveTo;
import syronor.dmlc.tween.Tween;

public class TitleModel extends ModelBase {

	Button continueButton; // つづきから
	Button beginButton; // はじめから
	Button albumButton; // アルバム
	Button optionButton; // おぷしょん
	Button buyButton; // ふぁんどっか
	Button contactButton;
	Button extraButton; // ゑくすとら
	Button checkButton;
	Button asctbutton;
	Sprite toast;
	private Tween tween;
	/**
	 * Button last passed to select(); it stays null until the first selection, and passing the
	 * same button again confirms it through start().
	 */
	private Button selected = null;
	private Sprite focus = null;
	/**
	 * True while the extra button is on screen and false while the buy button is; onArrowKey uses
	 * it to choose the left target, and onPurchaseStateChanged uses it so the swap happens only
	 * once.
	 */
	private boolean activate;
	/**
	 * Six slots in two groups of three: shot(0) fills 0 to 2 and shot(3) fills 3 to 5, so each
	 * group can replace its own sprites.
	 */
	private Sprite[] bgHeart;
	private KeyAdapter keyAdapter;

	private MenuList selectedIndex = null;

	private enum MenuList {
		BEGIN, LOAD, ALBUM, OPTION, EXTRA, BUY, TOI, CHECK, ASCT
	}

	private boolean keyAdapterEnable = false;

	public TitleModel(Context cntxt, ViewController cnt) {
		super(cntxt, cnt);
	}

	@Override
	public void onInitialize() {
		tween = new Tween();
		keyAdapter = new KeyAdapter();

		controller.setColor(0, 0, 0);

		Sprite spr;
		// Heap limits above 45 MiB (47,185,920 bytes) get the high texture; otherwise the smaller
		// texture is used and scaled up by 1.109375 horizontally and 1.25 vertically.
		if (Runtime.getRuntime().maxMemory() > 45 * 1024 * 1024) {
			spr = new Sprite(-88, 0, Resource.texture("title_main_high"), 3);
		} else {
			spr = new Sprite(-88, 0, Resource.texture("title_main"), 3);
			spr.scaleValueX = 1.109375;
			spr.scaleValueY = 1.25;
		}
		add(spr);

		/*
		 * 
		 * メニューのボタン達の初期化
		 */
		beginButton = new Button(340, 370, Resource.texture("menu1_1"), 10) {
			// The first click only focuses this button through select(this); a second click on the
			// focused button triggers start().
			public void onClicked() {
				selectedIndex = MenuList.BEGIN;
				select(this);
				super.onClicked();
			}
		};
		add(beginButton);
		continueButton = new Button(462, 244, Resource.texture("menu2_1"), 10) {
			public void onClicked() {
				selectedIndex = MenuList.LOAD;
				select(this);
				super.onClicked();
			}
		};
		add(continueButton);
		albumButton = new Button(628, 390, Resource.texture("menu3_1"), 10) {
			public void onClicked() {
				selectedIndex = MenuList.ALBUM;
				select(this);
				super.onClicked();
			}
		};
		add(albumButton);
		optionButton = new Button(718, 260, Resource.texture("menu4_1"), 10) {
			public void onClicked() {
				selectedIndex = MenuList.OPTION;
				select(this);
				super.onClicked();
			}
		};
		add(optionButton);
		extraButton = new Button(12, 390, Resource.texture("menu5_1"), 10) {
			public void onClicked() {
				selectedIndex = MenuList.EXTRA;
				select(this);
				super.onClicked();
			}
		};
		// Extra and buy buttons share position (12, 390); only one is added, and activate records
		// which one.
		if (SaveData.activate) {
			add(extraButton);
			activate = true;
		}
		buyButton = new Button(12, 390, Resource.texture("menu6_1"), 10) {
			public void onClicked() {
				selectedIndex = MenuList.BUY;
				select(this);
				super.onClicked();
			}
		};
		if (!SaveData.activate) {
			add(buyButton);
			activate = false;
		}
		// This button acts right away on click instead of going through select().
		contactButton = new Button(0, 20, Resource.texture("contact"), 10) {
			public void onClicked() {
				SendMail.otoiawase(NovelGameActivity.getActivity(),
						NovelGameActivity.getActivity().getAppIdString(), null);
				super.onClicked();
			}
		};
		if (!NovelGameActivity.getContext().getPackageName().contains("ausp"))
			add(contactButton);
		checkButton = new Button(740, 150, Resource.texture("menu7_1"), 10) {
			public void onClicked() {
				selectedIndex = MenuList.CHECK;
				select(this);
				super.onClicked();
			}
		};
		asctbutton = new Button(220, 490, Resource.texture("menu8_1"), 10) {
			public void onClicked() {
				selectedIndex = MenuList.ASCT;
				select(this);
				super.onClicked();
			}
		};
		// select() copies a button's scale onto the focus sprite, so the focus shrinks to 0.8 on
		// this button too.
		asctbutton.scaleValueX = .8;
		asctbutton.scaleValueY = .8;
		if (!NovelGameActivity.getContext().getPackageName().contains("ausp")) {
			add(checkButton);
			add(asctbutton);
		}

		/*
		 * 
		 * トーストが表示される。 (著作表示)
		 */
		Sprite made = new Sprite(413, 570, Resource.texture("copyright"), 80);
		add(made);

		// フェードしてくるところ

		controller.white = new Sprite(-88, 0, Resource.texture("black"), 0);
		controller.white.scaleValueX = 71;
		controller.white.scaleValueY = 40;

		// Common data is saved with firstCheck set before defSlot runs and before the base
		// initialization.
		SaveData.firstCheck = true;
		SaveData.saveCommon(); // セーブする
		SaveData.defSlot();
		bgHeart = new Sprite[6];
		super.onInitialize();
	}

	@Override
	public void onDestroy() {
		NovelGameActivity.getActivity().removeSyronorAd();
		super.onDestroy();
	}

	@Override
	public void internalFrame() {
		// Advancing the tween each frame is what animates the focus MoveTo motions queued by
		// select().
		tween.internalFrame();

		// Group 0 spawns at frames 0, 280, 560 and group 3 at 140, 420, so each group lives 280
		// frames and the two overlap half a cycle apart.
		if (currentFrame % 280 == 0) {
			shot(0);
		}
		if (currentFrame % 280 == 140) {
			shot(3);
		}
		// The loop call is repeated every 100 frames.
		if (currentFrame % 100 == 0) {
			SoundResource.playLoopBGM(11);
		}
		super.internalFrame();
	}

	private void shot(int i) {
		// Clears this group's previous sprites so at most three per group exist at once.
		if (bgHeart[i + 0] != null)
			bgHeart[i + 0].remove();
		if (bgHeart[i + 1] != null)
			bgHeart[i + 1].remove();
		if (bgHeart[i + 2] != null)
			bgHeart[i + 2].remove();

		// With r = 10 at -π/6 the velocity is about (8.66, -5) per frame; over 280 frames x moves
		// about 2425, taking this sprite from -1239 to roughly 1186.
		Sprite spr = new Sprite(-1239, 688, Resource.texture("title_move_01"), 1);
		spr.rotate = 330;
		double rad = -Math.PI / 6d;
		double r = 10;
		spr.vx = r * Math.cos(rad);
		spr.vy = r * Math.sin(rad);
		add(spr);
		bgHeart[i + 0] = spr;

		Sprite spr2 = new Sprite(805, -326, Resource.texture("title_move_02"), 1);
		spr2.rotate = 330;
		// At 5π/6 the velocity is about (-8.66, 5), exactly opposite the other two sprites, so
		// this one crosses from the upper right.
		double rad2 = Math.PI * 5 / 6d;
		double r2 = 10;
		spr2.vx = r2 * Math.cos(rad2);
		spr2.vy = r2 * Math.sin(rad2);
		add(spr2);
		bgHeart[i + 1] = spr2;

		Sprite spr3 = new Sprite(-1239, 988, Resource.texture("title_move_03"), 1);
		spr3.rotate = 330;
		double rad3 = -Math.PI / 6d;
		double r3 = 10;
		spr3.vx = r3 * Math.cos(rad3);
		spr3.vy = r3 * Math.sin(rad3);
		add(spr3);
		bgHeart[i + 2] = spr3;

	}

	private void select(final Button btn) {
		// Re-selecting the focused button runs start() first; the texture refresh and focus move
		// below still run afterwards.
		if (selected == btn) {
			start();
		}
		// Queued as a controller task, each button gets its _2 texture only when it is btn and its
		// _1 texture otherwise.
		controller.addTask(controller.new SimpleTask(0) {
			@Override
			public void run(Object self) {
				if (btn != beginButton) {
					beginButton.setTexture(Resource.texture("menu1_1"));
				} else {
					beginButton.setTexture(Resource.texture("menu1_2"));
				}
				if (btn != continueButton) {
					continueButton.setTexture(Resource.texture("menu2_1"));
				} else {
					continueButton.setTexture(Resource.texture("menu2_2"));
				}
				if (btn != albumButton) {
					albumButton.setTexture(Resource.texture("menu3_1"));
				} else {
					albumButton.setTexture(Resource.texture("menu3_2"));
				}
				if (btn != optionButton) {
					optionButton.setTexture(Resource.texture("menu4_1"));
				} else {
					optionButton.setTexture(Resource.texture("menu4_2"));
				}
				if (btn != extraButton) {
					extraButton.setTexture(Resource.texture("menu5_1"));
				} else {
					extraButton.setTexture(Resource.texture("menu5_2"));
				}
				if (btn != buyButton) {
					buyButton.setTexture(Resource.texture("menu6_1"));
				} else {
					buyButton.setTexture(Resource.texture("menu6_2"));
				}

				// In ausp packages the check and asct buttons were never added, so their textures
				// are left alone.
				if (NovelGameActivity.getContext().getPackageName()
						.contains("ausp"))
					return;
				if (btn != checkButton) {
					checkButton.setTexture(Resource.texture("menu7_1"));
				} else {
					checkButton.setTexture(Resource.texture("menu7_2"));
				}
				// Asct is highlighted only while the network is reachable; otherwise it keeps its
				// _1 texture even when selected.
				if (btn == asctbutton
						&& Utility.reachable(NovelGameActivity.getContext())) {
					asctbutton.setTexture(Resource.texture("menu8_2"));
				} else {
					asctbutton.setTexture(Resource.texture("menu8_1"));
				}

			}
		});
		selected = btn;
		if (focus == null) {
			focus = new Sprite(0, 0, Resource.texture("title_focus"), 5);
			add(focus);
		}
		// The focus eases toward (btn.x + 30, btn.y - 90) with EaseOutBack; for beginButton at
		// (340, 370) the target is (370, 280).
		Motion m = new MoveTo(focus, (btn.x + 30), (btn.y - 90), 12,
				new Easing.EaseOutBack());
		focus.scaleValueX = btn.scaleValueX;
		focus.scaleValueY = btn.scaleValueY;
		tween.add(m);
	}

	/**
	 * Dispatches on the button that is now selected; because selected is a single button, at most
	 * one branch acts.
	 */
	private void start() {
		if (selected == beginButton) {
			controller.changeScene(new MainModel(context, controller));
		}
		if (selected == continueButton) {
			controller.changeScene(new SaveLoadModel(context, controller,
					false, new MainModel(context, controller)));
		}
		if (selected == optionButton) {
			controller.changeScene(new OptionModel(context, controller, true));
		}
		if (selected == albumButton) {
			controller.changeScene(new EndingListModel(context, controller));
		}
		if (selected == extraButton) {
			controller.changeScene(new ExtraModel(context, controller));
		}
		if (selected == buyButton) {
			buyDialog();
		}
		if (selected == contactButton) {
			SendMail.otoiawase(NovelGameActivity.getActivity(),
					NovelGameActivity.getActivity().getAppIdString(), null);
		}
		if (selected == checkButton) {
			NovelGameActivity.getActivity().purchase("");
		}
		if (selected == asctbutton) {
			if (Utility.reachable(NovelGameActivity.getContext())) {
				NovelGameActivity.getActivity().removeSyronorAd();
				NovelGameActivity.getActivity().checkAndShowWebview();
			} else {
				NovelGameActivity.showDialog("ネットワークに接続していることをご確認ください");
			}

		}

	}

	@Override
	public void onPurchaseStateChanged() {
		// Swaps only when activation is newly on and the buy button is still the one shown.
		if (SaveData.activate&&!activate) {
			remove(buyButton);
			add(extraButton);
			activate = true;
		}
		super.onPurchaseStateChanged();
	}

	@Override
	public void onArrowKey(Direction d) {
		// The first arrow press focuses the continue button whatever its direction.
		if (selected == null) {
			select(continueButton);
		} else if (selected == continueButton) {
			if (d == Direction.RIGHTKEY) {
				select(optionButton);
			} else if (d == Direction.DOWNKEY) {
				select(beginButton);
			}
		} else if (selected == beginButton) {
			if (d == Direction.UPKEY) {
				select(continueButton);
			} else if (d == Direction.RIGHTKEY) {
				select(albumButton);
			} else if (d == Direction.LEFTKEY) {
				// Left from begin goes to whichever of extra or buy is currently on screen.
				if (activate) {
					select(extraButton);
				} else {
					select(buyButton);
				}
			}else if(d==Direction.DOWNKEY){
				// The asct button is not present in "ausp" packages, so DOWN does nothing there.
				if(!NovelGameActivity.getContext().getPackageName().contains("ausp"))
				select(asctbutton);
			}
		} else if (selected == optionButton) {
			if (d == Direction.DOWNKEY) {
				select(albumButton);
			} else if (d == Direction.LEFTKEY) {
				select(continueButton);
			}else if(d==Direction.UPKEY){
				if(!NovelGameActivity.getContext().getPackageName().contains("ausp"))
				select(checkButton);
			}
		} else if (selected == albumButton) {
			if (d == Direction.UPKEY) {
				select(optionButton);
			} else if (d == Direction.LEFTKEY) {
				select(beginButton);
			}
		} else if (selected == buyButton || selected == extraButton) {
			if (d == Direction.RIGHTKEY) {
				select(beginButton);
			}
		} else if (selected == contactButton) {
			if (d == Direction.RIGHTKEY || d == Direction.DOWNKEY) {
				select(continueButton);
			}
		} else if (selected == checkButton) {
			if (d == Direction.DOWNKEY) {
				select(optionButton);
			}
		}else if(selected==asctbutton){
			if(d==Direction.UPKEY){
				select(beginButton);
			}
		}
		super.onArrowKey(d);
	}

	@Override
	public void onCenterKey() {
		// nothing to confirm until a button has been focused
		if (selected != null)
			select(selected);
		super.onCenterKey();
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see syronor.dmlc.ModelBase#onActivate()
	 */
	@Override
	public void onActivate() {
		// Coming back to the title fades the music, shows the ad and clears the controller's scene
		// stack before the base activation.
		SoundResource.fadeBGM(1);
		NovelGameActivity.getActivity().showSyronorAd();
		controller.clearScene();
		super.onActivate();
	}

	/**
	 * Set while the quit dialog is shown so repeated back presses do not stack dialogs; the
	 * dialog's remove() clears it.
	 */
	private boolean dialogLock;

	void end() {
		if (!dialogLock) {
			Dialog dia = new Dialog(60, "終了しますか？") {
				@Override
				public void onYes() {
					super.onYes();
					// Answering yes ends the whole app process.
					android.os.Process.killProcess(android.os.Process.myPid());
				}

				@Override
				public void remove() {
					dialogLock = false;
					super.remove();
				}
			};
			TitleModel.this.add(dia);
			dialogLock = true;
		}
	}

	private void buyDialog() {
		// The buy button starts a purchase with a fixed item ID.
		NovelGameActivity.getActivity().purchase("kemcoit00480000");
	}

	@Override
	public void onBackKey() {
		// The back key only offers the quit dialog; it never leaves the scene directly.
		end();
		super.onBackKey();
	}

}
