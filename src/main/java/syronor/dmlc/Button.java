/*
 * Sprite driven by touch-style callbacks. onPressed swaps in pressedImage and remembers the
 * current texture in normalImage, and onCanceled restores that texture and clears it, so a press
 * should be followed by a cancel. The other callbacks are empty hooks for subclasses.
 */
package syronor.dmlc;

import android.media.SoundPool;

public class Button extends Sprite {
	public Button(double x, double y, Texture tex, int priority) {
		super(x, y, tex, priority);
	}

	/**
	 * Copies position, texture, priority, size, alpha, colour, hit scale, offsets, rotation, scale
	 * and velocity from the given sprite; any field not listed here keeps its default.
	 */
	public Button(Sprite spr) {
		super(spr.x, spr.y, spr.getTexture(), spr.priority);
		width = spr.width;
		height = spr.height;
		alpha = spr.alpha;
		animationTime = spr.animationTime;
		blue = spr.blue;
		green = spr.green;
		hitScaleValueX = spr.hitScaleValueX;
		hitScaleValueY = spr.hitScaleValueY;
		offsetX = spr.offsetX;
		offsetY = spr.offsetY;
		red = spr.red;
		rotate = spr.rotate;
		scaleValueX = spr.scaleValueX;
		scaleValueY = spr.scaleValueY;
		vx = spr.vx;
		vy = spr.vy;
	}

	public void onClicked() {
	}

	public void onReleased() {
	}

	public void onPressed() {
		// Does nothing when the button is disabled or has no pressed image, which leaves
		// normalImage null so that onCanceled also does nothing.
		if (pressedImage != null && enabled) {
			normalImage = getTexture();
			setTextureAuto(pressedImage);
		}
	}

	public void onCenterKey() {
	}

	public void onCanceled() {
		if (normalImage != null) {
			setTextureAuto(normalImage);
			normalImage = null;
		}
	}

	boolean enabled = true;

	public void setEnabled(boolean bool) {
		enabled = bool;
	}

	public boolean isEnabled() {
		return enabled;
	}
	Texture pressedImage = null;
	Texture normalImage = null;
	protected SoundPool sound = null;
	public boolean breakable = true;

	public Texture getPressedImage() {
		return pressedImage;
	}

	public void setPressedImage(Texture pressedImage) {
		this.pressedImage = pressedImage;
	}

	public SoundPool getSound() {
		return sound;
	}

	public void setSound(SoundPool sound) {
		this.sound = sound;
	}
}
