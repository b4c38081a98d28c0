/*
 * Each frame sets the sprite's rotate to easing's value for the current frame, from begin by
 * change = dest - begin (30 to 90 gives 60).
 */
package syronor.dmlc.tween;

import syronor.dmlc.Sprite;

public class RotateTo extends Motion {
	double begin, change;
	Easing.Function easing;

	public RotateTo(Sprite spr, double begin, double dest, int frame, Easing.Function easing) {
		super(spr, frame);
		this.begin = begin;
		change = dest - begin;
		this.easing = easing;
	}

	@Override
	public void internalFrame() {
		spr.rotate = (float) easing.execute(currentFrame, begin, change, frame);
		super.internalFrame();
	}
}
