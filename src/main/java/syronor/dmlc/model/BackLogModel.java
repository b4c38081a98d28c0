/*
 * Builds a scrollable backlog overlay from an array of log strings. showLog tears down any earlier
 * overlay, then lays out one text sprite per line over a half-transparent black layer with a
 * full-screen close button, and starts scrolled to the bottom. scrollY is the shared offset added
 * to every line's initial y. scrollTo keeps it between yMin (the bottom) and yMax (0, the top),
 * and touch drags, arrow keys and the ScrollBar all move it. remove() clears the overlay and tells
 * the MainModel passed to showLog through backLogClosed.
 */
package syronor.dmlc.model;

import android.content.Context;
import android.util.FloatMath;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

import syronor.dmlc.Button;
import syronor.dmlc.IArrowKeyListener;
import syronor.dmlc.ModelBase;
import syronor.dmlc.Resource;
import syronor.dmlc.Sprite;
import syronor.dmlc.ViewController;
import syronor.dmlc.object.ScrollBar;

//バックログ
public class BackLogModel extends ModelBase 
    implements ScrollBar.Scrollable 
{
	//部品·シンボル類
	private ScrollBar bar;
  private Button black = null, close = null;
  private Sprite black2 = null;  
  private Sprite toast1, toast2;

  /**
   * Held weakly so the overlay does not keep the main model alive; closing only notifies it if it
   * still exists.
   */
  private WeakReference<MainModel> main = null;

  /**
   * initY of each line sprite is its unscrolled layout position, which scrollTo offsets by
   * scrollY.
   */
  private CopyOnWriteArrayList<Sprite> message;

  //表示の構築中や削除後に重ねて削除しないためのロック
  private  boolean guardLock = false;

  /**
   * yMin starts at 320 and drops by each line's height plus 30 per entry, so 960 px of lines and
   * gaps gives yMin = -640, while yMax stays 0.
   */
  private double scrollY;
  private int yMin = 0, yMax = 0;

  public BackLogModel(Context sParent, ViewController sController) {
    super(sParent, sController);
    message = new CopyOnWriteArrayList<Sprite>();
  }

  //バックログ画面の呼び出し
	//ログをキャッシュするわけではないので注意
	public void showLog(String[] log, Integer[] colors, MainModel mainModel) {
		// Kept true for the whole rebuild so that a remove() arriving meanwhile is ignored.
		// Clearing it at the end also re-arms remove() after an earlier close.
		guardLock = true;
		
		yMax = 0;
		yMin = 320;
		
    //前の子までの削除
    if(black != null)
      black.remove();
    if(black2 != null)
      black2.remove();
    if(close != null)
      close.remove();
    if(toast1 != null)
      toast1.remove();
    if(toast2 != null)
      toast2.remove();
    
    for (Sprite spr :message) {
      spr.remove();
    }
    message.clear();

    if(bar != null)
      bar.remove();
    
    //黒背景
    black = new Button(160, 0,
        Resource.texture("black"),
        30
    );
    black.scaleValueX = 40;
    black.scaleValueY = 40;
    black.setAlpha(0.5f);
    black.hitScaleValueX = 40;
    black.hitScaleValueY = 40;
    add(black);
    
    //左端の陰
    black2 = new Sprite(-88, 0,
        Resource.texture("black"),
        20
    );
    black2.scaleValueX = 71;
    black2.scaleValueY = 40;
    black2.setAlpha(0.5f);
    add(black2);

    //クローズボタン
    close = new Button(0, 0, 
        null,
        0
    ) {
      	public void onClicked() {
          BackLogModel.this.remove();
          super.onClicked();
        }
    };
    close.width = 960;
    close.height = 640;
    close.breakable = true;

  	add(close);

  	//トースト
  	//左
  	toast1 =  new Sprite(30, 270,
        Resource.texture("t01_c"),
        40
    );
  	add(toast1);

  	//右
  	toast2 =  new Sprite(830, 270,
        Resource.texture("t01_c"),
        40
    );
  	add(toast2);
  	
    //ログの表示
    int index = 0, counter = 0;
    int y = 80;
    for(String mes :log) {
    	String[] log2 = mes.split("\n");
    	for(String mes2 :log2) {
        // colors is indexed per entry (counter), not per line, so it needs at least log.length
        // items, and every line of one entry shares a color.
        Sprite spr = Resource.splitTextSprite(180, y, 30, mes2, 28, colors[counter], 570, 26, Resource.TextAlign.LEFT);
        message.add(spr);
        add(spr);
        index ++;
        yMin -= spr.height;
        y += spr.height;
      }
      index++;
      yMin -= 30;
      counter ++;
      y += 30;
    }

    //参照
    main = new WeakReference<MainModel>(mainModel);

 		//スクロールバーの表示
   	bar = new ScrollBar(800, 0, 0, 640,
           null,
           100,  //スクロールバー背景の深度
           this,
           true,   //スクロール対応
           -yMin     //全長にかかる調整
           );
     add(bar);
 		
  	// Starting at yMin puts the newest entries at the bottom of the view.
  	scrollY = yMin;
  	scrollTo();
  	
  	guardLock = false;
	}
	
	//取り消し
	public void remove() {
		//guardをかける
		if(guardLock == false) {
	    if(black != null)
	      black.remove();
	    if(black2 != null)
	      black2.remove();
	    if(close != null)
	      close.remove();
	    if(toast1 != null)
	      toast1.remove();
	    if(toast2 != null)
	      toast2.remove();

	    for (Sprite spr :message) {
	      spr.remove();
	    }
	    message.clear();
	    
	    if(bar != null)
	      bar.remove();
			
      if(main != null && main.get() != null)
        main.get().backLogClosed();
      // Set after teardown so further calls from the back key, the close button or the down key do
      // nothing until showLog rebuilds.
      guardLock  = true;
		}
	}
	
	@Override
  public void onScroll(
      float sp1X, float sp1Y, float sp2X, float sp2Y,
			float scroll_distance_x, float scroll_distance_y,
			float canvas_dx, float canvas_dy
			) {
		scrollY -= scroll_distance_y;
		scrollTo();
		// scrollY/yMin is the bar position as a fraction: 0 at the top, 1 at the bottom.
		if(bar != null && capture == null)
			bar.scroll(scrollY/yMin);
		super.onScroll(
				sp1X, sp1Y, sp2X, sp2Y,
				scroll_distance_x, scroll_distance_y,
				canvas_dx, canvas_dy
				);
	}
	
	@Override
	public void scroll(double amount) {
		// Inverse of that fraction: amount 1 gives (yMin - 0) × 1 = yMin, the bottom, and 0 gives
		// the top.
		scrollY = (this.yMin - this.yMax) * amount;
		scrollTo();
	}
	
	private void scrollTo() {
		// For a short log yMin stays positive (100 px of text and gaps leaves 220), so the second
		// test wins and the lines are pushed down by that amount.
		if(scrollY > yMax)
			scrollY = yMax;
		if(scrollY < yMin)
			scrollY = yMin;
		for (Sprite spr :message) {
      spr.y = spr.initY + scrollY;
    }
	}
	
	@Override
	public void internalFrame() {
		// Blinks with a period of about 78.5 frames; for half of each cycle the value passed is
		// negative.
		float alpha = FloatMath.sin(0.08f*currentFrame);
		if(toast1 != null && toast2 != null) {
			this.toast1.setAlpha(alpha);
			this.toast2.setAlpha(alpha);
		}
		
		super.internalFrame();
	}

  @Override
  public void onBackKey() {
    if(!guardLock)
      remove();
		super.onBackKey();
  }
  
  @Override
  public void onArrowKey(IArrowKeyListener.Direction direction) {
		// A distance of -20 raises scrollY by 20 toward yMax, revealing earlier text.
		if(direction == IArrowKeyListener.Direction.UPKEY)
			onScroll(0, 0, 0, 0, 0, -20, 0, 0);
		else if(direction == IArrowKeyListener.Direction.DOWNKEY) {
			// Pressing down while already at the bottom closes the log; the scroll below then runs
			// over the emptied list.
			if(scrollY == yMin && !guardLock)
				remove();
			onScroll(0, 0, 0, 0, 0, 20, 0, 0);
		} else if(direction == IArrowKeyListener.Direction.LEFTKEY) {
			// Left and right page by 320 px.
			onScroll(0, 0, 0, 0, 0, -320, 0, 0);
		} else if(direction == IArrowKeyListener.Direction.RIGHTKEY) {
			onScroll(0, 0, 0, 0, 0, 320, 0, 0);
		}
		super.onArrowKey(direction);
  }
}
