package syronor.dmlc.tween;

import java.util.Random;

import syronor.dmlc.Sprite;

/**
 * Jitters one sprite around its place by up to 2 pixels each frame, until its Tween is cleared.
 */
public class Shake extends Motion {
	private static final Random random = new Random();

	public Shake(Sprite spr) {
		super(spr, 0);
	}

	@Override
	public void internalFrame() {
		// nextInt(5) - 2 gives -2 to 2. Only the offset moves, so x and y are untouched.
		spr.offsetX = random.nextInt(5) - 2;
		spr.offsetY = random.nextInt(5) - 2;
		super.internalFrame();
	}
}
