/*
 * Fades a sprite's alpha from begin to an absolute dest value over frame frames, using the chosen
 * easing.
 */
package syronor.dmlc.tween;

import syronor.dmlc.Sprite;

public class FadeTo extends Motion {
	double begin, change;
	Easing.Function easing;

	public FadeTo(Sprite spr, double begin, double dest, int frame, Easing.Function easing) {
		super(spr, frame);
		this.begin = begin;
		// Easing takes a delta, so the target is stored as one; for example, begin 1.0 and dest
		// 0.4 give -0.6.
		change = dest-begin;
		this.easing = easing;
	}
	
	@Override
	public void internalFrame() {
		float a = (float)easing.execute(currentFrame, begin, change, frame);
		spr.setAlpha(a);
		super.internalFrame();
	}
}
