/*
 * Moves a sprite by an offset (dx, dy), easing both axes from its position at construction over
 * frame frames.
 */
package syronor.dmlc.tween;

import syronor.dmlc.Sprite;

public class MoveBy extends Motion {
	Easing.Function easing;
	double beginX, beginY, changeX, changeY;
	public MoveBy(Sprite spr, double dx, double dy, int frame, Easing.Function easing) {
		super(spr, frame);
		changeX = dx;
		changeY = dy;
		// The start is read only here, so the first frame snaps the sprite back if it moved in the
		// meantime.
		beginX = spr.x;
		beginY = spr.y;
		this.easing = easing;
	}
	@Override
	public void internalFrame() {
		float x = (float)easing.execute(currentFrame, beginX, changeX, frame);
		float y = (float)easing.execute(currentFrame, beginY, changeY, frame);
		spr.x = x;
		spr.y = y;
		super.internalFrame();
	}
}
