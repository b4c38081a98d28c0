package syronor.dmlc;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * A textured quad on a model: position (top-left, in game pixels) moved by its velocity every
 * frame, scale, colour and alpha, an optional frame animation, and the model it belongs to.
 */
public class Sprite extends GameObject {
	public double x, y;
	public double vx, vy;
	public double offsetX, offsetY;
	public double scaleValueX = 1.0, scaleValueY = 1.0;
	public double hitScaleValueX = 1.0, hitScaleValueY = 1.0;
	public int width, height;
	public int priority;
	public int currentFrame;
	public int animationTime;
	public float alpha = 1.0f;
	public float red = 1.0f, green = 1.0f, blue = 1.0f;
	public float rotate, xRotate, yRotate;
	public boolean visible = true;
	public boolean isActive = false;
	public ModelBase parent;
	/** Frames each animation step lasts; step i shows texture i modulo the textures given. */
	public ArrayList<Integer> animationArray;
	/** Four RGBA vertices, premultiplied by alpha for the GL_ONE, GL_ONE_MINUS_SRC_ALPHA blend. */
	public FloatBuffer colorBuffer;

	private Texture texture;
	private Texture[] animation;
	private int animationIndex;
	private double initX;
	public double initY;

	public Sprite(double x, double y, Texture tex, int priority) {
		this.x = x;
		this.y = y;
		this.initX = x;
		this.initY = y;
		this.priority = priority;
		this.texture = tex;
		if (tex != null) {
			width = tex.getWidth();
			height = tex.getHeight();
		}
		// 4 vertices of 4 floats, 4 bytes each: 64 bytes. The buffer is direct and in native
		// order, which GL reads.
		ByteBuffer bb = ByteBuffer.allocateDirect(16 * 4);
		bb.order(ByteOrder.nativeOrder());
		colorBuffer = bb.asFloatBuffer();
		updateColorBuffer();
	}

	private void updateColorBuffer() {
		// The clamp applies only to the buffer; alpha keeps the value given. Colour (1, 0.5, 0) at
		// alpha 0.5 becomes (0.5, 0.25, 0, 0.5).
		float a = alpha < 0f ? 0f : (alpha > 1f ? 1f : alpha);
		for (int i = 0; i < 4; i++) {
			colorBuffer.put(i * 4, red * a);
			colorBuffer.put(i * 4 + 1, green * a);
			colorBuffer.put(i * 4 + 2, blue * a);
			colorBuffer.put(i * 4 + 3, a);
		}
		((Buffer) colorBuffer).position(0);
	}

	public Texture getTexture() {
		return texture;
	}

	/** Keeps the sprite's size. */
	public void setTexture(Texture tex) {
		texture = tex;
	}

	/** Takes the texture's size as the sprite's. */
	public void setTextureAuto(Texture tex) {
		texture = tex;
		if (tex != null) {
			width = tex.getWidth();
			height = tex.getHeight();
		}
	}

	public void setAlpha(float a) {
		alpha = a;
		updateColorBuffer();
	}

	public float getAlpha() {
		return alpha;
	}

	public void setColor(float r, float g, float b) {
		red = r;
		green = g;
		blue = b;
		updateColorBuffer();
	}

	public void setColor(float r, float g, float b, float a) {
		// alpha is set first so the one buffer update in setColor covers both.
		alpha = a;
		setColor(r, g, b);
	}

	public void setVisible(boolean v) {
		visible = v;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

	public void setInitY(double y) {
		initY = y;
	}

	/**
	 * initX is taken only in the constructor; initY also changes through setInitY.
	 */
	public void restoreInitialPoint() {
		x = initX;
		y = initY;
	}

	public void setScaleValueX(double s) {
		scaleValueX = s;
	}

	public void setScaleValueY(double s) {
		scaleValueY = s;
	}

	public void setScaleXY(double s) {
		scaleValueX = s;
		scaleValueY = s;
	}

	public int getWidth() {
		return width;
	}

	/** Shows textures[start] first; animationArray gives each step's length in frames. */
	public void setAnimation(Texture[] textures, int start) {
		// animationIndex keeps start unwrapped. With start 3 and animationArray [5, 3], the first
		// step lasts animationArray[1] = 3 frames, then the index wraps to 0.
		animation = textures;
		animationIndex = start;
		animationTime = 0;
		if (textures != null && textures.length > 0) {
			texture = textures[start % textures.length];
		}
	}

	/** The hit area starts at (x, y) and spans the size stretched by the hit scale. */
	public boolean hitCheckPoint(int px, int py) {
		// Half-open: width 100 with hit scale 1.5 takes x up to x + 150, excluding it. Neither
		// offset nor draw scale is counted.
		return px >= x && px < x + width * hitScaleValueX && py >= y && py < y + height * hitScaleValueY;
	}

	/** Button's copy constructor writes the colour fields directly, so the buffer is refreshed here. */
	@Override
	public void onActivate(ModelBase parent) {
		this.parent = parent;
		isActive = true;
		updateColorBuffer();
	}

	/** Takes the sprite off its model. */
	public void remove() {
		if (parent != null) {
			parent.remove(this);
		}
		isActive = false;
	}

	@Override
	public void internalFrame() {
		currentFrame++;
		// Velocity is in pixels per frame and is applied before the animation step.
		x += vx;
		y += vy;
		// Animates only when both textures and step lengths are set; either empty or null just
		// leaves the texture.
		if (animation != null && animation.length > 0 && animationArray != null && !animationArray.isEmpty()) {
			animationTime++;
			if (animationTime >= animationArray.get(animationIndex % animationArray.size())) {
				animationTime = 0;
				// Steps cycle through animationArray's size. With 2 steps and 4 textures, only
				// textures 0 and 1 ever show.
				animationIndex = (animationIndex + 1) % animationArray.size();
				texture = animation[animationIndex % animation.length];
			}
		}
	}
}
