/*
 * Sprite pinned to another sprite through a weak reference. Each frame it sits at the target's
 * position plus an offset and, when the flags allow, copies the target's visibility, alpha and
 * scale. Once the target is gone, it removes itself.
 */
package syronor.dmlc;

import java.lang.ref.WeakReference;

public class FollowingSprite extends Sprite {
	public WeakReference<Sprite> follow = null;
	public double offsetX;
	public double offsetY;
	public boolean followScale  = true;
	public boolean followVisibility = true;
	public boolean followAlpha  = true;
	public boolean followAlphaSqrt= false;
	
	public FollowingSprite(double x, double y, Texture tex, int priority, Sprite follow) {
		super(x, y, tex, priority);
		this.follow = new WeakReference<Sprite>(follow);
	}
	
	/**
	 * Offsets are given in the target's unscaled units and multiplied by its current scale, so 10
	 * at scale 1.5 becomes 15. They are not rescaled if the target's scale changes later.
	 */
	public FollowingSprite(double x, double y, Texture tex, int priority, Sprite follow, double offsetX, double offsetY){
		this(x, y, tex, priority, follow);
		this.scaleValueX = follow.scaleValueX;
		this.scaleValueY = follow.scaleValueY;
		this.offsetX = offsetX*follow.scaleValueX;
		this.offsetY = offsetY*follow.scaleValueY;
	}
	
	@Override
	public void internalFrame() {
		Sprite f = follow.get();
		if (f != null) {
			this.x = f.x + offsetX;
			this.y = f.y + offsetY;
			if(this.visible != f.visible && followVisibility) {
				this.visible = f.visible;
			}
			if (this.alpha != f.alpha && followAlpha) {
				// With followAlphaSqrt set, an alpha in (0,1] is squared, e.g. 0.5 gives 0.25, so
				// this sprite fades faster than its target; any other alpha is copied as is.
				if(followAlphaSqrt && f.alpha > 0 && f.alpha <= 1.0) {
					this.setAlpha(f.alpha * f.alpha);
				} else {
					this.setAlpha(f.alpha);
				}
			}
			if ((this.scaleValueX != f.scaleValueX || this.scaleValueY != f.scaleValueY) && followScale) {
				this.scaleValueX = f.scaleValueX;
				this.scaleValueY = f.scaleValueY;
			}
		} else {
			this.remove();
		}
		super.internalFrame();
	}

}
