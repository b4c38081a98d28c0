/*
 * Moves a sprite to the absolute point (endX, endY), easing both axes over frame frames.
 */
package syronor.dmlc.tween;

import syronor.dmlc.Sprite;

public class MoveTo extends Motion {
	Easing.Function easing;
	double beginX, beginY, endX, endY;
	public MoveTo(Sprite spr, double dx, double dy, int frame, Easing.Function easing) {
		super(spr, frame);
		beginX = spr.x;
		beginY = spr.y;
		endX = dx;
		endY = dy;
		this.easing = easing;
	}
	@Override
	public void internalFrame() {
		// Reading the start again at frame 0 lets a chained or looped move begin from wherever the
		// sprite is at that time.
		if(currentFrame == 0) {
			beginX = spr.x;
			beginY = spr.y;
		}
		float x = (float)easing.execute(currentFrame, beginX, endX - beginX, frame);
		float y = (float)easing.execute(currentFrame, beginY, endY - beginY, frame);
		spr.x = x;
		spr.y = y;
		super.internalFrame();
	}
}
