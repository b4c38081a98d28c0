package syronor.dmlc.tween;

import syronor.dmlc.Sprite;

public class FadeBy extends Motion {
	double begin, change;
	syronor.dmlc.tween.Easing.Function easing;

	public FadeBy(Sprite spr, double begin, double change, int frame, syronor.dmlc.tween.Easing.Function easing) {
		super(spr, frame);
		this.begin = begin;
		this.change = change;
		this.frame = frame;
		this.easing = easing;
		// This check leaves the constructor with nothing skipped, so a zero or negative frame
		// count is kept as is.
		if(this.frame <= 0) {
            return;
        }
	}
	
	@Override
	public void internalFrame() {
		// currentFrame runs from 0 to frame, so alpha goes from begin to begin plus change.
		float a = (float)easing.execute(currentFrame, begin, change, frame);
		spr.setAlpha(a);
		super.internalFrame();
	}
}
