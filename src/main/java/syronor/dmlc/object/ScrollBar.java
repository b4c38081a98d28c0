package syronor.dmlc.object;

import java.lang.ref.WeakReference;

import syronor.dmlc.DraggableSprite;
import syronor.dmlc.ModelBase;
import syronor.dmlc.Resource;
import syronor.dmlc.Sprite;
import syronor.dmlc.Texture;

//縦スクロールバー
public class ScrollBar extends Sprite {
	public interface Scrollable {
		void scroll(double percent);
	}
	DraggableSprite tab;
	Sprite white, black;
	WeakReference<Scrollable> scrollable;
	boolean fastScroll;
	double whiteHeight;
	public ScrollBar(double x, double y, double width, double height, Texture tx, int priority, Scrollable scroll, boolean fastScroll, double scrollableMax) {
		super(x, y, null, priority);
		// The content length is floored at the bar height plus 20, so the thumb ratio
		// height/scrollableMax stays below 1 and never divides by zero or a negative.
		if(scrollableMax < height + 20) scrollableMax = height + 20;
		if(fastScroll) {
			tab = new DraggableSprite((int)(x - 50), (int)(y - 30), Resource.texture("q01"), priority+3) {
				@Override
				public void onScrollTask(double difX, double difY) {
					// The tab's own position between yMin and yMax is mapped back to a 0..1 fraction;
					// the weak reference may already be cleared, so the target is checked before each call.
					if(scrollable.get() != null) scrollable.get().scroll((this.y-this.yMin)/(this.yMax-this.yMin));
					super.onScrollTask(difX, difY);
				}
			};
			tab.scrollableX = false;
			// The tab can travel down to the bar's bottom minus its own height, so it never hangs
			// past the bottom.
			tab.yMax = (int)(y+height)-tab.height;
			tab.yMin = (int)y;
			white = new Sprite((int)(x - 25), (int)(y -30), Resource.texture("black"), priority+1);
			white.scaleValueX = 150.0/48;
			white.scaleValueY = (90.0+height)/48;
			white.setAlpha(1.0f);
		} else {
			black = new Sprite(x, y, Resource.texture("black"), priority+1);
			black.scaleValueY = height/16;
			black.setAlpha(0.6f);
			white = new Sprite(x, y, Resource.texture("white"), priority+2);
			// The thumb scales to the visible share of the content; the division by 16 assumes a
			// 16-pixel-high texture, e.g. height 200 with content 400 gives 100 pixels, scale
			// 6.25.
			white.scaleValueY = height/scrollableMax*height/16;
			white.setAlpha(0.6f);
			// Stored thumb length in pixels, used by scroll() to keep the thumb inside the bar.
			whiteHeight = Math.abs(height/scrollableMax*height);
			}
		// Held weakly so the bar does not keep its scroll target alive.
		scrollable = new WeakReference<Scrollable>(scroll);
		this.width = (int)width;
		this.height = (int)height;
		this.fastScroll = fastScroll;
	}

	@Override
	public void onActivate(ModelBase model) {
		// Children are added before this sprite is activated; each branch only creates some of
		// them, hence the null checks.
		if(white != null) model.add(white);
		if(black != null) model.add(black);
		if(tab != null) model.add(tab);
		super.onActivate(model);
	}

	@Override
	public void remove() {
		if(white != null) white.remove();
		if(black != null) black.remove();
		if(tab != null) tab.remove();
		super.remove();
	}

	public void scroll(double percent) {
		// percent 0 puts the thumb at the top, 1 at the bottom, e.g. height 200, thumb 100,
		// percent 0.5 gives y plus 50.
		if(!fastScroll) white.y = y+(height-whiteHeight) * percent;
		else {
			tab.y = y+(height-tab.height)*percent;
		}
	}
}
