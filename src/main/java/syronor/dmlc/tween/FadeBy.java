/*
 * Fades a sprite's alpha by a relative amount, easing from begin through begin plus change over
 * frame frames.
 */
package syronor.dmlc.tween;

import syronor.dmlc.Sprite;

public class FadeBy extends Motion {
	double begin, change;
	Easing.Function easing;

	public FadeBy(Sprite spr, double begin, double change, int frame, Easing.Function easing) {
		super(spr, frame);
		this.begin = begin;
		this.change = change;
		this.easing = easing;
	}
	
	@Override
	public void internalFrame() {
		// Uses currentFrame before the base class increments it, so the first call sets alpha to
		// begin.
		float a = (float)easing.execute(currentFrame, begin, change, frame);
		spr.setAlpha(a);
		super.internalFrame();
	}
}
