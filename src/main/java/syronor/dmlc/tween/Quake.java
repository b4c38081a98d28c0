package syronor.dmlc.tween;

import java.util.Random;

import syronor.dmlc.Sprite;

/**
 * A looping character animation. type 0 sways (a sine wave), type 1 hops (the wave's upper
 * half), any other type trembles at random; vector 0 moves along x, any other along y; speed is
 * the period in frames and velocity the size of the movement in pixels. The movement is added to
 * the sprite's position, so other motions on the same sprite still apply.
 */
public class Quake extends Motion {
	private static final Random random = new Random();
	int type, vector, velocity;
	double applied;

	public Quake(Sprite spr, int type, int vector, int speed, int velocity) {
		// A speed of 0 or less becomes 1, since the phase divides by frame.
		super(spr, speed > 0 ? speed : 1);
		this.type = type;
		this.vector = vector;
		this.velocity = velocity;
		setLoop(true);
	}

	@Override
	public void internalFrame() {
		// Over one period the phase runs 0 to 2π. Period 60 at frame 15 gives π/2, so a sway
		// reaches +velocity.
		double phase = 2 * Math.PI * currentFrame / frame;
		double d;
		if (type == 0) {
			d = Math.sin(phase) * velocity;
		} else if (type == 1) {
			// The half phase makes one hop per period. The value is never positive, so it moves
			// only toward smaller coordinates.
			d = -Math.abs(Math.sin(phase / 2)) * velocity;
		} else {
			d = (random.nextDouble() * 2 - 1) * velocity;
		}
		if (vector == 0) {
			// Only the change since the last frame is added, so the sprite's own movement is kept.
			spr.x += d - applied;
		} else {
			spr.y += d - applied;
		}
		applied = d;
		super.internalFrame();
	}

	@Override
	public void remove() {
		if (vector == 0) {
			// Takes back the last offset, leaving the sprite where the other motions put it.
			spr.x -= applied;
		} else {
			spr.y -= applied;
		}
		applied = 0;
		super.remove();
	}
}
