/*
 * Builds a layered bust figure from a base sprite plus replaceable eye, brow, mouth and color part
 * sprites. Each setter removes the previous part, copies the base's scale onto the new one and
 * adds it to parent, so parent must be set before a setter runs. remove() tears down every part
 * before the base itself.
 */
package syronor.dmlc;

public class BustSprite extends Sprite {
	Sprite item;
	Sprite eye;
	Sprite brow;
	Sprite mouth;
	Sprite color;

	public BustSprite(double x, double y, Texture tex, int priority) {
		super(x, y, tex, priority);
	}

	public void setEye(Sprite s) {
		if (eye != null)
			eye.remove();
		eye = s;
		set(s);
		parent.add(s);
	}

	public void setBrow(FollowingSprite s) {
		if (brow != null)
			brow.remove();
		brow = s;
		set(s);
		parent.add(s);
	}

	public void setMouth(FollowingSprite s) {
		if (mouth != null)
			mouth.remove();
		mouth = s;
		set(s);
		parent.add(s);
	}

	public void setColor(FollowingSprite s) {
		if (color != null)
			color.remove();
		color = s;
		set(s);
		parent.add(s);
	}

	public void removeColor()
	{
		if (color != null)
			color.remove();
		color = null;
	}

	/**
	 * Only the scale is copied; the part's own position is left untouched.
	 */
	public void set(Sprite s) {
		s.setScaleValueX(scaleValueX);
		s.setScaleValueY(scaleValueY);
	}

	@Override
	public void remove() {
		if (brow != null)
			brow.remove();
		if (eye != null)
			eye.remove();
		if (mouth != null)
			mouth.remove();
		if (color != null)
			color.remove();
		if (item != null)
			item.remove();
		super.remove();
	}

}
