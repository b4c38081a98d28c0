/*
 * Builds the ending list screen from global flags. Unlocked top-row endings (flags 22–26) and
 * bottom-row bad endings (flags 1–21) become buttons. Each one starts a MainModel jumped to that
 * ending in the "gameover" script with fromBadEnd set. Locked top-row slots show an empty frame,
 * and locked bottom-row ones are omitted. Back returns to the title, and a gallery button is
 * offered once any of flags 51–56 is set; both scene changes are queued as controller tasks. A
 * private KeyAdapter gets the forwarded arrow and center keys and starts focus on back.
 */
package syronor.dmlc.model;

import android.content.Context;

import syronor.dmlc.Button;
import syronor.dmlc.IArrowKeyListener;
import syronor.dmlc.KeyAdapter;
import syronor.dmlc.ModelBase;
import syronor.dmlc.Resource;
import syronor.dmlc.SoundResource;
import syronor.dmlc.Sprite;
import syronor.dmlc.Texture;
import syronor.dmlc.ViewController;
import syronor.dmlc.object.FlagManager;

public class EndingListModel extends ModelBase {
  Button back, last, first;
	/**
	 * Owned by this screen, separate from the controller's shared static adapter.
	 */
	private KeyAdapter keyAdapter = new KeyAdapter();
  
  public EndingListModel(Context sParent, ViewController c) {
    super(sParent, c);
  }
  
  @Override
  public void onInitialize() {
    super.onInitialize();
  }

  @Override
  public void onActivate() {
		//デリゲートとしてセット
    this.add(keyAdapter);
  	SoundResource.playLoopBGM(11);
  	
  	//フラグ1~26のうち25個以上立っていればフラグ21をON
    int ct = 0;
  	// Flag 21 lies inside 1–26 itself, so 25 set flags that exclude 21 switch it on here, which
  	// then makes the 21st bad-ending button appear below.
  	for(int i = 1; i <= 26; i ++) {
  		if(FlagManager.get(FlagManager.FlagType.GLOBAL, i))
  			ct ++;
  	}
  	if(ct >= 25)
  		FlagManager.set(FlagManager.FlagType.GLOBAL, 21, true);
  	
  	//戻るボタン
  	back = new Button(10, 10, Resource.texture("b01_off"), 50) {
  		public void onReleased() {
        controller.addTask(controller.new SimpleTask(0) {
          @Override
          public void run(Object self) {
            controller.changeScene(new TitleModel(context, controller));
          }
        });
  		}
  	};
  	back.setPressedImage(
        Resource.texture("b01_on")
        );
  	this.add(back);
  	
  	//ギャラリーへ
  	Button btn = new Button(790, 10, Resource.texture("b20_off"), 50) {
  		@Override
  		public void onReleased() {
        controller.addTask(controller.new SimpleTask(0) {
          @Override
          public void run(Object self) {
            controller.changeScene(new GalleryModel(context, controller));
          }
        });
  		}
  	};
  	// The pressed image is the same b20_off texture, so this button shows no pressed change.
  	btn.setPressedImage(
        Resource.texture("b20_off")
        );
    
    ct = 0;
    for(int i = 51; i <= 56; i ++) {
  		if(FlagManager.get(FlagManager.FlagType.GLOBAL, i))
  			ct ++;
  	}
  	//フラグが1つ以上立っている場合のみギャラリーボタンを表示
  	if(ct > 0)
  		this.add(btn);
  	
  	//見出し(上段)
  	Texture tex = Resource.texture("l14");
  	// Centered on a 960-wide layout: x is 480 minus half the texture width.
  	Sprite spr = new Sprite(480 - tex.getWidth()/2, 10, tex, 50);
  	this.add(spr);

  	//見出し(下段)
  	tex = Resource.texture("l15");
  	spr = new Sprite(480 - tex.getWidth()/2, 250, tex, 50);
  	this.add(spr);
  	
  	//下段ボタン
  	if(FlagManager.get(FlagManager.FlagType.GLOBAL, 1))
  		this.noButton("gameover", "Death01", 1);
  	
  	if(FlagManager.get(FlagManager.FlagType.GLOBAL, 2))
  		this.noButton("gameover", "Death02", 2);
  	
  	if(FlagManager.get(FlagManager.FlagType.GLOBAL, 3))
  		this.noButton("gameover", "Death03", 3);
  	
  	if(FlagManager.get(FlagManager.FlagType.GLOBAL, 4))
  		this.noButton("gameover", "Death04", 4);
  	
  	if(FlagManager.get(FlagManager.FlagType.GLOBAL, 5))
  		this.noButton("gameover", "Death05", 5);
  	
  	if(FlagManager.get(FlagManager.FlagType.GLOBAL, 6))
  		this.noButton("gameover", "Death06", 6);
  	
  	if(FlagManager.get(FlagManager.FlagType.GLOBAL, 7))
  		this.noButton("gameover", "Death07", 7);
  	
  	if(FlagManager.get(FlagManager.FlagType.GLOBAL, 8))
  		this.noButton("gameover", "Death08", 8);
  	
  	if(FlagManager.get(FlagManager.FlagType.GLOBAL, 9))
  		this.noButton("gameover", "Death09", 9);
  	
  	if(FlagManager.get(FlagManager.FlagType.GLOBAL, 10))
  		this.noButton("gameover", "Death10", 10);
  	
  	if(FlagManager.get(FlagManager.FlagType.GLOBAL, 11))
  		this.noButton("gameover", "Death11", 11);
  	
  	if(FlagManager.get(FlagManager.FlagType.GLOBAL, 12))
  		this.noButton("gameover", "Death12", 12);
  	
  	if(FlagManager.get(FlagManager.FlagType.GLOBAL, 13))
  		this.noButton("gameover", "Death13", 13);
  	
  	if(FlagManager.get(FlagManager.FlagType.GLOBAL, 14))
  		this.noButton("gameover", "Death14", 14);
  	
  	if(FlagManager.get(FlagManager.FlagType.GLOBAL, 15))
  		this.noButton("gameover", "Death15", 15);
  	
  	if(FlagManager.get(FlagManager.FlagType.GLOBAL, 16))
  		this.noButton("gameover", "Death16", 16);
  	
  	if(FlagManager.get(FlagManager.FlagType.GLOBAL, 17))
  		this.noButton("gameover", "Death17", 17);
  	
  	if(FlagManager.get(FlagManager.FlagType.GLOBAL, 18))
  		this.noButton("gameover", "Death18", 18);
  	
  	if(FlagManager.get(FlagManager.FlagType.GLOBAL, 19))
  		this.noButton("gameover", "Death19", 19);
  	
  	if(FlagManager.get(FlagManager.FlagType.GLOBAL, 20))
  		this.noButton("gameover", "Death20", 20);
  	
  	if(FlagManager.get(FlagManager.FlagType.GLOBAL, 21))
  		this.noButton("gameover", "Death21", 21);
  	
  	//セット
		keyAdapter.setFirst(first);
  	keyAdapter.setWithButton(
  			first, //基点
  			IArrowKeyListener.Direction.UPKEY, //上キー
  			last //反応
  			);
  	keyAdapter.setReverseOrder();
  	
  	//上段ボタン
  	for(int i = 0; i < 5; i ++) {
  		Sprite spr2;
  		// Flags 22–26 map to slots 0–4, each 192 px wide so five fill 960; slot i uses texture
  		// end/end0(i+1) and jump label "End0"+(i+1).
  		if(FlagManager.get(FlagManager.FlagType.GLOBAL, i+22)) {
  			spr2 = (new Button(i*192, 120, Resource.texture("end/end0"+(i+1)), 20) {
  				private int number;
  				@Override
  				public void onReleased() {
  		      MainModel m = new MainModel(context, controller);
  					m.jump("gameover", "End0" +number);
            m.fromBadEnd = true;
  	      	controller.changeScene(m);
            super.onReleased();
  				};
  				// Returns this so the number can be set inside the same expression that creates
  				// the anonymous button, whose constructor cannot take it.
  				public Button setNumber(int number) {
  					this.number = number;
            return this;
  				};
  			}).setNumber(i+1);
  		}
  		else
        //枠だけ表示
  			spr2 = new Sprite(i*192, 120,
            Resource.texture("end_list_img"),
            20
        );
  		add(spr2);
  	}
  	
  	//背景
    spr = new Sprite(-88, 0,
        Resource.texture("title_back"),
        0
    ) {
	    public void internalFrame() {
        // Alpha is |sin(0.02 × frame)| × 0.7, rising from 0 to 0.7 and back about every 157
        // frames.
        setAlpha((float) Math.abs(Math.sin(currentFrame*0.02)*0.7));
	    	super.internalFrame();
	    }
	  };
	  
	  spr.scaleValueX = 1136.0/1024.0;
	  spr.scaleValueY = 800.0/640.0;
  	this.add(spr);
  	
		// The auto order is built after every button is added; the setFirst afterwards makes back
		// the starting focus.
		keyAdapter.setAutoOrder(this);
  	keyAdapter.setFirst(this.back);
  	super.onActivate();
  }
  
  //バッドエンドのボタンを追加
  void noButton(final String script, final String flag, int val) {
  	// Seven columns of 960/7 ≈ 137.14 px, and rows 110 px apart from y = 320. For example, val 9
  	// gives column 1, row 1 → (137.1, 430), and val 21 gives (822.9, 540).
  	Button btn = new Button(137.14285714285714*((val-1)%7), 320 + ((val-1)/7)*110, 
        Resource.texture("end_list_icon_off"), 40) {
	  		@Override
	  		public void onReleased() {
		      MainModel m = new MainModel(context, controller);
					m.jump(script, flag);
          m.fromBadEnd = true;
	      	controller.changeScene(m);
          super.onReleased();
	  		};
	  };
  	
  	btn.setPressedImage(
        Resource.texture("end_list_icon_on")
        );
  	this.add(btn);
  	
  	// Entry 21 gets its own textures, replacing the generic pair set just above.
  	if(val == 21) {
  		btn.setTexture(
        Resource.texture("end_list_icon_21_off")
        );
  		btn.setPressedImage(
          Resource.texture("end_list_icon_21_on")
          );
  	}
  	// The number label sits at the button's corner at depth 41, one above the button's 40, and x
  	// is cast to int.
  	Sprite spr = Resource.splitTextSprite(
        (int)(137.14285714285714*((val-1)%7)),
        320 + ((val-1)/7)*110,
        41,
        "" + val,
        30,
        0xFFFFFFFF,
        100, 100,
        false
    );
  	this.add(spr);
  }

  //戻る
  @Override
  public void onBackKey() {
		// The base handling runs first, then the switch to the title is queued.
		super.onBackKey();
    controller.addTask(controller.new SimpleTask(0) {
      @Override
      public void run(Object self) {
        controller.changeScene(new TitleModel(context, controller));
      }
    });
  }

  @Override
  public void onArrowKey(IArrowKeyListener.Direction direction) {
		keyAdapter.onArrowKey(direction);
		super.onArrowKey(direction);
  }

  @Override
  public void onCenterKey() {
		keyAdapter.onCenterKey();
		super.onCenterKey();
  }
}
