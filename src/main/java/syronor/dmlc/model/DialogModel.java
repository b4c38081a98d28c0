/*
 * Shows a modal yes/no dialog over a dark backdrop. onActivate builds the buttons, the message
 * text, a blinking marker and the background, wires both buttons into the controller's shared key
 * adapter and switches controller key input off. Either button calls remove(), which drops the
 * visible parts at once. It also queues a task that removes the backdrop, empties and detaches the
 * shared adapter, and turns key input back on. onYes and onNo only close the dialog, so any other
 * action has to come from overriding them.
 */
package syronor.dmlc.model;

import android.content.Context;
import android.util.FloatMath;

import syronor.dmlc.Button;
import syronor.dmlc.IArrowKeyListener;
import syronor.dmlc.KeyAdapter;
import syronor.dmlc.ModelBase;
import syronor.dmlc.Resource;
import syronor.dmlc.Sprite;
import syronor.dmlc.ViewController;

//ダイアログ
public class DialogModel extends ModelBase {
  Button yes, no, black;
  Sprite bg, messageSprite, toast;
  //メッセージ全文
  String message;
  /**
   * Top-left of the 640×240 message box; the buttons are placed relative to it, at (240, 320) for
   * yes and (560, 320) for no with these defaults.
   */
  int x, y;

  public DialogModel(Context c, ViewController v, String message) {
    super(c, v);
    this.message = message;
    x = 160;
    y = 80;
  }

  @Override
  public synchronized void onActivate() {
    final KeyAdapter sKeyAdapter = getController().getStaticKeyAdapter();
  	
    //はい
    yes = new Button(
        x + 160 - 80,
        y + 320 - 80,
        Resource.texture("b02_off"),
        4
    ) {
      public void onClicked() {
        onYes();
        super.onClicked();
      }
    };
    add(yes);
    yes.setPressedImage(Resource.texture("b02_on"));
    yes.breakable = true;
    
    //いいえ
    no = new Button(
        x + 480 - 80,
        y + 320 - 80,
        Resource.texture("b03_off"),
        4
    ) {
      public void onClicked() {
      	onNo();
      	super.onClicked();
      }
    };
  	add(no);
  	no.setPressedImage(Resource.texture("b03_on"));
    no.breakable = true;

    //キーアダプタ(key, up, right, down, left)
    sKeyAdapter.add(yes, null, null, no, no);
    sKeyAdapter.add(no, null, null, yes, yes);
    // Focus starts on no; a separate starting target is registered for the left key.
    sKeyAdapter.setFirst(no);
    sKeyAdapter.setFirst(IArrowKeyListener.Direction.LEFTKEY, yes);
    add(sKeyAdapter);
    
    //メッセージ部分
    messageSprite = Resource.splitTextSprite(
        x, y, 2,
        message,
        32,
        0xFFFFFFFF,
        640, 240,
        true
    );
    add(messageSprite);
    
    //トースト
    toast = new Sprite(
        messageSprite.x + messageSprite.width,
        messageSprite.y + messageSprite.height,
        Resource.texture("a01"), 
        4
    ) {
    	public void internalFrame() {
        setAlpha(FloatMath.sin(0.08f*currentFrame));
    		super.internalFrame();
    	}
    };
    // Anchored at the message's bottom-right corner, shown at half size and turned 180 degrees,
    // with alpha following sin(0.08 × frame).
    toast.scaleValueX = 0.5;
    toast.scaleValueY = 0.5;
    toast.rotate = 180;
    
    add(toast);

    //ダイアログ背景
    bg = new Sprite(x, y, Resource.texture("dialog"), 1);
    // 1280/960 ≈ 1.33 on both axes.
    bg.scaleValueX = 1280.0/960.0;
    bg.scaleValueY = 1280.0/960.0;
    add(bg);

    //背景幕
    black = new Button(0, 0, Resource.texture("black"), 0);
    black.breakable = true;
    black.scaleValueX = 71;
    black.scaleValueY = 40;
    black.hitScaleValueX = 71;
    black.hitScaleValueY = 40;
    black.x = -88;
    black.setAlpha(0.7f);
    add(black);

    //入力を切る
    getController().keyOperate = false;

    // Key input stays off from here until the task queued in remove() runs.
    super.onActivate();
  }

  public void onYes() {
  	remove();
  }
  
  public void onNo() {
  	remove();
  }

  public void remove() {
  	yes.remove();
  	no.remove();
  	messageSprite.remove();
  	bg.remove();
  	toast.remove();

    // Removing the backdrop, clearing the adapter and re-enabling keys are deferred to a
    // controller task instead of being done inline.
    getController().addTask(getController().new SimpleTask(0) {
      @Override
      public void run(Object self) {
        black.remove();
        getController().getStaticKeyAdapter().clear();
        DialogModel.this.remove(getController().getStaticKeyAdapter());
        getController().keyOperate = true;
      }
    });
  }
}
