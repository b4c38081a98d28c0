/*
 * Rolls the credits. onInitialize parses the "credit" script, and onActivate turns each
 * non-comment line into a text sprite below the screen and queues it. internalFrame scrolls the
 * shown sprites up and releases queued ones one at a time. Once the queue is empty and enough
 * further scrolling has passed, a closing notice appears; after a hold, returnOperate is set on
 * the MainModel if it is still referenced and the controller returns to the previous scene.
 */
package syronor.dmlc.model;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

import syronor.dmlc.ModelBase;
import syronor.dmlc.Resource;
import syronor.dmlc.Sprite;
import syronor.dmlc.ViewController;

//ゲーム終了後のエンディングクレジット
public class EndingModel extends ModelBase {
  private Script script;
  private CopyOnWriteArrayList<Sprite> messageSprite;
  private CopyOnWriteArrayList<Sprite> messageBuffer;
  private boolean isActive;
  private boolean endFlag = false;
  //スクロール速度
  private int scrollSpeed;
  //次の行までの待ち時間と終了までの残り
  private int waitTime, endTime;

  private WeakReference<MainModel> main;
	
	public EndingModel(Context sParent, ViewController c, MainModel main) {
		super(sParent, c);
    this.main = new WeakReference<MainModel>(main);
	}

	@Override
	public void onInitialize() {
		messageSprite = new CopyOnWriteArrayList<Sprite>();
    messageBuffer = new CopyOnWriteArrayList<Sprite>();
    script = new Script(context);
    //クレジットの読み込み
    script.parseData(script.openFile("credit"));
    scrollSpeed = 1;
		super.onInitialize();
	}

	@Override
	public void onActivate() {
    waitTime = 0;
    endFlag = false;
    messageSprite.clear();
    endTime = -1;
    scrollSpeed = 4;
    for(String mes :script.parsedData) {
      Sprite  font = null;
      // Lines starting with "//" are skipped; a "%r" prefix is stripped and the line drawn with
      // 0xFFFFFF00 instead of 0xFFFFFFFF.
      if(!mes.startsWith("//")) {
        if(mes.startsWith("%r")) {
          mes = mes.substring(2);
          // Created at y = 960, below the visible area, so it scrolls in from the bottom.
          font = Resource.splitTextSprite(0, 960, 22, mes, 32, 0xFFFFFF00, 960, 128, false);
        }
        else
          font = Resource.splitTextSprite(0, 960, 22, mes, 32, 0xFFFFFFFF, 960, 128, false);
      }
      if(font != null)
        messageBuffer.add(font);
    }
		super.onActivate();
    isActive = true;
	}
  
  @Override
  public boolean onReleased(float sp1X, float sp1Y) {
    // A tap toggles between 4 and 12 px per frame.
    if(scrollSpeed == 12)
      scrollSpeed = 4;
    else
      scrollSpeed = 12;
    return false;
  }

	@Override
	public void internalFrame() {
    if(!isActive)
      return;
    for(Sprite spr :messageSprite)
      spr.y -= scrollSpeed;

    // waitTime counts scrolled pixels, so at speed 4 the next line is released 16 frames later (60
    // − 64 = −4), leaving a 64 px gap.
    if(waitTime < 0 && messageBuffer.size() > 0) {
      Sprite mes = messageBuffer.remove(0);
      messageSprite.add(mes);
      add(mes);
      waitTime = 60;
    }

    if(messageBuffer.size() <= 0 && endTime <= 0) {
      // From here endTime counts another 1024 px of scrolling, so the last line, which started at
      // 960, has moved past y = 0 before the notice appears.
      endTime = 1024;
    }

    if(endTime < 30 && endTime > 0 && !endFlag) {
      add(Resource.splitTextSprite(0, 0, 50,
            "(c) 2013 SAMPLE STUDIO", 60,
            0xFFFFFFFF,
            960, 640,
            false
          )
      );
      endFlag = true;
      // 240 px at speed 4 is a 60-frame hold before returning.
      waitTime = 240;
      scrollSpeed = 4;
    }

    waitTime -= scrollSpeed;
    endTime -= scrollSpeed;

    if(endFlag && waitTime <= 0) {
      if(main.get() != null)
        main.get().returnOperate = true;
      controller.returnScene();
    }
		super.internalFrame();
	}
}
